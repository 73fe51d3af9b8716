/*
 * Dispatches game events to the handlers subscribed on a target object, working inside the
 * simulator's shared context. Entry points that carry a source (serialized network events and
 * server events) enter a source context and leave it in a finally block, while fireEvent and
 * fireRunningEvent expect a context to be entered already. All of them funnel into doFireEvent. It
 * enters the target, defers delayed event types, calls the subscribed handlers, runs
 * client-managed handlers read-only on the client, and then forwards the event along the target's
 * redirect links. Handler references that cannot be resolved or that reject the arguments are
 * collected and unsubscribed after the loop. System events take a separate path that enters a
 * source context for each handler and keeps one handler's failure from stopping the rest.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.profiler.ProfilerAutoCloseable;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.shared.Callables;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.UserErrorException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"rawtypes", "unchecked"})
public class EventManager {

    private final Logger logger = Logger.getLogger(getClass());

    // Provides the shared context, the profiler, the change recorder and the delayed-event queue
    // used by every method here.
    protected final Simulator simulator;

    public EventManager(Simulator simulator) {
        this.simulator = simulator;
    }

    public void fireSerializedEvent(Integer tick, PermissionKeySet permissionKeySet, UPObject source, UPObject target, NetworkEventType eventType, SerializedDataList arguments) {
        // The source object is passed both as the source and as the object, with the read-only
        // flag false and the sender's permission keys. This context must be entered before
        // doFireEvent, whose context check would otherwise fail.
        simulator.getContext().enterSource(source, source, tick, false, permissionKeySet);
        try {
            // Arguments are deserialized into the event type's declared argument classes inside
            // the try, so leaveSource still runs if deserialization throws.
            doFireEvent(target, false, eventType, arguments.deserializeData(eventType.argClasses));
        } finally {
            simulator.getContext().leaveSource();
        }
    }

    public void fireServerEvent(Integer tick, PermissionKeySet permissionKeySet, UPObject source, UPObject target, ServerEventType eventType, Object[] arguments) {
        simulator.getContext().enterSource(source, source, tick, false, permissionKeySet);
        try {
            doFireEvent(target, false, eventType, arguments);
        } finally {
            simulator.getContext().leaveSource();
        }
    }

    // Requires a context the caller has already entered. Any cancellation requested by handlers is
    // discarded here.
    public void fireEvent(UPObject target, EventType eventType, Object... arguments) {
        doFireEvent(target, false, eventType, arguments);
    }

    // Returns true only when some handler set the cancel flag in its context data while this
    // running event was being fired.
    public boolean fireRunningEvent(UPObject target, EventType eventType, Object... arguments) {
        return doFireEvent(target, true, eventType, arguments);
    }

    // Only delegates to the target's runningEvents. No handler is called here.
    public <R extends EventType & RunningEventType> void startRunningEvent(UPObject target, R eventType, Object[] arguments) {
        target.runningEvents.startRunningEvent(eventType, arguments);
    }

    public <R extends EventType & RunningEventType> void stopRunningEvent(UPObject target, R eventType) {
        target.runningEvents.stopRunningEvent(eventType);
    }

    public void stopAllRunningEvents(UPObject target) {
        target.runningEvents.stopAllRunningEvents();
    }

    // Returns false on every early exit: target not simulating, event deferred, handler failure,
    // or object not found. On a normal completion it returns runningEvent && cancelRunningEvent.
    boolean doFireEvent(UPObject target, boolean runningEvent, EventType eventType, Object... arguments) {
        Context context = simulator.getContext();
        // Precondition: a context must already be active, for example the source context entered
        // by fireSerializedEvent or fireServerEvent.
        Dev.check(context.isInContext(), "Context has not been entered!");

        // SPAWN-DEBUG: diagnostic logging for suit spawns
        boolean isSpawnDebug = target.getUid() != null && target.getUid().contains("suit-") 
                && eventType.toString().contains("ConnectCharacter");
        if (isSpawnDebug) {
            logger.info("[SPAWN-DEBUG] doFireEvent START for target=" + target.getUid() + ", eventType=" + eventType);
        }

        // Both resources close in reverse order on every return and throw, so the target context
        // is left even when a handler error ends the method early.
        try (ProfilerAutoCloseable __ = simulator.profiler().start("Fire event");
             UPObject targetCtx = context.enter(target, eventType.isReadonly())) {

            boolean isSimulating = targetCtx.isSimulating();
            if (isSpawnDebug) {
                logger.info("[SPAWN-DEBUG] doFireEvent: isSimulating=" + isSimulating + ", targetCtx.uid=" + targetCtx.getUid());
            }

            // A target that is not simulating ignores the event entirely. No handlers,
            // client-managed subscriptions or redirects run.
            if (!isSimulating) {
                if (isSpawnDebug) {
                    logger.info("[SPAWN-DEBUG] doFireEvent: returning early because not simulating");
                }
                return false;
            }

            final int targetTick = targetCtx.getCurrentTick();

            if (eventType instanceof DelayedInternalEventType) {
                DelayedInternalEventType delayedEventType = (DelayedInternalEventType) eventType;
                // A false result means the event was queued for a later delayed pass or dropped.
                // Either way nothing fires on this call.
                if (!handleDelayedEvent(targetCtx, delayedEventType))
                    return false;
            }

            boolean cancelRunningEvent = false;

            // Subscribers are looked up for the target's own current tick. The same tick is used
            // later when unsubscribing bad references, so removals hit the same bucket.
            final Set<EventHandlerReference<?>> subscribers = targetCtx.eventSubscriptions.getSubscribers(targetTick, eventType);
            if (isSpawnDebug) {
                logger.info("[SPAWN-DEBUG] doFireEvent: subscribers=" + (subscribers == null ? "null" : subscribers.size()) + " at tick=" + targetTick + ", eventType hashCode=" + System.identityHashCode(eventType));
            }
            if (subscribers != null) {
                // Allocated lazily and applied only after the loop, so the subscriber set is never
                // modified while it is being iterated.
                List<EventHandlerReference<?>> subscriptionsToRemove = null;

                try (ProfilerAutoCloseable ___ = simulator.profiler().start("Call event-handlers")) {
                    for (EventHandlerReference<?> functionReference : subscribers) {

                        final EventHandler eventHandler;
                        try {
                            eventHandler = functionReference.getEventHandler(simulator);
                        } catch (IndexOutOfBoundsException | ClassCastException e) {
                            logger.warn("Bad event-handler for eventType=" + eventType + ", ref=" + functionReference);
                            if (subscriptionsToRemove == null) subscriptionsToRemove = new ArrayList<>();
                            subscriptionsToRemove.add(functionReference);
                            continue;
                        } catch (Throwable t) {
                            logger.error("Bad event-handler for eventType=" + eventType + ", ref=" + functionReference, t);
                            if (subscriptionsToRemove == null) subscriptionsToRemove = new ArrayList<>();
                            subscriptionsToRemove.add(functionReference);
                            continue;
                        }

                        if (eventHandler == null) {
                            logger.warn("Null event-handler for eventType=" + eventType + ", ref=" + functionReference);
                            if (subscriptionsToRemove == null) subscriptionsToRemove = new ArrayList<>();
                            subscriptionsToRemove.add(functionReference);
                            continue;
                        }

                        try {
                            if (isSpawnDebug) {
                                logger.info("[SPAWN-DEBUG] doFireEvent: calling handler " + eventHandler.getClass().getSimpleName() + " with args=" + Arrays.toString(arguments));
                            }
                            callEventHandler(eventHandler, arguments);
                            if (isSpawnDebug) {
                                logger.info("[SPAWN-DEBUG] doFireEvent: handler completed successfully");
                            }
                        } catch (Callables.WrongArgumentsException e) {
                            logger.error("Event handler " + functionReference + " is not compatible with type " + eventType, e);
                            if (subscriptionsToRemove == null) subscriptionsToRemove = new ArrayList<>();
                            subscriptionsToRemove.add(functionReference);
                            continue;
                        } catch (UserErrorException e) {
                            throw e;
                        } catch (Throwable t) {
                            logger.error("Error while processing event " + eventType + " on " + target.getUid() + " - marking", t);
                            cleanupBadSubscriptions(targetCtx, targetTick, eventType, subscriptionsToRemove);
                            targetCtx.processThrowable(t);
                            return false;
                        }

                        // The flag is ORed across handlers. If the first of three handlers sets
                        // cancel and the others do not, the result is still cancelled.
                        cancelRunningEvent |= context.getContextData(targetCtx).cancelRunningEvent;
                    }
                }
                cleanupBadSubscriptions(targetCtx, targetTick, eventType, subscriptionsToRemove);
            }

            // Client-managed handlers run after the normal subscribers and only on the client.
            if (UPUtils.isClient()) {
                // Client-managed subscriptions: the handlers must not modify the game state (read only)
                ClientManagedEventSubscriptionsImpl clientSubscriptions = (ClientManagedEventSubscriptionsImpl) targetCtx.clientManagedEventSubscriptions;
                Set<ClientManagedEventSubscriptionImpl> eventSubscriptions = clientSubscriptions.subscriptions.get(eventType);

                if (eventSubscriptions != null && !eventSubscriptions.isEmpty()) {
                    // If the current context is already read-only, no extra enter is needed.
                    // Otherwise a nested read-only context on the same target is opened just for
                    // these calls.
                    if (context.isReadOnly()) {
                        callEventHandlers(eventSubscriptions, arguments);
                    } else {
                        // Enter the target in read-only mode while the client-managed handlers run
                        try (UPObject callbackContext = context.enter(target, true)) {
                            callEventHandlers(eventSubscriptions, arguments);
                        }
                    }
                }
            }

            try (ProfilerAutoCloseable ____ = simulator.profiler().start("Handle redirects")) {
                // Redirects run last, after every local handler has completed without a fatal
                // error.
                handleEventRedirect(targetCtx, eventType, arguments);
            }

            return runningEvent && cancelRunningEvent;
        } catch (ObjectNotFoundException e) {
            logger.warn("[SPAWN-DEBUG] ObjectNotFoundException in fireEvent for eventType=" + eventType + ", target=" + target.getUid() + ": " + e.getMessage());
            return false;
        }
    }

    // Accepts null, meaning nothing to remove. The change recorder is told only about references
    // that unsubscribe actually removed, so duplicates or references already gone produce no
    // record.
    private void cleanupBadSubscriptions(UPObject targetCtx, int tick, EventType eventType, Collection<EventHandlerReference<?>> subscriptionsToRemove) {
        if (subscriptionsToRemove != null) {
            for (EventHandlerReference<?> handlerRef : subscriptionsToRemove) {
                boolean removed = targetCtx.eventSubscriptions.unsubscribe(tick, eventType, handlerRef);
                if (removed) {
                    simulator.getChangeRecorder().onSubscriptionRemoved(tick, eventType, handlerRef);
                }
            }
        }
    }

    // A signature mismatch is only logged. Unlike server-side subscribers, the subscription stays,
    // and other exceptions propagate to doFireEvent.
    private void callEventHandlers(Set<ClientManagedEventSubscriptionImpl> eventSubscriptions, Object[] arguments) {

        for (ClientManagedEventSubscriptionImpl subscription : eventSubscriptions) {

            try {
                callEventHandler(subscription.eventHandler, arguments);
            } catch (Callables.WrongArgumentsException ex) {
                logger.error("EventSubscription " + subscription + " is not compatible with it's type", ex);
            }

        }

    }

    private void callEventHandler(Callable eventHandler, Object[] arguments) {
        Callables.call(eventHandler, arguments);
    }

    // Returns true when the event may fire now. Example: with a firing level of 2, a type with
    // delayLevel 1 or 2 runs immediately, while delayLevel 3 is queued. With no level being fired,
    // every delayed type is queued.
    private boolean handleDelayedEvent(UPObject target, DelayedInternalEventType delayedEventType) {
        if (simulator.getFiringDelayedLevel() != null &&
                delayedEventType.delayLevel <= simulator.getFiringDelayedLevel())
            return true;

        UPObject source = simulator.getContext().getSourceContext().object;
        // Without a source object there is nothing to record the delayed event against, so it is
        // dropped.
        if (source == null)
            return false;

        // The event is stored by reference rather than by object and fires later when the
        // simulator processes its delayed level. No arguments are stored with it.
        simulator.addDelayedEvent(source.getReference(), target.getReference(), delayedEventType);

        return false;
    }

    // The event is re-fired with runningEvent false on each live linked object. Its return value
    // is ignored, so cancellations requested by redirected handlers do not reach the original
    // caller.
    protected void handleEventRedirect(UPObject target, EventType eventType, Object... args) {
        ArrayList<EventRedirect> eventRedirects = target.getEventRedirects();
        // Index-based loop over the target's redirect list. The first redirect whose findRedirect
        // returns a link for this event type decides the targets of that redirect.
        for (int i = 0; i < eventRedirects.size(); i++) {
            EventRedirect redirect = eventRedirects.get(i);

            Link link = redirect.findRedirect(eventType);

            if (link == null)
                continue;

            if (link instanceof MultiLink) {

                List<? extends LinkReference<? extends UPAspect>> linkTargets = ((MultiLink) link).getTargets();

                if (linkTargets != null) {

                    for (LinkReference linkReference : linkTargets) {

                        // Objects are looked up with the second argument false. A null result
                        // means the linked object is absent and it is skipped silently.
                        UPObject targetLinked = linkReference.aspectReference.getObjectReference().getObject(simulator, false);
                        if (targetLinked == null)
                            continue;

                        try (UPObject ctx = simulator.getContext().enter(targetLinked)) {
                            // Destroyed objects and objects marked for destruction are skipped.
                            // The continue moves on to the next linked target, and the
                            // try-with-resources still leaves the context.
                            if (ctx.isDestroyed() || ctx.isMarkedForDestruction())
                                continue;
                            doFireEvent(ctx, false, eventType, args);
                        }
                    }

                }
            } else if (link instanceof MapLink) {

                Map<?, ? extends LinkReference<? extends UPAspect>> linkTargets = ((MapLink) link).getTargets();

                if (linkTargets != null) {
                    for (LinkReference<? extends UPAspect> linkReference : linkTargets.values()) {
                        UPObject targetLinked = linkReference.aspectReference.getObjectReference().getObject(simulator, false);

                        if (targetLinked == null)
                            continue;

                        try (UPObject ctx = simulator.getContext().enter(targetLinked)) {
                            if (ctx.isDestroyed() || ctx.isMarkedForDestruction())
                                continue;
                            doFireEvent(ctx, false, eventType, args);
                        }
                    }
                }
            } else if (link instanceof SingleLink) {
                LinkReference linkReference = ((SingleLink) link).getTarget();

                if (linkReference != null) {
                    UPObject targetLinked = linkReference.aspectReference.getObjectReference().getObject(simulator, false);
                    if (targetLinked != null) {


                        try (UPObject ctx = simulator.getContext().enter(targetLinked)) {
                            // Here the continue moves on to the next redirect, since a single link
                            // has only one target.
                            if (ctx.isDestroyed() || ctx.isMarkedForDestruction())
                                continue;
                            doFireEvent(ctx, false, eventType, args);
                        }
                    }
                }
            } else {
                // Only the three link kinds above are supported. Any other kind aborts the
                // dispatch with an exception.
                throw new RuntimeException("Invalid link class: " + link.getClass().getCanonicalName());
            }
        }
    }

    // Unlike doFireEvent, no context needs to be entered beforehand. Each handler gets its own
    // source context for its aspect's object at the given tick, and one handler's failure does not
    // stop the others.
    public void fireSystemEvent(UPObject object, int tick, SystemEventType eventType) {
        final Iterable<EventHandlerReference<?>> set = object.eventSubscriptions.getSubscribers(tick, eventType);
        if (set == null)
            return;

        List<EventHandlerReference<?>> refsToRemove = null;

        for (EventHandlerReference<?> rawReference : set) {
            EventHandlerReference<EventHandler0Args> functionReference = (EventHandlerReference<EventHandler0Args>) rawReference;

            UPAspect aspect = functionReference.aspectReference.getAspect(simulator, false);

            // Subscriptions whose aspect is gone or destroyed are marked for removal and not
            // called.
            if (aspect == null || aspect.isDestroyed()) {
                if (refsToRemove == null)
                    refsToRemove = new ArrayList<>();
                refsToRemove.add(functionReference);
                continue;
            }

            try (ProfilerAutoCloseable __ = simulator.profiler().start("System-events for " + aspect.getCode())) {
                final EventHandler0Args eventHandler;
                try {
                    eventHandler = functionReference.getEventHandler(simulator);
                } catch (IndexOutOfBoundsException | ClassCastException e) {
                    logger.warn("Bad event-handler for eventType=" + eventType + ", ref=" + functionReference);
                    if (refsToRemove == null)
                        refsToRemove = new ArrayList<>();
                    refsToRemove.add(functionReference);
                    continue;
                } catch (Throwable t) {
                    logger.error("Bad event-handler for eventType=" + eventType + ", ref=" + functionReference, t);
                    if (refsToRemove == null)
                        refsToRemove = new ArrayList<>();
                    refsToRemove.add(functionReference);
                    continue;
                }


                // The handler runs with the aspect's object as its source, in read-write mode. The
                // handler is skipped when the aspect is not simulating.
                simulator.getContext().enterSource(aspect.object, aspect.object, tick, false);
                try {
                    if (aspect.isSimulating())
                        eventHandler.call();
                } catch (ObjectNotFoundException e) {
                    logger.warn("[SPAWN-DEBUG] ObjectNotFoundException in fireSystemEvent for eventType=" + eventType + ", aspect=" + aspect.getUid() + ": " + e.getMessage());
                } catch (Throwable t) {
                    // The error is handed to the aspect's object and the loop continues with the
                    // next subscriber.
                    logger.error("Error while processing event " + eventType + " on " + aspect.getUid() + " - marking", t);
                    aspect.object.processThrowable(t);
                } finally {
                    simulator.getContext().leaveSource();
                }
            }
        }

        // Removals are applied after iteration, at the same tick used for the lookup.
        cleanupBadSubscriptions(object, tick, eventType, refsToRemove);
    }

    // Client-managed system handlers are read from the simulator-wide subscriptions rather than
    // from a single object.
    public void fireClientManagedSystemEvent(int tick, SystemEventType eventType) {
        ClientManagedEventSubscriptionsImpl cmSubscriptions = (ClientManagedEventSubscriptionsImpl) simulator.getClientManagedSystemEventSubscriptions();
        Set<ClientManagedEventSubscriptionImpl> subscriptionSet = cmSubscriptions.subscriptions.get(eventType);
        if (subscriptionSet == null) return;
        // Subscriptions may be removed while iterating, so iterate over a copy
        subscriptionSet = new LinkedHashSet<>(subscriptionSet);

        for (ClientManagedEventSubscriptionImpl subscription : subscriptionSet) {
            UPAspect aspect = subscription.aspectReference.getAspect(simulator, false);

            // Unsubscribing modifies the live set, which is why the loop walks the copy made
            // above.
            if (aspect == null || aspect.isDestroyed()) {
                // The aspect instance no longer exists in the game world, so we're unsubscribing the client-author's handler
                simulator.getClientManagedSystemEventSubscriptions().unsubscribe(subscription);
                continue;
            }

            Callable0Args eventHandler = (Callable0Args) subscription.eventHandler;

            {
                simulator.getContext().enterSource(aspect.object, aspect.object, tick, true); // Notice the last 'true' parameter, as we're telling the context we're entering a read-only mode
                try {
                    if (aspect.isSimulating())
                        eventHandler.call();
                } catch (ObjectNotFoundException e) {
                    logger.warn("[SPAWN-DEBUG] ObjectNotFoundException in fireClientManagedSystemEvent for eventType=" + eventType + ", aspect=" + aspect.getUid() + ": " + e.getMessage());
                } catch (Throwable t) {
                    // Exceptions are only logged. The object's throwable processing is not invoked
                    // for client-managed handlers, and the subscription stays.
                    logger.error("Exception while processing client-managed system event " + eventType + " on " + aspect.getUid(), t);
                } finally {
                    simulator.getContext().leaveSource();
                }
            }
        }

    }

}
