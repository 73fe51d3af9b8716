/*
 * Builds the blueprint for a weld attachment point from three parts: a light physical body at the
 * given location, a weld aspect carrying the joint type, and an energy bridge aspect with no
 * fields.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.AttachmentEnergyBridgeAspect;
import com.elvovel.voidspace.shared.aspects.WeldAttachmentAspect;

public class StructureAttachmentConstruct extends SimpleObjectConstruct {
    public StructureAttachmentConstruct(UPVector location, WeldAttachmentAspect.JointType jointType) {
        // Drag and rotation drag are zero and mass is 1 for both self and total. Sector grid size
        // is 0, where the suit and wormhole use 1.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
                .simpleField("FIELD_Location", location)
                .simpleField("FIELD_Drag", 0f)
                .simpleField("FIELD_RotationDrag", 0f)
                .simpleField("FIELD_SelfMass", 1f)
                .simpleField("FIELD_TotalMass", 1f)
                .simpleField("FIELD_SectorGridSize", 0)));

        // The joint type is stored as its enum name string.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(WeldAttachmentAspect.class, new ConstructFields()
                .simpleField("FIELD_JointType", jointType.name())));

        this.aspectConstructs.add(new SimpleAspectConstruct<>(AttachmentEnergyBridgeAspect.class));
    }
}
