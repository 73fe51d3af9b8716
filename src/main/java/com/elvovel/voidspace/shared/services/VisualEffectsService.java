/*
 * Creates client-side visual effects: one-shot animations, explosions with lighting and particle
 * emitters, fire on an emitter's sprite, sprites that travel to a destination, and screenshake
 * scaled by distance from the controlled ship. Each public creation method returns at once when
 * not running on the client, and then uses the simulator's graphics engine cast to
 * VoidspaceGraphicsEngine. Animated effects are kept in animatedEffects. doTick clears and drops
 * those that report finished, while clear discards them all. Particle emitters and lighting are
 * reached through ServiceProvider lookups of ParticleEmitterService and LightingService.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5EDestroySelfBehaviour;
import com.elvovel.html5engine.client.framework.H5EMoveTowardsBehaviour;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.client.framework.particles.H5EParticleEmitterParticleEmitterBehaviour;
import com.elvovel.networking.client.framework.particles.ParticleEmitterParticleConfiguration;
import com.elvovel.networking.client.framework.particles.ParticleEmitterService;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.services.TickAwareService;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.AnimatedEffect;
import com.elvovel.voidspace.client.LightenedAnimatedEffect;
import com.elvovel.voidspace.client.PlainAnimatedEffect;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.behaviours.H5EFireballBehaviour;
import com.elvovel.voidspace.client.behaviours.H5ELightingBehaviour;
import com.elvovel.voidspace.client.behaviours.H5EStopDelayEmitterBehaviour;
import com.elvovel.voidspace.client.effects.ParticleEmitterDefaults;
import com.elvovel.voidspace.shared.services.effects.FireballEffect;

import java.util.LinkedList;
import java.util.List;

/**
 * The purpose is to create
 * visual effects (sprites, etc) that can later be removed automatically, as well as provide methods
 * to create particle emitters.
 *
 */
public class VisualEffectsService extends Service implements TickAwareService, ClearableService {

    private final Simulator simulator;


    /**
     * This field is not final because clear swaps in a new list. Every PlainAnimatedEffect and
     * LightenedAnimatedEffect created here is added to it so doTick can release it once finished.
     */
    private List<AnimatedEffect> animatedEffects = new LinkedList<>();

    /**
     * get() is called at each use rather than holding the service itself.
     */
    private final ServiceProvider<ParticleEmitterService> peService = ServiceProvider.forService(this, ParticleEmitterService.class);
    private final ServiceProvider<LightingService> SERVICE_Lighting = ServiceProvider.forService(this, LightingService.class);

    public VisualEffectsService(Simulator simulator) {
        super(simulator);
        this.simulator = Dev.checkNotNull(simulator);

    }

    /**
     * Attaches a fireball behaviour to the sprite of the effect's attached emitter.
     */
    public void setOnFire(FireballEffect effect) {
        if (!UPUtils.isClient()) {
            return;
        }

        // An effect with no attached emitter does nothing.
        final UPObjectReference attachedEmitter = effect.attachedEmitter;
        if (attachedEmitter == null) {
            return;
        }
        // Inside the read-only context, a missing sprite aspect, sprite graphic or underlying
        // H5ESprite each end the call silently.
        inReadOnlyContext(attachedEmitter, (emitter) -> {
            SpriteAspect spriteAspect = emitter.getAspect(SpriteAspect.class);
            if (spriteAspect == null) {
                return;
            }
            if (spriteAspect.GRAPHIC_Sprite == null) {
                return;
            }
            H5ESprite wreck = TypeAccessHelper.getComponent(spriteAspect.GRAPHIC_Sprite).getSprite();
            if (wreck == null) {
                return;
            }
            // The fire is centred at half the sprite's width and height. Its scale is the sprite
            // scale times 2 times the effect scale, so a sprite scale of 1.5 and an effect scale
            // of 0.5 give 1.5.
            H5EFireballBehaviour fireballBehaviour = new H5EFireballBehaviour(simulator,
                    wreck,
                    effect.duration,
                    new UPVector(wreck.getWidth() / 2f, wreck.getHeight() / 2f),
                    spriteAspect.getScale() * 2f * effect.scale,
                    effect.burningDensity
            );
            fireballBehaviour.activate();
        });
    }

