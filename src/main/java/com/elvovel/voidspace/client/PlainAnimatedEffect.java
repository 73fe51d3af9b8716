/*
 * Plays a one-shot animated sprite on the game layer's EFFECTS level, centred on a given point.
 * The sprite hides itself when its animation ends, and isFinished reports that. clear removes the
 * sprite from its layer.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.voidspace.client.gui.layers.GameLayer;

public class PlainAnimatedEffect implements AnimatedEffect {
    public final H5ESprite animatedSprite;

    public PlainAnimatedEffect(VoidspaceGraphicsEngine engine, String animatedSpriteTypeKey, float x, float y, float scale, Float rotation, BlendingMode blendingMode, float delay) {
        Dev.checkNotNull(engine);
        Dev.checkNotEmpty(animatedSpriteTypeKey);

        animatedSprite = new H5ESprite(engine.getGameLayer(), animatedSpriteTypeKey);
        animatedSprite.addTo(engine.getGameLayer(), GameLayer.Level.EFFECTS.ordinal());
        animatedSprite.setOrigin(Align.center);
        // A null rotation means a random angle drawn with RandomUtils.random(360); a given value
        // is used as is.
        if (rotation == null) {
            animatedSprite.setRotation(RandomUtils.random(360));
        } else {
            animatedSprite.setRotation(rotation);
        }
        animatedSprite.setScale(scale);
        // The animation runs once (no loop), starts after the given delay, and the sprite hides
        // itself when it ends.
        animatedSprite.setHideWhenFinished(true);
        animatedSprite.startAnimation(false, delay);
        animatedSprite.setBlendingMode(blendingMode);
        // The effect is visual only, so it never takes touch input.
        animatedSprite.setTouchable(Touchable.disabled);

        //Center the sprite on the given position
        animatedSprite.setX(x - animatedSprite.getWidth() / 2f);
        animatedSprite.setY(y - animatedSprite.getHeight() / 2f);
    }

    @Override
    public boolean isFinished() {
        return !animatedSprite.isAnimationPlaying();
    }

    @Override
    public void clear() {
        animatedSprite.remove();
    }
}
