/*
 * Drives a two-phase fireball particle effect on a graphic element. A fire phase with a falling
 * emission rate is followed by a longer smoke phase, after which the emitter is stopped and the
 * behaviour removes itself. The constructor derives both particle configurations from the fireball
 * defaults and computes the phase boundaries in engine ticks. On every frame, act compares the
 * current tick against those boundaries.
 */
package com.elvovel.voidspace.client.behaviours;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5EBehaviour;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5EGraphicElement;
import com.elvovel.networking.client.framework.particles.AnimatedSpriteParticleConfiguration;
import com.elvovel.networking.client.framework.particles.H5EParticleEmitterAnimatedSpriteBehaviour;
import com.elvovel.networking.client.framework.particles.ParticleEmitterService;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.client.effects.ParticleEmitterDefaults;

public class H5EFireballBehaviour extends H5EBehaviour {
    private boolean transitioned = false;
    private final H5EEngine engine;
    private final float createdTick;
    private final float destroyTick;
    private final float transitionTick;
    private final AnimatedSpriteParticleConfiguration fireConfig;
    private final float minParticles;
    private final float maxParticles;
    private final AnimatedSpriteParticleConfiguration smokeConfig;

    private H5EParticleEmitterAnimatedSpriteBehaviour emitter;

	public <T extends H5EGraphicElement> H5EFireballBehaviour(Simulator simulator, T element, float duration, UPVector offset, float scale, float burningDensity) {
		super(element);
		engine = getElement().getEngine();
        createdTick = engine.getTickCount();
        // Fire lasts duration seconds and smoke lasts 1.5 times as long. For example, with 20
        // ticks per second and a duration of 2, the switch happens 40 ticks after creation and
        // removal 60 ticks after that.
        transitionTick = createdTick + FrameworkSettings.ticksPerSecond * duration;
        destroyTick = transitionTick + FrameworkSettings.ticksPerSecond * duration * 1.5f;

        ServiceProvider<ParticleEmitterService> particleEmitterServiceProvider = ServiceProvider.forSimulator(simulator, ParticleEmitterService.class);

        fireConfig = ParticleEmitterDefaults.getFireball(0);
        fireConfig.startLocationMin = offset;
        fireConfig.startLocationMax = offset;
        fireConfig.scaleMin *= scale;
        fireConfig.scaleMax *= scale;
        // The minimum start speed is set to half the raised maximum, so launch speeds range from
        // 0.6 to 1.2 times the default maximum.
        fireConfig.startVelocityStrengthMax *= 1.2f;
        fireConfig.startVelocityStrengthMin = fireConfig.startVelocityStrengthMax / 2.0f;
        // A burningDensity of 5 keeps the default rate and 10 doubles it; the result becomes
        // maxParticles, the starting rate that act lerps down toward 5.
        fireConfig.particlesPerSecond = fireConfig.particlesPerSecond * burningDensity / 5.0f;
        minParticles = 5;
        maxParticles = fireConfig.particlesPerSecond;


        ParticleEmitterService peService = particleEmitterServiceProvider.get();

        // An emitter already on the element is reused rather than adding a second one; only when
        // none exists is a new one created with fireConfig.
        emitter = element.getBehaviour(H5EParticleEmitterAnimatedSpriteBehaviour.class);
        if (emitter == null)
            emitter = peService.addAnimatedSpriteParticleEmitterTo(simulator, element, fireConfig, null);

        smokeConfig = ParticleEmitterDefaults.getFireball(0);
        smokeConfig.scaleMin = fireConfig.scaleMin;
        smokeConfig.scaleMax = fireConfig.scaleMax;
        smokeConfig.startLocationMin = fireConfig.startLocationMin;
        smokeConfig.startLocationMax = fireConfig.startLocationMax;
        // Smoke copies the fire's scale and start location but launches five times faster than the
        // default, at a fixed 5 particles per second with a one-second lifetime.
        smokeConfig.startVelocityStrengthMax *= 5;
        smokeConfig.startVelocityStrengthMin = smokeConfig.startVelocityStrengthMax / 2.0f;
        smokeConfig.animatedSpriteTypeId = "Smoke1Small";
        smokeConfig.particlesPerSecond = 5;
        smokeConfig.blendingMode = BlendingMode.LIGHTER;
        smokeConfig.lifetimeSeconds = 1;
	}

	@Override
	public void act(float delta) {
		int currentTick = engine.getTickCount();

		if (!transitioned) {
            // Fraction of the fire phase elapsed, from 0 at creation to 1 at transitionTick;
            // halfway through, the rate is midway between maxParticles and 5.
            float timePercentage = (currentTick - createdTick) / (transitionTick - createdTick);
            fireConfig.particlesPerSecond = UPMath.lerp(maxParticles, minParticles, timePercentage);
        }

        // Swaps to the smoke configuration exactly once; after that the fire-rate lerp above is
        // skipped.
        if (currentTick >= transitionTick && !transitioned) {
            transitioned = true;
		    emitter.setParticleConfig(smokeConfig);
        }

        if (currentTick >= destroyTick) {
            emitter.stop();
			deactivate();
			getElement().removeBehaviour(this);
		}
	}

	@Override
	public String getName() {
		return "fireball";
	}

	@Override
	public void onDestroy() {
	    if (emitter != null)
		    emitter.stop();
	}
	
}