    /***************************
     *  GRAPHICS UTILITIES
     **************************/

    public void createExplosion(float x, float y, float scale) {
        if (!UPUtils.isClient()) {
            return;
        }

        VoidspaceGraphicsEngine hEngine = (VoidspaceGraphicsEngine) simulator.getGraphicsEngine();

        // Two overlapping explosion animations are created: one at half scale with no delay, and
        // one at full scale delayed by 0.1. Both go into animatedEffects so doTick releases them.
        PlainAnimatedEffect halfScaleAnim = new PlainAnimatedEffect(hEngine, "Explosion1", x, y, scale / 2, null,
                BlendingMode.LIGHTER, 0);
        animatedEffects.add(halfScaleAnim);
        PlainAnimatedEffect anim = new PlainAnimatedEffect(hEngine, "Explosion1", x, y, scale, null,
                BlendingMode.LIGHTER, 0.1f);
        animatedEffects.add(anim);
        int targetFps = anim.animatedSprite.getEngine().getTargetFps();

        // Only lifetimeSeconds is read from this configuration, to size the lighting duration.
        ParticleEmitterParticleConfiguration config = ParticleEmitterDefaults.getExplosionFlamingChunks();

        // Lighting lasts 75% of the particle lifetime in frames, truncated by the int cast. For
        // example, 60 fps and 2 s give 90 frames.
        new H5ELightingBehaviour(simulator, anim.animatedSprite, x, y, (int) (targetFps * config.lifetimeSeconds * 0.75f), scale).activate();
    }

    public void createChunksExplosion(float x, float y, float scale) {
        if (!UPUtils.isClient()) {
            return;
        }

        VoidspaceGraphicsEngine hEngine = (VoidspaceGraphicsEngine) simulator.getGraphicsEngine();

        PlainAnimatedEffect halfScaleAnim = new PlainAnimatedEffect(hEngine, "Explosion1", x, y, scale / 2, null,
                BlendingMode.LIGHTER, 0);
        animatedEffects.add(halfScaleAnim);
        PlainAnimatedEffect anim = new PlainAnimatedEffect(hEngine, "Explosion1", x, y, scale, null,
                BlendingMode.LIGHTER, 0.1f);
        animatedEffects.add(anim);
        int targetFps = anim.animatedSprite.getEngine().getTargetFps();

        // The one configuration is adjusted for the first emitter and then adjusted again for
        // the second, so each step works from the values the previous step left.
        ParticleEmitterParticleConfiguration config = ParticleEmitterDefaults.getExplosionFlamingChunks();

        // The lighting is sized exactly as in createExplosion, from the configuration before any
        // of the adjustments below.
        new H5ELightingBehaviour(simulator, anim.animatedSprite, x, y, (int) (targetFps * config.lifetimeSeconds * 0.75f), scale).activate();

        // Collects both emitters created below. It is activated only after both are registered.
        H5EStopDelayEmitterBehaviour behaviour = new H5EStopDelayEmitterBehaviour(anim.animatedSprite);

        //Superheated gas creation
        config.startLocationMin = new UPVector(anim.animatedSprite.getOriginX(), anim.animatedSprite.getOriginY());
        // Min and max share one UPVector object, so every particle starts at the animated sprite's
        // origin.
        config.startLocationMax = config.startLocationMin;
        // For scale 3 this gives a particle scale range of 7.98 to 9.99.
        config.scaleMin = 2.66f * scale;
        config.scaleMax = 3.33f * scale;
        // Velocities are multiplied by a quarter of the scale, so scale 2 halves the default
        // speeds.
        config.startVelocityStrengthMin *= scale * 0.25f;
        config.startVelocityStrengthMax *= scale * 0.25f;
        // The first emitter runs at a tenth of the default particle rate.
        config.emitterConfig.particlesPerSecond /= 10f;
        // The first emitter is attached to the full-scale explosion sprite and registered with a
        // quarter of the particle lifetime.
        H5EParticleEmitterParticleEmitterBehaviour heatGoObject = peService.get().addParticleEmitterParticleEmitterTo(simulator, anim.animatedSprite, config, null);
        behaviour.register(heatGoObject, config.lifetimeSeconds / 4);

        //Heated gas creation
        config.scaleMin *= 0.33f;
        // These factors apply to the values left by the first emitter. For scale 3 the range
        // becomes about 2.63 to 6.59.
        config.scaleMax *= 0.66f;
        // Halving the rate again leaves the second emitter at a twentieth of the default rate.
        config.emitterConfig.particlesPerSecond *= 0.5f;
        // Dividing by 0.25 cancels that factor from the first step, so the net velocity multiplier
        // is the scale itself. For example, scale 2 doubles the default speeds.
        config.startVelocityStrengthMax /= 0.25f;
        config.startVelocityStrengthMin /= 0.25f;

        //Sprite at the explosion location carrying the heated gas emitter
        H5ESprite dummySprite = new H5ESprite(hEngine.getGameLayer(), "images/cloudWhite.png");
        // Unlike createMoveTowards, the sprite is placed at x and y directly, with no origin
        // offset.
        dummySprite.setX(x);
        dummySprite.setY(y);
        dummySprite.setScale(scale);
        dummySprite.setBlendingMode(BlendingMode.LIGHTER);

        H5EParticleEmitterParticleEmitterBehaviour heatObject = peService.get().addParticleEmitterParticleEmitterTo(simulator, dummySprite, config, null);
        behaviour.register(heatObject, config.lifetimeSeconds / 2);


        behaviour.activate();
    }

