/*
 * Takes only a starting location and fixes every other value, so all direct attachments differ
 * only in where they begin. There are two entries: a physical core and a weld attachment whose
 * fix-joint flag is set to true.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.WeldAttachmentAspect;

/**
 * This is the base construct for a direct attachment.
 * It comes with the aspects needed to give it mass and a fixed weld joint.
 */
public class DirectAttachmentConstruct extends SimpleObjectConstruct {

    public DirectAttachmentConstruct(UPVector initialLocation) {
        // Drag and rotation drag are zero, self and total mass are 1, and the sector grid size is
        // 0, where ControllableSpriteConstruct uses 1.
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Location", initialLocation)
                        .simpleField("FIELD_Drag", 0f)
                        .simpleField("FIELD_RotationDrag", 0f)
                        .simpleField("FIELD_SelfMass", 1f)
                        .simpleField("FIELD_TotalMass", 1f)
                        .simpleField("FIELD_SectorGridSize", 0)
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(WeldAttachmentAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_FixJoint", true)
        ));
    }
}
