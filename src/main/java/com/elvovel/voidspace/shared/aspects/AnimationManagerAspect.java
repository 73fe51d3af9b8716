/*
 * Keeps a queue of animation requests for one object in FIELD_AnimationQueue, always written back
 * sorted and capped, while the graphic component decides what is actually drawn. Start and stop
 * events reach the public methods. These look up settings in a name-keyed cache filled from the
 * animation service for the object's current sprite type, add or remove queue entries and pass the
 * result to updateQueue. Entries meant to vanish carry a cleanup tick, and the cleanup handler
 * stays subscribed to the system event from getCleanupSystemEvent only while such entries exist.
 * The cache must be filled, on activation or a sprite change, before any start request can
 * succeed.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.types.UPList;
import com.elvovel.database.framework.shared.AnimationConfiguration;
import com.elvovel.database.framework.shared.AnimationSet;
import com.elvovel.html5engine.shared.abstractFramework.AnimatedSpriteType;
import com.elvovel.html5engine.shared.abstractFramework.AnimatedSpriteTypeFrame;
import com.elvovel.html5engine.shared.abstractFramework.BaseSpriteType;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.ListField;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.NetworkEventType2Args;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler2Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.SystemEventType;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.PlayConfiguration;
import com.elvovel.voidspace.shared.services.AnimationManagerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class AnimationManagerAspect extends UPAspect<AnimationManagerAspect> {
    /**
     * When a sort leaves more entries than this, the last ones are dropped and the first 20 are
     * kept.
     */
    public static final int MAX_QUEUE_SIZE = 20;

    public static final NetworkEventType2Args<UPObjectReference, String> EVENTTYPE_StartAnimation = new NetworkEventType2Args<>(UPObjectReference.class, String.class);
    public static final NetworkEventType1Args<String> EVENTTYPE_StopAnimation = new NetworkEventType1Args<>(String.class);
    public static final NetworkEventType1Args<String> EVENTTYPE_StopAnimationCategory = new NetworkEventType1Args<>(String.class);
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_StopAnimationsFromObject = new NetworkEventType1Args<>(UPObjectReference.class);

    /**
     * After every write made by this class the list is in descending natural order with at most
     * MAX_QUEUE_SIZE entries, and stopAnimations treats index 0 as the head.
     */
    public final ListField<PlayConfiguration> FIELD_AnimationQueue = new ListField<>(this, PlayConfiguration.class);
    /**
     * Last queue id handed out; startAnimation increments it before use, so the first entry gets
     * 1, which keeps -1 and -2 free for the graphic component's idle and empty states.
     */
    public final SimpleField<Integer> FIELD_QueueId = new SimpleField<>(this, Integer.class,  0, FieldValidators.notNull());

    public final AspectRequirement<SpriteAspect> REQ_Sprite = new AspectRequirement<>(this, SpriteAspect.class, true);

    public final ServiceProvider<AnimationManagerService> SERVICE_AnimationManager = ServiceProvider.forAspect(this, AnimationManagerService.class);

    /**
     * Dynamic so it can be attached and detached at run time, following whether any queue entry
     * has a cleanup tick.
     */
    private final DynamicEventHandler0Args HANDLER_RunQueueCleanup = new SimpleDynamicEventHandler0Args(this, this::runQueueCleanup);

    private final StaticEventHandler2Args<UPObjectReference, String> HANDLER_StartAnimation = new SimpleStaticEventHandler2Args<>(this, this::startAnimation);
    private final StaticEventHandler1Args<String> HANDLER_StopAnimation = new SimpleStaticEventHandler1Args<>(this, this::stopAnimation);
    private final StaticEventHandler1Args<String> HANDLER_StopAnimationCategory = new SimpleStaticEventHandler1Args<>(this, this::stopCategory);
    private final StaticEventHandler1Args<UPObjectReference> HANDLER_StopAnimationsFromObject = new SimpleStaticEventHandler1Args<>(this, this::stopAnimationsFromObject);

    public final GraphicComponentDefinition<AnimationManagerGraphicComponent> GRAPHICS_Animation = new GraphicComponentDefinition<>(this, AnimationManagerGraphicComponent.class);

    /**
     * Maps animation name to settings for the current sprite type; every name lookup here and in
     * the graphic component goes through it, so a name missing from it is ignored on start and on
     * stop by name.
     */
    private final Map<String, AnimationConfiguration> cachedConfigurationMap = new HashMap<>();

    public AnimationManagerAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_StartAnimation, HANDLER_StartAnimation);
        subscribeStatic(EVENTTYPE_StopAnimation, HANDLER_StopAnimation);
        subscribeStatic(EVENTTYPE_StopAnimationCategory, HANDLER_StopAnimationCategory);
        subscribeStatic(EVENTTYPE_StopAnimationsFromObject, HANDLER_StopAnimationsFromObject);

        // A new top-level sprite can map to a different animation set, so the cache is rebuilt,
        // while entries already queued are left as they are.
        subscribeStatic(SpriteAspect.EVENTTYPE_TopLevelSpriteChangedOnClient, this::resetAnimationSet);
    }

    @Override
    protected void onActivation() {
        super.onActivation();
        // Fills the cache as soon as the aspect is active so start requests can resolve names.
        resetAnimationSet();
    }

    private void resetAnimationSet() {
        // Cleared first so that a sprite type without an animation set leaves the cache empty
        // rather than keeping the previous type's entries.
        cachedConfigurationMap.clear();

        SpriteTypeReference spriteTypeKey = getAspect(REQ_Sprite).getSpriteTypeKey();

        AnimationSet animationSet = SERVICE_AnimationManager.get().getAnimationSet(spriteTypeKey);
        if (animationSet != null) {
            cachedConfigurationMap.putAll(animationSet.animationConfigs);
        }
    }

    public AnimationConfiguration getConfiguration(String name) {
        return cachedConfigurationMap.get(name);
    }

    /**
     * Appends an entry for a known animation name and stores the resorted, capped queue, while
     * unknown names are dropped silently. The counter is bumped before the entry is built, so
     * every accepted start, even of a name already queued, gets its own id and a separate entry.
     */
    public void startAnimation(UPObjectReference triggeringObject, String name) {
        AnimationConfiguration animation = cachedConfigurationMap.get(name);
        if (animation == null) {
            return;
        }

        int newQueueId = FIELD_QueueId.get() + 1;
        FIELD_QueueId.set(newQueueId);

        PlayConfiguration playConfig = new PlayConfiguration();
        playConfig.queueId = newQueueId;
        playConfig.triggeringObject = triggeringObject;
        playConfig.animation = name;
        playConfig.category = animation.category;
        playConfig.priority = animation.priority;
        playConfig.loop = animation.loop;

        // Self-removing entries get an expiry tick: four 250 ms frames give 1000 ms, doubled to
        // 2000 ms when the animation also plays back in reverse, then converted to ticks and
        // rounded up so a partial tick counts in full.
        if (animation.removeSelfOnAnimationFinish) {
            Integer duration = findAnimationDuration(animation.animatedSpriteId);
            if (duration != null) {
                int totalDuration;
                if (animation.reverseAnimationOnComplete) {
                    totalDuration = duration * 2;
                } else {
                    totalDuration = duration;
                }

                playConfig.reverseOnAnimationComplete = animation.reverseAnimationOnComplete;
                playConfig.cleanupUniverseTick = getUniverseTick() + (int) Math.ceil(totalDuration * FrameworkSettings.ticksPerMs);
            } else {
                // A sprite type that is missing or not animated has no frame durations, so a fixed
                // 10 ticks is used instead.
                playConfig.cleanupUniverseTick = getUniverseTick() + 10;
            }

            // Lets the graphic component pass over this entry once its playback has ended, before
            // the cleanup tick removes it from the queue.
            playConfig.skipOnFinish = true;
        }

        UPList<PlayConfiguration> queue = FIELD_AnimationQueue.get();
        queue.add(playConfig);
        // The list is changed first, then updateQueue adjusts the cleanup subscription and writes
        // it back sorted and capped.
        updateQueue(queue);
    }

    /**
     * Sums frame durations in milliseconds. A type with no frames yields 0, and a missing or
     * non-animated type fails the instanceof test and yields null, which callers turn into the
     * 10-tick fallback.
     */
    private Integer findAnimationDuration(String spriteTypeKey) {
        BaseSpriteType spriteType = getSimulator().getResourceManager().getSpriteType(spriteTypeKey);
        if (spriteType instanceof AnimatedSpriteType) {
            AnimatedSpriteType animatedSpriteType = (AnimatedSpriteType) spriteType;
            int frameNumber = animatedSpriteType.getFrameNumber();
            int total = 0;
            for (int i = 0; i < frameNumber; i++) {
                AnimatedSpriteTypeFrame frame = animatedSpriteType.getFrame(i);
                total += frame.getDurationMs();
            }
            return total;
        }
        return null;
    }

    /**
     * Only names known to the current cache are stopped, so entries queued under an earlier sprite
     * type's animation set survive this call.
     */
    public void stopAnimation(String name) {
        AnimationConfiguration animation = cachedConfigurationMap.get(name);
        if (animation == null) {
            return;
        }

        stopAnimations(config -> Objects.equals(config.animation, name));
    }

    public void stopCategory(String category) {
        stopAnimations(config -> Objects.equals(config.category, category));
    }

    public void stopAnimationsFromObject(UPObjectReference ref) {
        stopAnimations(config -> Objects.equals(config.triggeringObject, ref));
    }

    /**
     * Removes each matching entry that is not itself a reverse entry, so a reverse playback
     * already under way cannot be cut short by a second stop. Only the head of the sorted queue is
     * replaced by a reverse entry, and only when its animation reverses on completion; matching
     * entries further down are simply dropped.
     */
    public void stopAnimations(ReturningCallable1Args<Boolean, PlayConfiguration> predicate) {
        List<PlayConfiguration> configsToAdd = new ArrayList<>();
        List<PlayConfiguration> configsToRemove = new ArrayList<>();

        UPList<PlayConfiguration> queue = FIELD_AnimationQueue.get();

        boolean first = true;
        for (PlayConfiguration configuration : queue) {
            boolean active = first;
            first = false;

            if (predicate.call(configuration) && !configuration.reverse) {
                configsToRemove.add(configuration);

                AnimationConfiguration animation = cachedConfigurationMap.get(configuration.animation);
                if (active) {
                    PlayConfiguration reverseConfig = generateReverseConfigIfRequired(configuration, animation);
                    if (reverseConfig != null) {
                        configsToAdd.add(reverseConfig);
                    }
                }
            }
        }

        // A reverse entry is only added together with a removal, so this returns exactly when
        // nothing matched, and the field is not written.
        if (configsToAdd.isEmpty() && configsToRemove.isEmpty()) {
            return;
        }

        // Removal waits until after the loop because the same list is being iterated above.
        queue.removeAll(configsToRemove);
        queue.addAll(configsToAdd);

        updateQueue(queue);
    }

    /**
     * Scans the field's stored entries and the list about to be written for cleanup ticks; the
     * handler is subscribed only on a change from none to some and unsubscribed only on a change
     * from some to none.
     */
    private void updateQueue(UPList<PlayConfiguration> newQueue) {
        UPList<PlayConfiguration> originalQueue = FIELD_AnimationQueue.get();

        boolean neededCleanupBefore = false;
        for (PlayConfiguration config : originalQueue) {
            if (config.cleanupUniverseTick != null) {
                neededCleanupBefore = true;
                break;
            }
        }

        boolean neededCleanupNow = false;
        for (PlayConfiguration config : newQueue) {
            if (config.cleanupUniverseTick != null) {
                neededCleanupNow = true;
                break;
            }
        }

        if (!neededCleanupBefore && neededCleanupNow) {
            subscribe(getCleanupSystemEvent(), HANDLER_RunQueueCleanup);
        } else if (neededCleanupBefore && !neededCleanupNow) {
            unsubscribe(getCleanupSystemEvent(), HANDLER_RunQueueCleanup);
        }

        setCappedQueue(newQueue);
    }

    /**
     * Sorts in place before capping. For example, with 23 entries, indices 0 to 19 are kept.
     */
    private void setCappedQueue(UPList<PlayConfiguration> newQueue) {
        // Sorting before the cut decides which entries survive: the first MAX_QUEUE_SIZE in
        // descending natural order.
        sortQueue(newQueue);
        int queueSize = newQueue.size();
        if (queueSize > MAX_QUEUE_SIZE) {
            List<PlayConfiguration> shortenedQueue = new ArrayList<>();

            for (int i = 0; i < MAX_QUEUE_SIZE; i++) {
                shortenedQueue.add(newQueue.get(i));
            }

            FIELD_AnimationQueue.set(shortenedQueue);
        } else {
            FIELD_AnimationQueue.set(newQueue);
        }
    }

    /**
     * The reverse entry lasts one playthrough rather than two, because only the backward run
     * remains; the 10-tick fallback again covers non-animated sprite types.
     */
    private PlayConfiguration generateReverseConfigIfRequired(PlayConfiguration configuration, AnimationConfiguration animation) {
        if (animation != null && animation.reverseAnimationOnComplete) {
            PlayConfiguration reverseConfig = configuration.generateReverseConfig();

            Integer duration = findAnimationDuration(animation.animatedSpriteId);
            if (duration != null) {
                reverseConfig.cleanupUniverseTick = getUniverseTick() + (int) Math.ceil(duration * FrameworkSettings.ticksPerMs);
            } else {
                reverseConfig.cleanupUniverseTick = getUniverseTick() + 10;
            }

            return reverseConfig;
        }
        return null;
    }

    /**
     * Drops entries whose cleanup tick is strictly before the current tick: an entry due at tick
     * 100 survives a run at tick 100 and goes at the first run after it.
     */
    private void runQueueCleanup() {
        List<PlayConfiguration> configsToRemove = new ArrayList<>();

        long universeTick = getUniverseTick();

        UPList<PlayConfiguration> queue = FIELD_AnimationQueue.get();

        boolean anyCleanupsLeft = false;
        for (PlayConfiguration configuration : queue) {
            if (configuration.cleanupUniverseTick != null) {
                if (configuration.cleanupUniverseTick < universeTick) {
                    configsToRemove.add(configuration);
                } else {
                    anyCleanupsLeft = true;
                }
            }
        }

        // Unsubscribes once no entry is still waiting, whether the due ones are removed now or
        // none had a tick; because the subscription is settled here, the removal below goes
        // straight to setCappedQueue rather than through updateQueue.
        if (!anyCleanupsLeft) {
            unsubscribe(getCleanupSystemEvent(), HANDLER_RunQueueCleanup);
        }
        if (configsToRemove.isEmpty()) {
            return;
        }

        queue.removeAll(configsToRemove);

        setCappedQueue(queue);
    }

    /**
     * Every subscribe and unsubscribe of the cleanup handler takes its event from here, so they
     * always refer to the same event.
     */
    private SystemEventType getCleanupSystemEvent() {
        return EVENTTYPE_SystemEvery10Ticks;
    }

    /**
     * Descending by PlayConfiguration's own ordering, so the entries ordered highest come first
     * and survive the cap.
     */
    private void sortQueue(UPList<PlayConfiguration> configs) {
        Collections.sort(configs, Collections.reverseOrder());
    }

    @Override
    protected void onClear() {
        super.onClear();
        // Drops the cached settings; until activation refills them, starts and stops by name do
        // nothing.
        cachedConfigurationMap.clear();
    }
}
