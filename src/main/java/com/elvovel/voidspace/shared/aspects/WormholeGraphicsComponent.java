/*
 * Draws the client-side wormhole effect from the aspect's tick data. It re-runs on start-tick
 * changes and every frame. Each run subtracts the start tick from the universe tick and compares
 * the result with the aspect's end ticks to pick a phase: delay, open, static, close or done. It
 * then scales and fades the wormhole and flash sprites to match. Sprites are built on the first
 * active update and removed when the aspect turns inactive or the close phase ends. Updates run
 * inside the simulator context and are re-dispatched into the object's source when called outside
 * it.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5EAnimatedSpriteType;
import com.elvovel.html5engine.client.framework.H5EBehaviour;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.behaviours.H5ELightingBehaviour;
import com.elvovel.voidspace.client.gui.layers.GameLayer;

public class WormholeGraphicsComponent extends UPAspectGraphicComponent<WormholeAspect> {

    /**
     * Degrees added to the core aspect's rotation when the wormhole sprite is placed.
     */
    public static final int ROTATION_CORRECTION_DEG = -90;

    /**
     * Non-null exactly while the sprites exist, so it doubles as the created flag for doUpdate and
     * destroySprite.
     */
    private H5ESprite wormholeSprite;
    private H5ESprite flashSprite;
    /**
     * Set only during open or close animation; the static phase and destroySprite switch it off,
     * detach it and clear it.
     */
    private H5ELightingBehaviour light;
    /**
     * Calls update on every act once activated, which is what advances the animation frame by
     * frame.
     */
    private H5EBehaviour wormholeBehaviour;

    /**
     * Set true once the opening sound has played and never reset in this class, so the sound plays
     * at most once per component.
     */
    private boolean soundActive = false;

    @Override
    protected void initialize(WormholeAspect aspect) {
        // Re-evaluate whenever the start tick changes, then once now so the visuals match the
        // current values.
        subscribe(aspect.FIELD_StartTick.getMonitor(), this::update);
        update();
    }

    private void update() {
        if (simulator().getContext().isInContext()) {
            doUpdate();
        } else {
            if (aspect() == null)
                return;
            UPObject object = aspect().getObject();
            // Outside the context, doUpdate is scheduled inside the object's source at the current
            // tick rather than run directly.
            simulator().getContext().executeInSource(object, object, simulator().getCurrentTick(), true, this::doUpdate);
        }

    }

    private void doUpdate() {
        boolean active = aspect().isActive();
        if (!active) {
            destroySprite();
            return;
        }

        Long startTick = aspect().getStartTick();
        // No start tick means nothing is scheduled yet; existing sprites are left as they are.
        if (startTick == null)
            return;

        // The end ticks below are compared against this elapsed count, so they are offsets from
        // the start tick.
        long tick = aspect().getUniverseTick() - startTick;

        if (wormholeSprite == null) {
            createSprites();
            wormholeBehaviour.activate();
        }

        // Order matters: "past close" is tested first, then the delay; a tick equal to the delay
        // end falls into the open branch with progress 0.
        if (tick > aspect().getCloseTimeEndTick().intValue()) {
            //Complete, Remove!
            destroySprite();
        } else if (tick < aspect().getStartDelayEndTick().intValue()) {
            //Start sound
            if (tick > aspect().getStartDelayEndTick().intValue() - FrameworkSettings.ticksPerSecond && !soundActive) {
                // Fires in the last second of the delay; with 20 ticks per second and a delay end
                // of 60, that is the first update after tick 40.
                aspect().SERVICE_Sound.get().playSoundEffect(aspect().getObjectReference(), aspect().FIELD_SoundWormholeOpen, aspect().getObject().getCoreAspect().getLocation());
                soundActive = true;
            }
            //Do Nothing...
        } else if (tick <= aspect().getOpenTimeEndTick().intValue()) {
            //Open
            playOpenAnimation(tick - aspect().getStartDelayEndTick().intValue(), aspect().FIELD_OpenTimeTicks.get().intValue());
        } else if (tick <= aspect().getStaticTimeEndTick().intValue()) {
            //Static
            float defaultScaleFactor = aspect().FIELD_DefaultScaleFactor.get().floatValue();
            wormholeSprite.setScaleX(defaultScaleFactor);
            wormholeSprite.setScaleY(defaultScaleFactor);
            UPUtils.setAlpha(wormholeSprite, 1f);
            flashSprite.setVisible(false);
            if (light != null) {
                light.toggleLight(false);
                flashSprite.removeBehaviour(light);
                light = null;
            }
        } else if (tick <= aspect().getCloseTimeEndTick().intValue()) {
            //Reverse Open
            playCloseAnimation(tick - aspect().getStaticTimeEndTick().intValue(), aspect().FIELD_CloseTimeTicks.get().intValue());
        }
    }

    /**
     * Maps progress cur in 0..1 to a Y scale that rises from min to max, then settles from max to
     * default. timeFactor splits the time in proportion to those two distances. Example: min 0,
     * max 1.5, default 1 gives timeFactor 0.75. At cur 0.375, scale 0.5 and factor 0.75. At cur
     * 0.875, scale 0.5 and factor 1 + 0.25 = 1.25.
     */
    private void playOpenAnimation(long tick, long aninTicks) {
        float cur = (tick / (float) aninTicks);

        float minScaleFactor = aspect().FIELD_MinScaleFactor.get().floatValue();
        float maxScaleFactor = aspect().FIELD_MaxScaleFactor.get().floatValue();
        float defaultScaleFactor = aspect().FIELD_DefaultScaleFactor.get().floatValue();

        float timeFactor = (maxScaleFactor - minScaleFactor) / ((maxScaleFactor - minScaleFactor) + (maxScaleFactor - defaultScaleFactor));
        float scale;
        float startPoint;
        float endPoint;
        if (cur <= timeFactor) {
            startPoint = minScaleFactor;
            endPoint = maxScaleFactor;
            scale = (cur / timeFactor);
        } else {
            startPoint = maxScaleFactor;
            endPoint = defaultScaleFactor;
            scale = ((1 - cur) / (1 - timeFactor));
        }
        float diff = Math.abs(endPoint - startPoint);
        float factor = Math.min(startPoint, endPoint) + (diff * scale);

        // The flash peaks at half opacity at the turning point, where scale is 1. The wormhole
        // fades in linearly with cur, and only its Y axis stretches.
        UPUtils.setAlpha(flashSprite, 0.5f * scale);
        UPUtils.setAlpha(wormholeSprite, cur);
        wormholeSprite.setScaleX(defaultScaleFactor);
        wormholeSprite.setScaleY(factor);

        flashSprite.setVisible(true);

        // A light is created only when the flash sprite has no lighting behaviour. If one is
        // already attached while light is null, activation is skipped.
        if (flashSprite.getBehaviour(H5ELightingBehaviour.class) == null) {
            light = new H5ELightingBehaviour(simulator(), flashSprite, wormholeSprite.getX(Align.center), wormholeSprite.getY(Align.center), 120, 5f);
        }

        if (light == null)
            return;

        light.activate();
    }

    private void playCloseAnimation(long tick, long aninTicks) {
        // Mirrors the open animation. With aninTicks 30 and tick 10, reversedTick is 20, so it
        // shows the open state at two thirds.
        long reversedTick = aninTicks - tick;

        playOpenAnimation(reversedTick, aninTicks);
    }

    private void createSprites() {
        String spriteTypeKey = aspect().FIELD_AnimatedSpriteType.get();
        H5EAnimatedSpriteType spriteType = getAnimatedSpriteType(spriteTypeKey);

        wormholeSprite = new H5ESprite(getGameLayer(), spriteType);
        wormholeSprite.addTo(getGameLayer(), GameLayer.Level.ASTEROIDS.ordinal());
        wormholeSprite.setOrigin(Align.center);
        registerElement(wormholeSprite);

        UPPhysicalCoreAspect physical = getCoreAspect();
        UPVector location = physical.getLocation();

        // Subtracting the origin, set to center just above, puts the sprite's center on the
        // object's location.
        wormholeSprite.setX(location.x - wormholeSprite.getOriginX());
        wormholeSprite.setY(location.y - wormholeSprite.getOriginY());
        wormholeSprite.setAnimationSpeedMultiplier(aspect().FIELD_AnimationSpeed.get().floatValue());
        wormholeSprite.setRotation(physical.getRotation() + ROTATION_CORRECTION_DEG);
        UPUtils.setAlpha(wormholeSprite, 0f);

        H5ELayer overlayEffects = getLayer("Overlay Effects");

        // The flash goes on top of the overlay layer with additive blending and starts fully
        // transparent, like the wormhole sprite.
        flashSprite = new H5ESprite(overlayEffects, "images/cloudWhite.png");
        overlayEffects.addActorToTop(flashSprite);
        flashSprite.setOrigin(Align.center);
        registerElement(flashSprite);
        flashSprite.setBlendingMode(BlendingMode.LIGHTER);

        flashSprite.setX(location.x - flashSprite.getOriginX());
        flashSprite.setY(location.y - flashSprite.getOriginY());
        UPUtils.setAlpha(flashSprite, 0f);

        flashSprite.setScale(3000);

        wormholeBehaviour = new H5EBehaviour(wormholeSprite) {

            @Override
            public void act(float delta) {
                // Goes through update, not doUpdate, so the context check runs on every frame as
                // well.
                WormholeGraphicsComponent.this.update();
            }

            @Override
            public String getName() {
                return "Wormhole";
            }
        };
    }

    private void destroySprite() {
        // The null check makes repeated calls harmless. After clearing, the next active update
        // rebuilds both sprites and a new behaviour.
        if (wormholeSprite != null) {
            wormholeSprite.remove();
            wormholeSprite = null;
            flashSprite.remove();
            // Any Throwable from light cleanup is swallowed so flashSprite is still cleared.
            try {
                if (light != null) {
                    light.toggleLight(false);
                    flashSprite.removeBehaviour(light);
                    light = null;
                }
            } catch (Throwable e) {

            }
            flashSprite = null;
        }
    }

}
