/*
 * Static factories, each returning a newly built particle configuration with fixed values. They
 * cover a narrow, fast, short-lived fire thruster stream, a slow fireball puff that scatters in
 * every direction, and flaming chunks whose particles are themselves emitters using the fireball
 * configuration.
 */
package com.elvovel.voidspace.client.effects;

import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.networking.client.framework.particles.AnimatedSpriteParticleConfiguration;
import com.elvovel.networking.client.framework.particles.ParticleEmitterParticleConfiguration;

public class ParticleEmitterDefaults {
	public static AnimatedSpriteParticleConfiguration getFireThruster() {
		AnimatedSpriteParticleConfiguration c = new AnimatedSpriteParticleConfiguration();
		c.animatedSpriteTypeId = "Explosion1Small-short";
		c.loopedAnimation = false;
		c.particlesPerSecond = 50.0f;
		c.blendingMode = BlendingMode.LIGHTER;
		c.drag = 1.0f;
		c.fadeoutBeginSeconds = 1.0f;
		c.scaleMin = 0.1f;
		c.scaleMax = 0.1f;
		c.lifetimeSeconds = 1.0f;
		c.rotationDrag = 0.0f;
		c.startVelocityStrengthMin = 120.0f;
		c.startVelocityStrengthMax = 140.0f;
		// The direction range of -5 to 5 is only 10 wide, against 0 to 360 for the fireball, so
		// thruster particles leave in a narrow band at speeds of 120 to 140.
		c.startVelocityDirectionMin = -5.0f;
		c.startVelocityDirectionMax = 5.0f;
		c.startRotationVelocityMin = -20.0f;
		c.startRotationVelocityMax = 20.0f;
		return c;
	}

	public static AnimatedSpriteParticleConfiguration getFireball(float width) {
		AnimatedSpriteParticleConfiguration c = new AnimatedSpriteParticleConfiguration();
		c.animatedSpriteTypeId = "Explosion1Small-short";
		c.loopedAnimation = false;
		c.particlesPerSecond = 50.0f;
		c.blendingMode = BlendingMode.LIGHTER;
		c.drag = 1.0f;
		c.fadeoutBeginSeconds = 0.0f;
		c.scaleMin = 0.67f;
		c.scaleMax = 0.67f;
		c.lifetimeSeconds = 3.0f;
		c.rotationDrag = 0.0f;
		c.startVelocityStrengthMin = 0.0f;
		c.startVelocityStrengthMax = 10.0f;
		c.startVelocityDirectionMin = 0.0f;
		// The full 0 to 360 direction range and a speed of at most 10 let fireball particles drift
		// out slowly in any direction over their 3-second lifetime.
		c.startVelocityDirectionMax = 360.0f;
		c.startRotationVelocityMin = -20.0f;
		c.startRotationVelocityMax = 20.0f;
		return c;
	}
	
    public static ParticleEmitterParticleConfiguration getExplosionFlamingChunks() {
        ParticleEmitterParticleConfiguration c = new ParticleEmitterParticleConfiguration();
        // Each chunk particle is configured to emit fireball particles of its own.
        c.emitterConfig = getFireball(20.0f);
        // Two chunks are emitted at once, and more follow at the rate of 1 per second set below.
        c.initialParticleBurst = 2;
        c.blendingMode = BlendingMode.LIGHTER;
        c.drag = 2.0f;
        c.fadeoutBeginSeconds = 0.0f;
        c.scaleMin = 0.33f;
        // Chunk scale ranges from 0.33 to 2.0, about a sixfold spread, and start speeds range from
        // 100 to 250.
        c.scaleMax = 2.0f;
        c.lifetimeSeconds = 2.0f;
        c.rotationDrag = 0.0f;
        c.startVelocityStrengthMin = 100.0f;
        c.startVelocityStrengthMax = 250.0f;
        c.startVelocityDirectionMin = 0.0f;
        c.startVelocityDirectionMax = 360.0f;
        
        c.startRotationVelocityMin = -20.0f;
        c.startRotationVelocityMax = 20.0f;
        
        c.particlesPerSecond = 1.0f;
        c.destroyElementOnStop = true;
        return c;
    }
	
}
