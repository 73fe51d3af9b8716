/*
 * Configuration for particles that are themselves emitters, defined by emitterConfig.
 */
package com.elvovel.networking.client.framework.particles;

public class ParticleEmitterParticleConfiguration extends ParticleConfiguration {
    public ParticleConfiguration emitterConfig = null;

}
