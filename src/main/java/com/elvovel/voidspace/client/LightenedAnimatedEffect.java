/*
 * Plays a one-shot animated sprite on the game layer's effects level, centered on a given point.
 * It can also attach a point light whose distance shrinks as the animation runs. The owner polls
 * isFinished and then calls clear, which removes the sprite and destroys the light through the
 * lighting service kept at construction.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.LightConfiguration;
import com.elvovel.voidspace.shared.lighting.LightWrapper;
import com.elvovel.voidspace.shared.services.LightingService;

public class LightenedAnimatedEffect implements AnimatedEffect {

    public final H5ESprite animatedSprite;
    /**
     * Assigned only when a light is created; clear uses it only while the light is non-null.
     */
    private ServiceProvider<LightingService> SERVICE_Lighting;
    private LightWrapper light;

    public LightenedAnimatedEffect(VoidspaceGraphicsEngine engine, String animatedSpriteTypeKey, float x, float y, float scale, Float rotation, BlendingMode blendingMode, float delay, ServiceProvider<LightingService> lightingServiceServiceProvider, float lightPower) {
        Dev.checkNotNull(engine);
        Dev.checkNotEmpty(animatedSpriteTypeKey);

        this.animatedSprite = new H5ESprite(engine.getGameLayer(), animatedSpriteTypeKey) {
            @Override
            public void act(float delta) {
                super.act(delta);
                if (isAnimationPlaying()) {
                    if (light != null) {
                        // Light fades out as the animation progresses
                        int total = getTotalTimeMs();
                        int current = getAnimationTimeMs(System.currentTimeMillis(), total);
                        // This is the fraction of the animation still to play, capped to the range
                        // 0 to 1. At 300 ms into a 1200 ms animation, the light distance becomes
                        // 0.75.
                        float state = UPMath.cap(1 - ((float) current / (float) total), 0, 1);
                        light.setDistance(state);
                    }
                }
            }
        };
        animatedSprite.addTo(engine.getGameLayer(), GameLayer.Level.EFFECTS.ordinal());
        animatedSprite.setOrigin(Align.center);
        if (rotation == null) {
            animatedSprite.setRotation(RandomUtils.random(360));
        } else
            animatedSprite.setRotation(rotation);

        animatedSprite.setScale(scale);
        animatedSprite.setHideWhenFinished(true);
        animatedSprite.setTouchable(Touchable.disabled);
        animatedSprite.startAnimation(false, delay);
        animatedSprite.setBlendingMode(blendingMode);
        // Offsets the sprite by half its unscaled size; with the origin at the center, scaling and
        // rotation stay around (x, y). A 64-wide sprite placed at x 100 gets x 68.
        animatedSprite.setX(x - (animatedSprite.getWidth() / 2));
        animatedSprite.setY(y - (animatedSprite.getHeight() / 2));
        // A light power of 0 means no light is created and no lighting service is kept.
        if (lightPower != 0) {
            SERVICE_Lighting = lightingServiceServiceProvider;
            // The light is created at the effect's center point; after that, this class only
            // changes its distance.
            this.light = SERVICE_Lighting.get().createLight(new LightConfiguration("Point-Light", lightPower), x, y);
        }
    }


    @Override
    public boolean isFinished() {
        // isFinished turns true once the sprite stops playing; clear must still be called to
        // remove the sprite and the light.
        return !animatedSprite.isAnimationPlaying();
    }

    @Override
    public void clear() {
        animatedSprite.remove();
        if (light != null) {
            SERVICE_Lighting.get().destroyLight(light);
            // Nulled so that a second clear does not destroy the light again.
            light = null;
        }
    }
}