    public void createPlasmaSpark(float x, float y, float scale, float direction) {
        if (!UPUtils.isClient()) {
            return;
        }
        VoidspaceGraphicsEngine hEngine = (VoidspaceGraphicsEngine) simulator.getGraphicsEngine();

        // Uses the PlasmaHullHit animation at the given direction with no delay, and tracks it for
        // cleanup like the other one-shot effects.
        PlainAnimatedEffect anim = new PlainAnimatedEffect(hEngine, "PlasmaHullHit", x, y, scale, direction,
                BlendingMode.LIGHTER, 0.0f);
        animatedEffects.add(anim);
    }

    public void createOneShotAnimation(float x, float y, float scale,
                                       float direction, String animation, BlendingMode blendingMode, int framesDelay) {
        if (!UPUtils.isClient()) {
            return;
        }
        VoidspaceGraphicsEngine hEngine = (VoidspaceGraphicsEngine) simulator.getGraphicsEngine();
        // The caller chooses the animation name, blending mode and frame delay. The effect is
        // released by doTick once finished.
        PlainAnimatedEffect anim = new PlainAnimatedEffect(hEngine, animation, x, y, scale, direction,
                blendingMode, framesDelay);
        animatedEffects.add(anim);
    }


    public void createPlasmaShotHitSpark(float x, float y, float scale, float direction, float explosionSize,
                                         BlendingMode blendingMode, int framesDelay) {
        if (!UPUtils.isClient()) {
            return;
        }
        VoidspaceGraphicsEngine hEngine = (VoidspaceGraphicsEngine) simulator.getGraphicsEngine();

        // The lighted variant receives the lighting service provider and the explosion size along
        // with the usual animation settings.
        LightenedAnimatedEffect anim = new LightenedAnimatedEffect(hEngine, "PlasmaHullHit", x, y, scale, direction,
                blendingMode, framesDelay, SERVICE_Lighting, explosionSize);
        animatedEffects.add(anim);
    }

