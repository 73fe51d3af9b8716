/*
 * Defines a fabricator item with a fixed class, name and icon on its physics core, plus a
 * FabricatorAspect. The constructor takes no parameters, so every instance is identical.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.FabricatorAspect;

public class FabricatorConstruct extends SimpleObjectConstruct {

    public FabricatorConstruct() {
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
                        .simpleField("FIELD_Class", "Construction equipment")
                        .simpleField("FIELD_Name", "Fabricator")
                        .simpleField("FIELD_Icon", "images/icons/3d-printer2")
                )
        );

        // No ConstructFields are given here, so no field values are set for this aspect.
        aspectConstructs.add(new SimpleAspectConstruct<>(FabricatorAspect.class));
    }

}
