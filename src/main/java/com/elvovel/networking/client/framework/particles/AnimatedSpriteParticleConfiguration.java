/*
 * Adds the animated sprite type and a looping flag to particle settings.
 */
package com.elvovel.networking.client.framework.particles;

public class AnimatedSpriteParticleConfiguration extends ParticleConfiguration {
    public String animatedSpriteTypeId = null;
    public boolean loopedAnimation = false;
}