    public void createMoveTowards(SpriteTypeReference spriteType, UPVector startFrom, UPVector destination, float duration, float appearDistance) {
        if (!UPUtils.isClient()) {
            return;
        }
        VoidspaceGraphicsEngine hEngine = (VoidspaceGraphicsEngine) simulator.getGraphicsEngine();
        // This method alone guards against a missing graphics engine.
        if (hEngine == null) {
            return;
        }

        H5ESprite particleSprite = new H5ESprite(hEngine.getGameLayer(), spriteType.key);
        particleSprite.addTo(hEngine.getGameLayer());
        particleSprite.setOrigin(Align.center);
        // With the origin centred, subtracting it from the start point puts the sprite's centre at
        // startFrom.
        particleSprite.setX(startFrom.getX() - particleSprite.getOriginX());
        particleSprite.setY(startFrom.getY() - particleSprite.getOriginY());
        // appearDistance sets the starting scale and is also passed to the move behaviour below.
        particleSprite.setScale(appearDistance);

        // The target gets the same origin offset, so the sprite's centre arrives at destination.
        UPVector targetPosition = new UPVector((destination.getX() - particleSprite.getOriginX()), (destination.getY() - particleSprite.getOriginY()));

        @SuppressWarnings("unused")
        H5EMoveTowardsBehaviour behaviour = new H5EMoveTowardsBehaviour(particleSprite, targetPosition, duration, appearDistance);
        @SuppressWarnings("unused")
        H5EDestroySelfBehaviour destroySelfBehaviour = new H5EDestroySelfBehaviour(particleSprite, 2);
    }


    /**
     * This is pretty much used for nearby explosions that jolt the ship around, this will cause the passed values
     * to be multiplied by some fraction and then used to shake the screen as defined in the multiplication condition
     */
    public void addScreenshake(float x, float y, float strength, float frames) {
        if (!UPUtils.isClient()) {
            return;
        }

        VoidspaceGraphicsEngine hEngine = (VoidspaceGraphicsEngine) simulator.getGraphicsEngine();

        // Shaking is measured from the locally controlled object. If it is not simulated, no shake
        // is added.
        UPObjectReference shipRef = simulator.getLocalControlledObject();
        if (!isSimulating(shipRef)) {
            return;
        }

        // The ship's location is read inside a read-only context and returned out of it.
        UPVector shipLoc = inReturningReadOnlyContext(shipRef, (ship) -> {
            return ship.getCoreAspect().getLocation();
        });

        float dist = shipLoc.distance(x, y);

        // The multiplier is 300/dist minus 0.1, clamped to the range 0 to 1. For example, dist 600
        // gives 0.4, any dist up to about 272.7 gives 1, and dist 3000 or more gives 0. At dist 0,
        // float division gives infinity, which clamps to 1.
        float multiplier = UPMath.min(1, UPMath.max(300f / dist - .1f, 0));

        // The angle from the ship toward the explosion is converted from radians to degrees. An
        // explosion straight along +y gives 90.
        float dir = UPMath.atan2(y - shipLoc.y, x - shipLoc.x) * 57.29578f;

        hEngine.addScreenshake(strength * multiplier, frames, dir);
    }

    @Override
    public void doTick() {
        // The list is walked backwards so removing by index never shifts an element that has not
        // yet been visited.
        for (int i = animatedEffects.size() - 1; i >= 0; i--) {
            AnimatedEffect anim = animatedEffects.get(i);
            if (anim.isFinished()) {
                // Each finished effect is cleared before it is dropped, so its graphics are
                // released and not just forgotten.
                anim.clear();
                animatedEffects.remove(i);
            }
        }
    }

    @Override
    public void clear() {
        // Every effect is cleared, finished or not, and then the list is replaced with an empty
        // one.
        for (AnimatedEffect animatedEffect : animatedEffects) {
            animatedEffect.clear();
        }

        animatedEffects = new LinkedList<>();
    }
}
