/*
 * Builds a fluid canister template by adding two aspect entries to the inherited aspectConstructs
 * list: a physical core with its class label, display name and icon path, and a fluid storage
 * aspect with its volume settings. The constructor takes no input, so every canister built from it
 * starts with the same values.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.FluidStorageAspect;

/**
 * A simple Canister
 */
public class CanisterConstruct extends SimpleObjectConstruct {

    public CanisterConstruct() {
        super();
        
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Class", "Fluid Tank")
                        .simpleField("FIELD_Name", "Small Fluid Canister")
                        .simpleField("FIELD_Icon", "images/icons/tank1.png")
        ));
        
        // The canister starts empty, with a current volume of 0 out of a maximum of 500.
        aspectConstructs.add(new SimpleAspectConstruct<>(FluidStorageAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_CurrentVolume", 0)
                        .simpleField("FIELD_MaxVolume", 500)
                        .simpleField("FIELD_DisplayType", true)
        ));
        
    }
}
