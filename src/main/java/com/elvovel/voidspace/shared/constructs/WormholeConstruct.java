/*
 * Builds a wormhole blueprint from a heavy physical body at the given location and rotation, plus
 * a WormholeAspect. The aspect holds the object references to spawn, their start velocity and
 * angular velocity variance, the delay before starting, and an opening sound. The single-target
 * constructor wraps its target in a one-element list and delegates to the list constructor.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.types.UPListImpl;
import com.elvovel.common.shared.util.ResourcesConfig;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.WormholeAspect;

import java.util.Collections;
import java.util.List;

public class WormholeConstruct extends SimpleObjectConstruct {

    public WormholeConstruct(UPVector location, UPObjectReference target, float playerRotation, float velocity, float angularVelocityVariance, float startDelaySecs) {
        this(location, Collections.singletonList(target), playerRotation, velocity, angularVelocityVariance, startDelaySecs);
    }

    public WormholeConstruct(UPVector location, List<UPObjectReference> targets, float rotation, float velocity, float angularVelocityVariance, float startDelaySecs) {
        // Self and total mass are both 10000.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Location", location)
                        .simpleField("FIELD_Rotation", rotation)
                        .simpleField("FIELD_SelfMass", 10000f)
                        .simpleField("FIELD_TotalMass", 10000f)
                        .simpleField("FIELD_SectorGridSize", 1)));
        // The delay is converted from seconds to ticks with FrameworkSettings.ticksPerSecond, and
        // the int cast truncates. With 20 ticks per second, 1.5 s gives 30 ticks and 0.07 s gives
        // 1. The targets are wrapped in a UPListImpl with their element class, and the sound path
        // is resolved through ResourcesConfig.getAudioUrl.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(WormholeAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_ObjectToSpawn", new UPListImpl<>(targets, UPObjectReference.class))
                        .simpleField("FIELD_StartVelocity", velocity)
                        .simpleField("FIELD_StartAngularVelocityVariance", angularVelocityVariance)
                        .simpleField("FIELD_StartDelayTicks", (int)(FrameworkSettings.ticksPerSecond*startDelaySecs))
                        .simpleField("FIELD_SoundWormholeOpen", new SoundConfiguration(ResourcesConfig.getAudioUrl("sfx/gamemoments/gamestart_01.ogg"), "open", 1f, 1f, true))
        ));
    }
}
