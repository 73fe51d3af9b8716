/*
 * Emitter behaviour that creates each particle as a new animated sprite on the emitter's layer,
 * configured from its AnimatedSpriteParticleConfiguration; the base class then positions the
 * sprite and attaches its motion. The constructor starts from a fresh default configuration, so
 * animatedSpriteTypeId must be set before particles are generated.
 */
package com.elvovel.networking.client.framework.particles;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elvovel.html5engine.client.framework.H5EGraphicElement;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.shared.abstractFramework.LevelAwareGraphicsElement;
import com.elvovel.networking.framework.types.Simulator;

public class H5EParticleEmitterAnimatedSpriteBehaviour extends H5EParticleEmitterBaseBehaviour<H5ESprite, AnimatedSpriteParticleConfiguration> {

    public <T extends H5EGraphicElement> H5EParticleEmitterAnimatedSpriteBehaviour(Simulator simulator, T element) {
        super(simulator, element, new AnimatedSpriteParticleConfiguration());
    }

    @Override
    protected H5ESprite createParticle() {
        if (getParticleConfig().animatedSpriteTypeId == null) {
            throw new RuntimeException("No animated sprite type was specified for this animated sprite particle emitter.");
        }

        H5ESprite sprite = new H5ESprite(layer, getParticleConfig().animatedSpriteTypeId);
        sprite.setTouchable(Touchable.disabled);

        if (element instanceof LevelAwareGraphicsElement) {
            sprite.addTo(layer, ((LevelAwareGraphicsElement) getElement()).getLevel());
        } else {
            sprite.addTo(layer);
        }


        // Centring the origin makes rotation and scale pivot on the sprite's middle, and
        // H5EParticleService subtracts the origin, so the sprite centres on the spawn point.
        sprite.setOrigin(sprite.getWidth() / 2f, sprite.getHeight() / 2f);

        if (getParticleConfig().blendingMode != null) {
            sprite.setBlendingMode(getParticleConfig().blendingMode);
        }
        sprite.startAnimation(getParticleConfig().loopedAnimation);

        // apply animation speed modifier depending on lifetime seconds
        float animationTime;
        if (sprite.getAnimatedSpriteType() == null) {
            animationTime = 0f;
        } else {
            animationTime = sprite.getAnimatedSpriteType().getAnimationTimeMs();
        }
        // The multiplier is animation time over lifetime in ms: a 500 ms animation with a 2 s
        // lifetime gives 0.25, and a missing sprite type gives 0.
        float totalTime = getParticleConfig().lifetimeSeconds * 1000;
        sprite.setAnimationSpeedMultiplier(animationTime / totalTime);

        return sprite;
    }

    @Override
    public String getName() {
        return "animatedSpriteParticleEmitter";
    }
}
