/*
 * Draws the beam on the client with one sprite, created at setup, scaled to 120% of the weapon's
 * range and hidden. Once at setup, and on each change of the aspect's firing flag, it either
 * starts the fade-out and stretches, trims and rotates the sprite from the shot's start point to
 * its end point, or hides the sprite.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5EDelayedFadeOutBehaviour;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.voidspace.client.gui.layers.GameLayer;

public class RayTraceWeaponGraphics extends UPAspectGraphicComponent<RayTraceWeaponAspect<?>> {

    /**
     * The sprite's full drawn length is the weapon's range times this factor.
     */
    private static final float LENGTH_FACTOR = 1.2f;
    private static final float WIDTH_FACTOR = 5;

    private static final UPVector ZERO_DEGREES = new UPVector(0f, 1f);

    private RayTraceWeaponAspect<?> aspect;
    private H5ESprite sprite;
    private H5EDelayedFadeOutBehaviour fadeOut;
    /**
     * Range is captured once at setup, so later changes to FIELD_Distance neither rescale the
     * sprite nor change the trim proportion.
     */
    private float maxLength;

    @Override
    protected void initialize(final RayTraceWeaponAspect<?> aspect) {
        this.aspect = aspect;

        this.maxLength = aspect.FIELD_Distance.get();

        createGraphics(aspect);
        subscribeAndCall(aspect.MONITOR_Firing, this::fireChanged);
    }

    private void fireChanged() {
        if (sprite == null) {
            logger().error("sprite is null in fireChanged()", new IllegalStateException());
            return;
        }

        if (aspect.FIELD_Firing.get()) {
            if (aspect.FIELD_FadeOutDelay.get() != null && aspect.FIELD_FadeOutDuration.get() != null) {
                // Both fields are in milliseconds; e.g. 250 becomes 0.25 seconds.
                float delaySeconds = aspect.FIELD_FadeOutDelay.get() / 1000f;
                float durationSeconds = aspect.FIELD_FadeOutDuration.get() / 1000f;
                fadeOut.start(delaySeconds, durationSeconds);
            }

            final UPVector startVector = aspect.FIELD_ShotStartVector.get();
            final UPVector endVector = aspect.FIELD_ShotEndVector.get();
            if(startVector == null || endVector == null) {
                logger().warn("Null vector when drawing the raytrace graphics: start="+startVector+", end="+endVector);
                return;
            }

            sprite.setX(startVector.x - sprite.getOriginX());
            sprite.setY(startVector.y - sprite.getOriginY());

            // The sprite is scaled to the full range; trim its drawn area so the beam only reaches the end point.

            // The proportion is 1 = max length (laser is fully extended at max length)
            // Lets give it some wiggle room and say that the laser is 120% of max length

            int areaAdj = 10;

            // Beam length as a fraction of the sprite's length; a 200-unit shot with range 400
            // gives 0.5/1.2 ≈ 0.42, so about 58% of the area height, less the 10-unit adjustment,
            // is trimmed off.
            float proportion = (startVector.distance(endVector) / maxLength) / LENGTH_FACTOR;

            float imposedHeight = (sprite.getSpriteType().getAreaHeight() - areaAdj) * (1f - proportion);
            sprite.setAreaAdjustments(0.0f, imposedHeight, 0f, -areaAdj - imposedHeight);

            sprite.setOrigin(sprite.getWidth() / 2.0f, 0f);

            // Rotate the sprite towards the end point
            UPVector shotVelocity = endVector.subtract(startVector);
            // The angle is measured against (0, 1), straight up, and negated before it is applied
            // to the sprite.
            float shotRotation = shotVelocity.angleDeg(ZERO_DEGREES);
            sprite.setRotation(-1 * shotRotation);
            sprite.setVisible(true);
        } else {
            fadeOut.hide();
            sprite.setVisible(false);
        }
    }

    private void createGraphics(RayTraceWeaponAspect<?> aspect) {
        final H5ESpriteType spriteType = getSpriteType(aspect.FIELD_ShotSprite.get());

        sprite = registerElement(new H5ESprite(getGameLayer(), spriteType));
        sprite.addTo(getGameLayer(), GameLayer.Level.PROJECTILES.ordinal());
        sprite.setOrigin(spriteType.getWidth() / 2.0f, 0f);
        sprite.setBlendingMode(BlendingMode.LIGHTER);

        // E.g. range 400 and a sprite 240 high give a scale of 2, drawing a sprite 480 units long.
        sprite.setScaleY((maxLength * LENGTH_FACTOR) / spriteType.getHeight());
        sprite.setScaleX(aspect.FIELD_ShotSpriteWidthScale.get());

        sprite.setColor(1, 1, 1, aspect.FIELD_ShotSpriteOpacity.get());
        // Overrides the LIGHTER mode set above with the configured mode, which the field's
        // validator has already checked as a valid BlendingMode name.
        sprite.setBlendingMode(BlendingMode.valueOf(aspect.FIELD_ShotSpriteBlendingMode.get()));

        sprite.setVisible(false);

        fadeOut = new H5EDelayedFadeOutBehaviour(sprite);
    }
}
