/*
 * Emitter whose particles are empty graphic elements that each carry their own animated sprite
 * emitter, producing nested emissions. Each created element is added at the parent's level, and
 * ParticleEmitterService attaches an animated sprite emitter to it using emitterConfig. The base
 * class then gives the element position and motion, so the child emitter spawns from wherever that
 * element has moved.
 */
package com.elvovel.networking.client.framework.particles;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.client.framework.H5EGraphicElement;
import com.elvovel.html5engine.shared.abstractFramework.LevelAwareGraphicsElement;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Simulator;

public class H5EParticleEmitterParticleEmitterBehaviour extends H5EParticleEmitterBaseBehaviour<H5EGraphicElement, ParticleEmitterParticleConfiguration> {
    private final Simulator simulator;

    /**
     * The intersection bound guarantees that the level-aware cast in createParticle succeeds.
     */
    public <T extends H5EGraphicElement & LevelAwareGraphicsElement> H5EParticleEmitterParticleEmitterBehaviour(Simulator simulator, T element) {
        super(simulator, element, new ParticleEmitterParticleConfiguration());
        this.simulator = simulator;
    }

    @Override
    protected H5EGraphicElement createParticle() {
        if (getParticleConfig().emitterConfig == null) {
            throw new RuntimeException("No animated sprite type was specified for this animated sprite particle emitter.");
        }

        H5EGraphicElement emitterParticle = new H5EGraphicElement(layer);

        emitterParticle.setTouchable(Touchable.disabled);
        emitterParticle.addTo(layer, ((LevelAwareGraphicsElement) getElement()).getLevel());

        emitterParticle.setVisible(true);

        ParticleEmitterService peService = ServiceProvider.forSimulator(simulator, ParticleEmitterService.class).get();

        // Only an AnimatedSpriteParticleConfiguration child configuration is accepted; any other
        // type throws.
        if (!(getParticleConfig().emitterConfig instanceof AnimatedSpriteParticleConfiguration)) {
            throw new RuntimeException("Unhandled particle configuration type.");
        }

        // One random scale from this emitter's range is written into both child bounds, so sprites
        // created from the child configuration at that moment share one scale instead of a range.
        float scale = RandomUtils.random(getParticleConfig().scaleMin, getParticleConfig().scaleMax);
        getParticleConfig().emitterConfig.scaleMin = scale;
        getParticleConfig().emitterConfig.scaleMax = scale;

        peService.addAnimatedSpriteParticleEmitterTo(simulator, emitterParticle, (AnimatedSpriteParticleConfiguration) getParticleConfig().emitterConfig, null);
        return emitterParticle;
    }

    @Override
    public String getName() {
        return "particleEmitterParticleEmitter";
    }
}
