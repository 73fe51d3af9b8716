/*
 * Abstract emitter that spawns particles while started and while its element is visible. act
 * releases a one-time burst, then spawns whole particles per call plus fractional ones on a tick
 * schedule. Each spawn goes through createParticle in the subclass, then
 * H5EParticleService.setupParticleBehaviour at the emitter's position and rotation, then adds the
 * cached velocity and runs the optional modifier. start must be called before anything is emitted.
 */
package com.elvovel.networking.client.framework.particles;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.client.framework.H5EBehaviour;
import com.elvovel.html5engine.client.framework.H5EGraphicElement;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Simulator;

public abstract class H5EParticleEmitterBaseBehaviour<T extends H5EGraphicElement, PC extends ParticleConfiguration> extends H5EBehaviour {

    private PC particleConfig;
    protected Simulator simulator;

    /**
     * Set after the first burst and never reset, so stopping and restarting does not repeat the
     * burst.
     */
    private boolean burstReleased = false;
    private boolean active = false;
    private Callable1Args<T> particleModifier;
    /**
     * Shifts the tick used for the fractional schedule, so emitters with equal rates need not
     * spawn on the same ticks.
     */
    private int tickOffset;
    private UPVector velocityCache = UPVector.ZERO_VECTOR;
    protected H5ELayer layer;

    public <E extends H5EGraphicElement> H5EParticleEmitterBaseBehaviour(Simulator simulator, E element, PC particleConfig) {
        super(element);
        this.particleConfig = particleConfig;
        this.simulator = simulator;
        // Captured once at construction; particles are created on this layer.
        this.layer = element.getLayer();
    }

    public int getTickOffset() {
        return tickOffset;
    }

    public void setTickOffset(int tickOffset) {
        this.tickOffset = tickOffset;
    }

    public void setRandomTickOffset() {
        this.tickOffset = RandomUtils.random(100);
    }

    public void setParticleConfig(PC particleConfig) {
        this.particleConfig = particleConfig;
    }

    public PC getParticleConfig() {
        return particleConfig;
    }

    public float getParticlesPerSecond() {
        return particleConfig.particlesPerSecond;
    }

    public void setTicksPerParticle(float ticksPerParticle) {
        this.particleConfig.particlesPerSecond = ticksPerParticle;
    }

    public void start() {
        this.active = true;
    }

    public void stop() {
        this.active = false;
    }

    public boolean isRunning() {
        return this.active;
    }

    public Callable1Args<T> getParticleModifier() {
        return particleModifier;
    }

    public void setParticleModifier(Callable1Args<T> particleModifier) {
        this.particleModifier = particleModifier;
    }

    @Override
    public void act(float delta) {
        if (!isRunning()) {
            return;
        }

        // don't do anything if element is invisible
        if (!this.element.isVisible()) {
            return;
        }

        if (!burstReleased) {
            for (int i = 0; i < particleConfig.initialParticleBurst; i++) {
                generateParticle();
            }
            burstReleased = true;
        }

        // Example: 10 particles per second at delta 0.016 gives 0.16, so no whole particles; the
        // remainder gives int(1/0.16) = 6, so one particle spawns when tick plus offset is a
        // multiple of 6. At 0.8 the interval is 1, so every call spawns one.
        float numParticlesRaw = (particleConfig.particlesPerSecond * delta);
        int numParticles = (int) numParticlesRaw;
        float leftOverNumParticles = Math.max(0, numParticlesRaw - numParticles);

        // Comparing the int counter with the raw float runs the loop floor(raw) times for positive
        // rates.
        for (int i = 1; i <= numParticlesRaw; i++) {
            generateParticle();
        }

        int leftOverTicksPerParticle = (int) (1f / leftOverNumParticles);

        if (leftOverTicksPerParticle > 0) {
            if ((getElement().getEngine().getTickCount() + tickOffset) % leftOverTicksPerParticle == 0) {
                generateParticle();
            }
        }
    }

    /**
     * Generates one particle
     */
    protected void generateParticle() {
        T particle = createParticle();

        H5EParticleBehaviour particleBehaviour = setupParticle(particle);
        // The cached velocity is added on top of the service's random start velocity, so particles
        // inherit the emitter's motion.
        particleBehaviour.velocity.x += velocityCache.x;
        particleBehaviour.velocity.y += velocityCache.y;

        if (particleModifier != null) particleModifier.call(particle);
    }

    /**
     * Abstract method to create the respective particle object for this classes particle configuration.
     *
     * @return The newly created particle element
     */
    protected abstract T createParticle();

    /**
     * Takes care of loading the particle behaviour via {@link H5EParticleService}
     *
     * @param particle A created particle (via {@link #createParticle})
     * @return The newly created particle behaviour
     */
    private H5EParticleBehaviour setupParticle(T particle) {
        // The service is looked up from the simulator for each particle rather than stored.
        H5EParticleService particleService = ServiceProvider.forSimulator(simulator, H5EParticleService.class).get();
        return particleService.setupParticleBehaviour(getElement(), particle, particleConfig, getElement().getX(),
                getElement().getY(), getElement().getRotation());
    }

    public void setLevel() {
    }

    public void setVelocityCache(UPVector velocityCache) {
        this.velocityCache = velocityCache;
    }

    public UPVector getVelocityCache() {
        return this.velocityCache;
    }
}
