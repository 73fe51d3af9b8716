/*
 * Builds and starts particle emitter behaviours attached to a graphic element. Each method reads
 * its settings from a configuration object and creates a new behaviour. It writes the values field
 * by field into the configuration that behaviour already holds, then calls start(). For the
 * animated-sprite emitter, some settings can first be replaced by values from a JSON overrides
 * object. The configuration passed in is only read, and the started behaviour is returned to the
 * caller.
 */
package com.elvovel.networking.client.framework.particles;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5EGraphicElement;
import com.elvovel.html5engine.shared.abstractFramework.LevelAwareGraphicsElement;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.Simulator;

public class ParticleEmitterService extends Service {

    private static final Logger log = Logger.getLogger(ParticleEmitterService.class);

    /**
     * The simulator given here goes to the base Service; the emitter methods use the simulator
     * passed to each call instead.
     */
    public ParticleEmitterService(Simulator simulator) {
        super(simulator);
    }

    /**
     * Merges the sprite configuration with the overrides and returns a started animated-sprite
     * emitter. Example: if the configuration has drag 0.2 and the overrides hold {"drag": 0.5},
     * the emitter gets drag 0.5f and every other field from the configuration.
     */
    public H5EParticleEmitterAnimatedSpriteBehaviour addAnimatedSpriteParticleEmitterTo(Simulator simulator, H5EGraphicElement element, AnimatedSpriteParticleConfiguration particleConfiguration, JSONObject parametersOverrides) {

        //Initializing variables from the config subroutine
        String animatedSpriteType = particleConfiguration.animatedSpriteTypeId;
        boolean loopedAnimation = particleConfiguration.loopedAnimation;
        float particlesPerSecond = particleConfiguration.particlesPerSecond;
        float startVelocityDirectionMin = particleConfiguration.startVelocityDirectionMin;
        float startVelocityDirectionMax = particleConfiguration.startVelocityDirectionMax;
        float lifetimeSeconds = particleConfiguration.lifetimeSeconds;
        float drag = particleConfiguration.drag;
        float rotationDrag = particleConfiguration.rotationDrag;
        float startRotationOffsetMin = particleConfiguration.startRotationOffsetMin;
        float startRotationOffsetMax = particleConfiguration.startRotationOffsetMax;
        float startRotationVelocityMin = particleConfiguration.startRotationVelocityMin;
        float startRotationVelocityMax = particleConfiguration.startRotationVelocityMax;
        float startVelocityStrengthMin = particleConfiguration.startVelocityStrengthMin;
        float startVelocityStrengthMax = particleConfiguration.startVelocityStrengthMax;
        // Kept as a boxed Float, so a null from the configuration is carried through unchanged
        // unless an override supplies a number.
        Float fadeoutBeginSeconds = particleConfiguration.fadeoutBeginSeconds;
        BlendingMode blendingMode = particleConfiguration.blendingMode;
        float scaleMin = particleConfiguration.scaleMin;
        float scaleMax = particleConfiguration.scaleMax;
        // Start locations, rotation offsets, rotation velocities, velocity strengths, blending
        // mode and initial burst have no override key, so they always come from the configuration.
        UPVector startLocationMin = particleConfiguration.startLocationMin;
        UPVector startLocationMax = particleConfiguration.startLocationMax;

        // A null overrides object skips this whole block; inside it, any key whose get() returns
        // null leaves the configured value in place.
        if (parametersOverrides != null) {
            Object valueRaw;
            // Each cast needs the override to have the expected type: a String here, a Boolean for
            // loopedAnimation and a Double for every numeric key, narrowed with floatValue(); any
            // other type throws ClassCastException.
            if ((valueRaw = parametersOverrides.get("animatedSpriteTypeId")) != null) animatedSpriteType = (String) valueRaw;
            if ((valueRaw = parametersOverrides.get("loopedAnimation")) != null) loopedAnimation = (Boolean) valueRaw;
            if ((valueRaw = parametersOverrides.get("particlesPerSecond")) != null) particlesPerSecond = ((Double) valueRaw).floatValue();
            // These keys are named velocityDirectionMin and velocityDirectionMax, without the
            // start prefix that the configuration fields carry.
            if ((valueRaw = parametersOverrides.get("velocityDirectionMin")) != null) startVelocityDirectionMin = ((Double) valueRaw).floatValue();
            if ((valueRaw = parametersOverrides.get("velocityDirectionMax")) != null) startVelocityDirectionMax = ((Double) valueRaw).floatValue();
            if ((valueRaw = parametersOverrides.get("lifetimeSeconds")) != null) lifetimeSeconds = ((Double) valueRaw).floatValue();
            if ((valueRaw = parametersOverrides.get("drag")) != null) drag = ((Double) valueRaw).floatValue();
            if ((valueRaw = parametersOverrides.get("rotationDrag")) != null) rotationDrag = ((Double) valueRaw).floatValue();
            if ((valueRaw = parametersOverrides.get("scaleMin")) != null) scaleMin = ((Double) valueRaw).floatValue();
            if ((valueRaw = parametersOverrides.get("scaleMax")) != null) scaleMax = ((Double) valueRaw).floatValue();
            if ((valueRaw = parametersOverrides.get("fadeoutBeginSeconds")) != null) fadeoutBeginSeconds = ((Double) valueRaw).floatValue();
        }

        // The emitter is bound to the simulator argument and the element, and its own
        // configuration object is filled in below.
        H5EParticleEmitterAnimatedSpriteBehaviour emitter = new H5EParticleEmitterAnimatedSpriteBehaviour(simulator, element);

        // Fields are assigned into the emitter's existing configuration object rather than
        // replacing it, so any field not listed here keeps the value that object already held.
        AnimatedSpriteParticleConfiguration particleConfig = emitter.getParticleConfig();
        particleConfig.animatedSpriteTypeId = animatedSpriteType;
        particleConfig.loopedAnimation = loopedAnimation;
        particleConfig.particlesPerSecond = particlesPerSecond;
        particleConfig.initialParticleBurst = particleConfiguration.initialParticleBurst;
        // The UPVector start locations are assigned by reference, so the emitter's configuration
        // and the source configuration share the same vector objects.
        particleConfig.startLocationMin = startLocationMin;
        particleConfig.startLocationMax = startLocationMax;
        particleConfig.startVelocityDirectionMin = startVelocityDirectionMin;
        particleConfig.startVelocityDirectionMax = startVelocityDirectionMax;
        particleConfig.lifetimeSeconds = lifetimeSeconds;
        particleConfig.drag = drag;
        particleConfig.rotationDrag = rotationDrag;
        particleConfig.startRotationOffsetMin = startRotationOffsetMin;
        particleConfig.startRotationOffsetMax = startRotationOffsetMax;
        particleConfig.startRotationVelocityMin = startRotationVelocityMin;
        particleConfig.startRotationVelocityMax = startRotationVelocityMax;
        particleConfig.startVelocityStrengthMin = startVelocityStrengthMin;
        particleConfig.startVelocityStrengthMax = startVelocityStrengthMax;
        particleConfig.fadeoutBeginSeconds = fadeoutBeginSeconds;
        particleConfig.blendingMode = blendingMode;
        particleConfig.scaleMin = scaleMin;
        particleConfig.scaleMax = scaleMax;

        // Called last, after every field above is written; new assignments must stay before this
        // call.
        emitter.start();

        return emitter;

    }

