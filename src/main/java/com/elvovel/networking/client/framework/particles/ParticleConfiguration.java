/*
 * Mutable settings shared by an emitter and the particles it spawns: emission rate and burst for
 * the emitter, min and max ranges from which each particle's start values are drawn at random,
 * plus lifetime, drag, fade and blending.
 */
package com.elvovel.networking.client.framework.particles;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.BlendingMode;

public class ParticleConfiguration {
    /**
     * The amount of seconds the particle should live until it is destroyed
     */
    public float lifetimeSeconds;

    // Emitter settings
    public int initialParticleBurst = 0;
    public float particlesPerSecond = 0f;

    // Particle settings
    public float scaleMin = 1f;
    public float scaleMax = 1f;
    public float scaleProgressionMultiplier = 1f;
    public float startRotationOffsetMin = 0f;
    public float startRotationOffsetMax = 360f;
    public float startRotationVelocityMin = 0f;
    public float startRotationVelocityMax = 0f;
    public float startVelocityDirectionMin = 0f;
    public float startVelocityDirectionMax = 360f;
    public float startVelocityStrengthMin = 1f;
    public float startVelocityStrengthMax = 1f;
    public UPVector startLocationMin = UPVector.ZERO_VECTOR;
    public UPVector startLocationMax = UPVector.ZERO_VECTOR;
    /**
     * Drag values are multiplied by delta on each call, so the default 1 removes a delta-sized
     * share of the speed per call, for example 1.6% at delta 0.016.
     */
    public float drag = 1f;
    public float rotationDrag = 1f;
    public Float fadeoutBeginSeconds = null;
    public BlendingMode blendingMode = null;
    public boolean destroyElementOnStop = false;
}
