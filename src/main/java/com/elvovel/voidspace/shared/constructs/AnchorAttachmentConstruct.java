/*
 * Builds a light attachment object: a physical core at the given location with unit mass, zero
 * linear and rotational drag and sector grid size 0, plus a BreakingWeldAttachmentAspect whose
 * disconnect force and torque take the same threshold value.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.BreakingWeldAttachmentAspect;

public class AnchorAttachmentConstruct extends SimpleObjectConstruct {
    /**
     * Shorter form that passes false for disconnectOnRotation.
     */
    public AnchorAttachmentConstruct(UPVector location, float disconnectMomentumDifference) {
        this(location, disconnectMomentumDifference, false);
    }

    public AnchorAttachmentConstruct(UPVector location, float disconnectMomentumDifference, boolean disconnectOnRotation) {
        // Rotation and volume are not passed, unlike the other constructs in this package.
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Location", location)
                        .simpleField("FIELD_Drag", 0.0f)
                        .simpleField("FIELD_RotationDrag", 0.0f)
                        .simpleField("FIELD_SelfMass", 1f)
                        .simpleField("FIELD_TotalMass", 1f)
                        .simpleField("FIELD_SectorGridSize", 0)
        ));
        // One momentum-difference value feeds both FIELD_DisconnectForce and
        // FIELD_DisconnectTorque; passing 5f sets each to 5.
        aspectConstructs.add(new SimpleAspectConstruct<>(BreakingWeldAttachmentAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_DisconnectForce", disconnectMomentumDifference)
                        .simpleField("FIELD_DisconnectTorque", disconnectMomentumDifference)
        ));
    }
}