    /**
     * Builds and starts an emitter from a configuration whose emitterConfig holds a nested
     * ParticleConfiguration; the element must be both an H5EGraphicElement and a
     * LevelAwareGraphicsElement. Every value here, including initialParticleBurst, comes from
     * particleEmitterParticleConfiguration.
     */
    public <T extends H5EGraphicElement & LevelAwareGraphicsElement> H5EParticleEmitterParticleEmitterBehaviour addParticleEmitterParticleEmitterTo(Simulator simulator, T element, ParticleEmitterParticleConfiguration particleEmitterParticleConfiguration, JSONObject parametersOverrides) {

        //Initializing variables from the config subroutine
        ParticleConfiguration emitterConfig = particleEmitterParticleConfiguration.emitterConfig;
        int initialParticleBurst = particleEmitterParticleConfiguration.initialParticleBurst;
        float particlesPerSecond = particleEmitterParticleConfiguration.particlesPerSecond;
        float startVelocityDirectionMin = particleEmitterParticleConfiguration.startVelocityDirectionMin;
        float startVelocityDirectionMax = particleEmitterParticleConfiguration.startVelocityDirectionMax;
        float lifetimeSeconds = particleEmitterParticleConfiguration.lifetimeSeconds;
        float drag = particleEmitterParticleConfiguration.drag;
        float rotationDrag = particleEmitterParticleConfiguration.rotationDrag;
        float startRotationOffsetMin = particleEmitterParticleConfiguration.startRotationOffsetMin;
        float startRotationOffsetMax = particleEmitterParticleConfiguration.startRotationOffsetMax;
        float startRotationVelocityMin = particleEmitterParticleConfiguration.startRotationVelocityMin;
        float startRotationVelocityMax = particleEmitterParticleConfiguration.startRotationVelocityMax;
        float startVelocityStrengthMin = particleEmitterParticleConfiguration.startVelocityStrengthMin;
        float startVelocityStrengthMax = particleEmitterParticleConfiguration.startVelocityStrengthMax;
        Float fadeoutBeginSeconds = particleEmitterParticleConfiguration.fadeoutBeginSeconds;
        BlendingMode blendingMode = particleEmitterParticleConfiguration.blendingMode;
        float scaleMin = particleEmitterParticleConfiguration.scaleMin;
        float scaleMax = particleEmitterParticleConfiguration.scaleMax;
        UPVector startLocationMin = particleEmitterParticleConfiguration.startLocationMin;
        UPVector startLocationMax = particleEmitterParticleConfiguration.startLocationMax;

        H5EParticleEmitterParticleEmitterBehaviour emitterParticleBehaviour = new H5EParticleEmitterParticleEmitterBehaviour(simulator, element);

        // As in the sprite method, values are written into the configuration the behaviour already
        // holds.
        ParticleEmitterParticleConfiguration particleConfig = emitterParticleBehaviour.getParticleConfig();
        // The nested emitterConfig and the two start-location vectors are shared by reference with
        // the source configuration, not copied.
        particleConfig.emitterConfig = emitterConfig;
        particleConfig.particlesPerSecond = particlesPerSecond;
        particleConfig.initialParticleBurst = initialParticleBurst;
        particleConfig.startLocationMin = startLocationMin;
        particleConfig.startLocationMax = startLocationMax;
        particleConfig.startVelocityDirectionMin = startVelocityDirectionMin;
        particleConfig.startVelocityDirectionMax = startVelocityDirectionMax;
        particleConfig.lifetimeSeconds = lifetimeSeconds;
        particleConfig.drag = drag;
        particleConfig.rotationDrag = rotationDrag;
        particleConfig.startRotationOffsetMin = startRotationOffsetMin;
        particleConfig.startRotationOffsetMax = startRotationOffsetMax;
        particleConfig.startRotationVelocityMin = startRotationVelocityMin;
        particleConfig.startRotationVelocityMax = startRotationVelocityMax;
        particleConfig.startVelocityStrengthMin = startVelocityStrengthMin;
        particleConfig.startVelocityStrengthMax = startVelocityStrengthMax;
        particleConfig.fadeoutBeginSeconds = fadeoutBeginSeconds;
        particleConfig.blendingMode = blendingMode;
        particleConfig.scaleMin = scaleMin;
        particleConfig.scaleMax = scaleMax;

        // Started only once all fields above are set, and the behaviour is then returned to the
        // caller.
        emitterParticleBehaviour.start();

        return emitterParticleBehaviour;
    }
}
