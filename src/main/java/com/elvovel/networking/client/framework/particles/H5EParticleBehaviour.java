/*
 * Per-particle motion and lifetime logic attached to one graphic element. The constructor turns a
 * lifetime in ticks into an absolute destroy tick and registers the behaviour with the simulator's
 * H5EParticleService, which may evict older particles; onDestroy unregisters it. Each act call
 * checks removal conditions first, then fades the element, applies drag, and moves and rotates the
 * element by its velocity scaled by delta.
 */
package com.elvovel.networking.client.framework.particles;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.html5engine.client.framework.H5EBehaviour;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5EGraphicElement;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Simulator;

public class H5EParticleBehaviour extends H5EBehaviour {
    protected Vector2 velocity;
    private Float rotationVelocity;
    private final Float rotationDrag;
    private final Float drag;
    private final Integer fadeOutBeginTick;
    private final ParticleConfiguration particleConfig;

    private final H5EParticleService particleService;
    private Integer destroyTick = null;

    /**
     * Field initialisers run after super(element), so getElement() already returns the element
     * here, and createdTick records the engine tick at construction.
     */
    private final H5EEngine engine = getElement().getEngine();
    private final Integer createdTick = engine.getTickCount();

    public <T extends H5EGraphicElement> H5EParticleBehaviour(Simulator simulator, T element, Integer lifeTicks, Vector2 velocity,
            Float rotationVelocity, Float drag, Float rotationDrag, Integer fadeOutBeginTick,
            ParticleConfiguration particleConfig) {
        super(element);

        if (lifeTicks != null) {
            // Example: created at tick 100 with lifeTicks 60 gives destroyTick 160; a null
            // lifetime leaves destroyTick null, so the tick check never removes the particle.
            this.destroyTick = createdTick + lifeTicks;
        }
        this.velocity = velocity;
        this.rotationVelocity = rotationVelocity;
        this.rotationDrag = rotationDrag;
        this.drag = drag;
        this.fadeOutBeginTick = fadeOutBeginTick;
        this.particleConfig = particleConfig;

        this.particleService = ServiceProvider.forSimulator(simulator, H5EParticleService.class).get();
        particleService.addParticle(this);
    }

    @Override
    public void act(float delta) {
        // check destroy tick
        if (destroyTick != null && engine.getTickCount() >= destroyTick) {
            getElement().remove();
            return;
        }

        // if element should be destroyed on stop, check for velocity
        if (particleConfig.destroyElementOnStop && velocity.epsilonEquals(0, 0)) {
            getElement().remove();
            return;
        }

        // if an end tick and fading begin tick is defined, calculate transparency
        if (fadeOutBeginTick != null && destroyTick != null) {
            // Example: createdTick 100, destroyTick 160, fadeOutBeginTick 30; at tick 145 the
            // frame is 45, the fade length 30 and the fade frame 15, so 1 - 15/30 = 0.5 is passed
            // as transparency.
            float currentFrame = engine.getTickCount() - createdTick;
            if (currentFrame > fadeOutBeginTick) {
                float fadeOutLength = destroyTick - (createdTick + fadeOutBeginTick);
                float currentFadeFrame = engine.getTickCount() - (createdTick + fadeOutBeginTick);
                setElementTransparency(1 - (1f / fadeOutLength) * currentFadeFrame);
            }
        }

        // Drag is scaled by delta and applied as the multiplier 1 - drag*delta; with drag 1 and
        // delta 0.016 the velocity keeps 0.984 of itself per call.
        float calculatedDrag = 0;
        if (drag != null) {
            calculatedDrag = drag * delta;
        }

        float calculatedRotationDrag = 0;
        if (rotationDrag != null) {
            calculatedRotationDrag = rotationDrag * delta;
        }

        float calculatedVelocityX = velocity.x * delta;
        float calculatedVelocityY = velocity.y * delta;
        float calculatedVelocityRotation = rotationVelocity * delta;

        //Completely stop any velocity to avoid endless movement
        if ((calculatedVelocityRotation < 0.01) && (calculatedVelocityRotation > -0.01)){
            rotationVelocity = 0f;
        }
        // A per-call displacement inside ±0.01 sets that velocity component to zero for good; for
        // example, velocity.x 0.5 at delta 0.016 gives 0.008. The displacements were computed
        // before snapping and drag, so this call still moves by the old velocity.
        if ((calculatedVelocityX < 0.01) && (calculatedVelocityX > -0.01)){
            velocity.x = 0f;
        }
        if ((calculatedVelocityY < 0.01) && (calculatedVelocityY > -0.01)){
            velocity.y = 0f;
        }


        velocity.x *= 1 - calculatedDrag;
        velocity.y *= 1 - calculatedDrag;
        rotationVelocity *= 1 - calculatedRotationDrag;

        getElement().setX(getElement().getX() + calculatedVelocityX);
        getElement().setY(getElement().getY() + calculatedVelocityY);
        getElement().setRotation(getElement().getRotation() + calculatedVelocityRotation);
    }

    @Override
    public String getName() {
        return "particle";
    }

    @Override
    public void onDestroy() {
        particleService.removeParticle(this);
    }
}
