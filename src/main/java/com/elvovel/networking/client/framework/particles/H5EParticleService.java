/*
 * Simulator-scoped service that builds particle behaviours from a configuration and caps how many
 * particles exist. setupParticleBehaviour randomises start position, rotation, velocity, spin and
 * scale, converts seconds to ticks, and constructs the behaviour, whose constructor registers
 * itself here through addParticle. Particles are kept in creation order, and once the count
 * exceeds the static limit the oldest are removed first.
 */
package com.elvovel.networking.client.framework.particles;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.client.framework.H5EGraphicElement;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.Simulator;

import java.util.Deque;
import java.util.LinkedList;

public class H5EParticleService extends Service {

    private static final Vector2 BASE_DIRECTION = new Vector2(0,1);
    /**
     * Static, so every service instance shares this limit.
     */
    private static int maxParticles = 200;
    private final Deque<H5EParticleBehaviour> particles = new LinkedList<>();

    public H5EParticleService(Simulator simulator) {
        super(simulator);
    }


    public <T extends H5EGraphicElement> H5EParticleBehaviour setupParticleBehaviour(H5EGraphicElement attachedToElement, T particle,
                                                                                     ParticleConfiguration particleConfig, float baseX, float baseY, float baseRotation) {
        float parentElementRotation = attachedToElement.getRotation();

        // start location
        float offsetX = RandomUtils.random(particleConfig.startLocationMin.x, particleConfig.startLocationMax.x);
        // Offsets are drawn per axis between the min and max vectors; the default zero vectors
        // place particles exactly at the base position.
        float offsetY = RandomUtils.random(particleConfig.startLocationMin.y, particleConfig.startLocationMax.y);
        // subtract origin
        particle.setX(baseX + offsetX - particle.getOriginX());
        particle.setY(baseY + offsetY - particle.getOriginY());
        // start rotation
        float rotation = RandomUtils.random(particleConfig.startRotationOffsetMin, particleConfig.startRotationOffsetMax);
        particle.setRotation(baseRotation + rotation);
        // start velocity
        Vector2 velocity = new Vector2(BASE_DIRECTION);
        // Direction is in degrees and offset by the parent's rotation: BASE_DIRECTION (0,1) is
        // rotated, then scaled by the strength, so the default 0 to 360 range with strength 1
        // gives a unit vector in any direction.
        float velocityDirection = RandomUtils.random(particleConfig.startVelocityDirectionMin + parentElementRotation, particleConfig.startVelocityDirectionMax + parentElementRotation);
        float velocityStrength = RandomUtils.random(particleConfig.startVelocityStrengthMin, particleConfig.startVelocityStrengthMax);
        velocity.rotate(velocityDirection);
        velocity.scl(velocityStrength);
        // start rotation velocity
        float rotationVelocity = RandomUtils.random(particleConfig.startRotationVelocityMin, particleConfig.startRotationVelocityMax);

        particle.setScale(RandomUtils.random(particleConfig.scaleMin, particleConfig.scaleMax));

        // calculate ticks from seconds
        int fps = particle.getEngine().getTargetFps();

        Integer fadeoutTicks = null;
        if (particleConfig.fadeoutBeginSeconds != null) {
            // Seconds become ticks at the engine's target fps and are truncated: 2 s at 60 fps is
            // 120 ticks, and 1.25 s at 30 fps is 37.
            fadeoutTicks = (int) (particleConfig.fadeoutBeginSeconds * fps);
        }

        return new H5EParticleBehaviour(simulator,
                particle,
                (int) (particleConfig.lifetimeSeconds * fps),
                velocity,
                rotationVelocity,
                particleConfig.drag,
                particleConfig.rotationDrag,
                fadeoutTicks,
                particleConfig
        );
    }

    void addParticle(H5EParticleBehaviour particle) {
        particles.add(particle);

        cleanup();
    }

    private void cleanup() {
        while (particles.size() > maxParticles) {
            // pollFirst takes the oldest particle, and its element is removed as well as being
            // dropped from the queue.
            H5EParticleBehaviour oldParticle = particles.pollFirst();

            oldParticle.getElement().remove();
        }
    }

    void removeParticle(H5EParticleBehaviour particle) {
        particles.remove(particle);
    }

    public static int getMaxParticles() {
        return maxParticles;
    }

    public static void setMaxParticles(int newMaxParticles) {
        maxParticles = newMaxParticles;
    }
}
