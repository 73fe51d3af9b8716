/*
 * Describes a laser beam object: a physical core with zero linear and rotational drag and a mass
 * of 1, a damage rate of 10 per second, and a sensor vector collider of length 750 typed as a
 * bullet. LaserCannonConstruct creates one of these as its linked beam.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.networking.framework.aspects.CollisionVectorAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.LaserBeamAspect;

public class LaserBeamConstruct extends SimpleObjectConstruct
{

    public LaserBeamConstruct()
    {

        // No location, rotation or velocity is set here, and only drag, mass and sector grid size
        // are fixed.
        aspectConstructs.add(new SimpleAspectConstruct<>(
                UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Drag", 0f)
                        .simpleField("FIELD_RotationDrag", 0f)
                        .simpleField("FIELD_SelfMass", 1f)
                        .simpleField("FIELD_TotalMass", 1f)
                        .simpleField("FIELD_SectorGridSize", 1)
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(
                LaserBeamAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_DamagePerSecond", 10.0f)
        ));

        // The collider type name BULLET is the same string that other objects' collider names are
        // compared against, such as the CLOUD sensors in GasCloudConstruct.
        aspectConstructs.add(new SimpleAspectConstruct<>(
                CollisionVectorAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Length", 750.0f)
                        .simpleField("FIELD_ColliderTypeName", "BULLET")
                        .simpleField("FIELD_Sensor", true)
        ));
    }
}
