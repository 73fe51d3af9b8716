/*
 * Chooses which queued animation the object's sprite plays and switches the sprite to it. The
 * queue field's monitor calls onQueueUpdate once at start and again on every change, and a
 * per-tick check marks a self-removing entry as finished when its playback stops, which also calls
 * onQueueUpdate. The choice walks the queue in stored order, skips finished self-removing entries,
 * keeps the current entry if it comes first, and otherwise takes the first entry with known
 * settings. Failing that it falls back to an "Idle" animation or to the plain base sprite, and the
 * sprite is restarted only when the chosen queue id changes.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.types.UPList;
import com.elvovel.database.framework.shared.AnimationConfiguration;
import com.elvovel.html5engine.client.framework.H5EAnimatedSpriteType;
import com.elvovel.html5engine.client.framework.H5EAnimatedSpriteTypeFrame;
import com.elvovel.html5engine.client.framework.H5EResourceManager;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.shared.abstractFramework.AnimatedSpriteType;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.SpriteGraphicComponent;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.voidspace.shared.PlayConfiguration;

import java.util.HashSet;
import java.util.Set;

public class AnimationManagerGraphicComponent extends UPAspectGraphicComponent<AnimationManagerAspect> {
    private static final String ANIMATION_IDLE = "Idle";
    /**
     * Shared idle entry; queue id -1 cannot clash with ids from the aspect's counter, which start
     * at 1.
     */
    private static final PlayConfiguration idleConfig = new PlayConfiguration();

    static {
        idleConfig.queueId = -1;
        idleConfig.animation = ANIMATION_IDLE;
        idleConfig.loop = true;
        idleConfig.priority = -1;
    }

    private SpriteAspect spriteAspect;
    private SpriteGraphicComponent spriteComponent;

    private AnimationConfiguration currentAnimationConfig;
    private PlayConfiguration currentPlayConfig;
    /**
     * Queue id of the entry on screen; -2 marks the plain base sprite.
     */
    private int currentQueueId;

    /**
     * Ids of self-removing entries whose playback has ended; onQueueUpdate prunes it to ids still
     * in the queue.
     */
    private final Set<Integer> finishedQueueIds = new HashSet<>();

    private H5EAnimatedSpriteType currentSpriteType;

    @Override
    protected void initialize(AnimationManagerAspect aspect) {
        this.spriteAspect = getAspect(aspect.REQ_Sprite);
        this.spriteComponent = getComponent(spriteAspect.GRAPHIC_Sprite);

        subscribeAndCall(aspect.FIELD_AnimationQueue.getMonitor(), this::onQueueUpdate);
        subscribe(AnimationManagerAspect.EVENTTYPE_SystemEvery1Ticks, this::onCheckFinished);
    }

    /**
     * Records the playing entry as finished once its sprite animation has run to its end, so an
     * entry flagged skipOnFinish is passed over from then on.
     */
    private void onCheckFinished() {
        // Set.add returns false for an id already recorded, so a stopped sprite triggers one queue
        // update per entry rather than one on every tick.
        if (currentPlayConfig != null && currentPlayConfig.skipOnFinish && !spriteComponent.getSprite().isAnimationPlaying()
                && finishedQueueIds.add(currentQueueId)) {
            onQueueUpdate();
        }
    }

    private void onQueueUpdate() {
        UPList<PlayConfiguration> queue = aspect().FIELD_AnimationQueue.get();

        PlayConfiguration foundConfig = null;

        // Starts as every finished id, and each id seen in the queue is struck off, leaving only
        // ids whose entries have left the queue to be forgotten.
        Set<Integer> queueIdsToCleanup = new HashSet<>(finishedQueueIds);
        for (PlayConfiguration config : queue) {
            queueIdsToCleanup.remove(config.queueId);

            // The earlier-pick check comes after the removal above so the loop still visits every
            // entry for pruning.
            if ((config.skipOnFinish && finishedQueueIds.contains(config.queueId)) || foundConfig != null) {
                continue;
            }

            // The current entry wins when it is reached first, even if its settings have since
            // left the cache, so a playing animation is not restarted.
            if (config.queueId == currentQueueId) {
                foundConfig = config;
                continue;
            }

            AnimationConfiguration animationConfig = aspect().getConfiguration(config.animation);
            if (animationConfig != null) {
                foundConfig = config;
            }
        }

        finishedQueueIds.removeAll(queueIdsToCleanup);

        H5ESprite sprite = spriteComponent.getSprite();
        // If none found, see if there is an idle animation
        if (foundConfig == null) {
            AnimationConfiguration configuration = aspect().getConfiguration(idleConfig.animation);
            if (configuration == null) {
                // If there isn't, reset to default
                currentPlayConfig = null;
                currentAnimationConfig = null;
                // -2 matches no queue entry and not idle, so the current-entry check above cannot
                // match until something new is chosen.
                currentQueueId = -2;

                currentSpriteType = null;
                sprite.setSpriteType(spriteAspect.getSpriteType());
                spriteComponent.onAnimationUpdate();
                return;
            } else {
                foundConfig = idleConfig;
            }
        }
        // If it's the same, don't change things on the sprite
        if (currentPlayConfig != null && foundConfig.queueId == currentPlayConfig.queueId) {
            return;
        }

        // Otherwise, please do
        currentPlayConfig = foundConfig;
        currentAnimationConfig = aspect().getConfiguration(currentPlayConfig.animation);
        currentQueueId = currentPlayConfig.queueId;

        currentSpriteType = asAnimatedSpriteType(getSpriteType(currentAnimationConfig.animatedSpriteId));
        sprite.setSpriteType(currentSpriteType, (H5ESpriteType) spriteAspect.getSpriteType());
        sprite.setAnimationSpeedMultiplier(currentAnimationConfig.speedMultiplier);
        sprite.setAnimationReversed(foundConfig.reverse);
        sprite.setSkipLastFrameOnReversedAnimation(true);
        // Looping follows the animation settings, not the entry's own loop flag.
        sprite.startAnimation(currentAnimationConfig.loop);

        spriteComponent.onAnimationUpdate();
    }

    /**
     * Wraps a static sprite type in a one-frame animated type lasting 1000 ms so both kinds go
     * through the same animation calls; for a 64-wide frame over a 48-wide base, the X offset is
     * -8.
     */
    private H5EAnimatedSpriteType asAnimatedSpriteType(H5ESpriteType spriteType) {
        if (spriteType instanceof AnimatedSpriteType) {
            return (H5EAnimatedSpriteType) spriteType;
        }

        H5EAnimatedSpriteType animatedSpriteType = new H5EAnimatedSpriteType((H5EResourceManager) simulator().getResourceManager(), "");
        H5EAnimatedSpriteTypeFrame frame = animatedSpriteType.newFrame(spriteType.getSpriteTypeKey(), 1000);

        SpriteType baseSpriteType = spriteAspect.getSpriteType();
        // Centre the single frame over the base sprite
        frame.setAdjustedX(-(spriteType.getWidth() - baseSpriteType.getWidth()) / 2);
        frame.setAdjustedY(-(spriteType.getHeight() - baseSpriteType.getHeight()) / 2);
        return animatedSpriteType;
    }
}
