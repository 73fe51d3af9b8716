/*
 * Tracks the running events of one UPObject in a tick-indexed sorted-set store, so that the state
 * can be reverted, cleared, serialized and parsed per tick. startRunningEvent adds an entry for
 * the current tick, fires the type's optional start event inside the object's context, records the
 * change and notifies the simulator. stopRunningEvent removes the first matching entry and fires
 * the optional stop event with the arguments stored at start. processEvents fires each entry for a
 * tick under that entry's source and permissions, and drops those that cancel or throw
 * UserErrorException once their stop event has fired. The serialized variants wrap start and stop
 * in an enterSource/leaveSource pair so the context carries the given tick, source and
 * permissions.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.UserErrorException;

import java.util.ArrayList;
import java.util.List;

public class RunningEvents {

    private static final Logger log = Logger.getLogger(RunningEvents.class);

    private final UPObject object;
    private final Simulator simulator;
    /**
     * Created starting at the simulator's tick floor; clear resets it back to that floor.
     */
    private final SortedSetValueStore<RunningEvent> events;

    public RunningEvents(UPObject object) {
        this.object = object;
        this.simulator = object.simulator;
        this.events = simulator.getValueStoreFactory().createSortedSetValueStore(simulator.getTickFloor(), RunningEvent.class);
    }

    public <R extends NetworkEventType & RunningEventType> void startSerializedRunningEvent(int tick,
            PermissionKeySet permissionKeySet, UPObject source, R eventType, SerializedDataList arguments)
    {
        // Entering the source first is what makes startRunningEvent read this tick, source and
        // permission set from the context; the finally keeps enter and leave balanced even when
        // deserialization or a handler throws.
        simulator.getContext().enterSource(source, object, tick, false, permissionKeySet);
        try {
            //noinspection unchecked
            startRunningEvent(eventType, arguments.deserializeData(eventType.argClasses));
        } finally {
            simulator.getContext().leaveSource();
        }
    }

    public <R extends EventType & RunningEventType> void stopSerializedRunningEvent(int tick,
            PermissionKeySet permissionKeySet, UPObject source, R eventType)
    {
        simulator.getContext().enterSource(source, object, tick, false, permissionKeySet);
        try {
            stopRunningEvent(eventType);
        } finally {
            simulator.getContext().leaveSource();
        }
    }

    public <R extends EventType & RunningEventType> void startRunningEvent(final R eventType, final Object... arguments) {
        final Context context = simulator.getContext();
        // Source and permissions are taken from the context rather than passed in: the source
        // object comes from the source context, the permission keys from the current context data.
        final ContextData sourceContext = context.getSourceContext();
        final UPObjectReference sourceReference = sourceContext.object.getReference();
        ContextData currentContext = context.getCurrentContextData();
        final int tick = context.getTick();
        RunningEvent event = new RunningEvent(sourceReference, object.getReference(),
                currentContext.getPermissionKeySet(), eventType, arguments);
        // Stored under the current tick before the start event fires, so a start handler calling
        // isEventRunning already sees the event as running.
        events.addOrReplace(tick, event);

        if (eventType.getStartEventType() != null) {
            // try-with-resources closes the entered object context once the start event has fired.
            try (UPObject obj = context.enter(object)) {
                simulator.getEventManager().fireEvent(obj, eventType.getStartEventType(), arguments);
            }
        }

        simulator.getChangeRecorder().onRunningEventUpdated(object.getReference(), eventType);

        simulator.notifyObjectWithRunningEvents(object);
    }

    private <R extends EventType & RunningEventType> ReturningCallable1Args<Boolean, RunningEvent> getSameEventCheck(
            final R eventType) {
        // The returned predicate reads tmpEventType when it runs, so it matches the type given
        // here only until the next call overwrites the field; findAndRemoveFirst uses it at once.
        tmpEventType = eventType;
        return sameEventCheck;
    }

    private EventType tmpEventType;
    private final ReturningCallable1Args<Boolean, RunningEvent> sameEventCheck
            = event -> isSameEvent(tmpEventType, event);

    public <R extends EventType & RunningEventType> void stopRunningEvent(R eventType) {
        final int tick = simulator.getContext().getTick();
        // Arguments are not compared: the first entry with this target and type is removed,
        // whatever arguments it was started with.
        RunningEvent runningEvent = events.findAndRemoveFirst(tick, getSameEventCheck(eventType));

        // When nothing matched, no stop event fires and no change is recorded, so stopping an
        // event that is not running has no effect.
        if (runningEvent == null) return;

        if (eventType.getStopEventType() != null) {
            // The stop event receives the arguments stored at start, since this method takes none.
            try (UPObject obj = simulator.getContext().enter(object)) {
                //noinspection unchecked
                simulator.getEventManager().fireEvent(obj, eventType.getStopEventType(), runningEvent.arguments);
            }
        }

        simulator.getChangeRecorder().onRunningEventUpdated(object.getReference(), eventType);
    }

    public void stopAllRunningEvents() {
        final int tick = simulator.getContext().getTick();

        // Types are copied out first because each stopRunningEvent call removes from the same
        // per-tick set that would otherwise be iterated.
        List<EventType> eventsToRemove = new ArrayList<>();

        Iterable<RunningEvent> runningEvents = events.get(tick);
        if (runningEvents == null) {
            return;
        }

        for (RunningEvent runningEvent : runningEvents) {
            eventsToRemove.add(runningEvent.eventType);
        }

        // One stop per copied entry; with two entries of the same type, each call removes the
        // first remaining match, so both are removed.
        for (EventType type : eventsToRemove) {
            //noinspection unchecked
            stopRunningEvent((EventType & RunningEventType) type);
        }
    }

    public void processEvents(int tick) {
        List<RunningEvent> runningEventsToRemove = null;

        // Entries are not removed inside this loop; cancelled ones are collected and removed once
        // iteration has finished.
        for (RunningEvent event : events.get(tick)) {

            UPObject source = null;
            if (event.source != null) {
                source = event.source.getObject(simulator, false);
            }

            // Falls back to the object itself when the entry has no source reference or the
            // reference no longer resolves.
            if (source == null) {
                source = object;
            }

            // A null stored permission set is replaced with PermissionKeySet.EMPTY before entering
            // the source.
            PermissionKeySet permissionKeySet = Dev.withDefault(event.permissionKeySet, PermissionKeySet.EMPTY);

            simulator.getContext().enterSource(source, object, tick, false, permissionKeySet);
            try {
                boolean cancel;
                try {
                    //noinspection unchecked
                    cancel = simulator.getEventManager().fireRunningEvent(object, event.eventType, event.arguments);
                } catch (UserErrorException ex) {
                    log.warn("UserErrorException while firing running event " + event, ex);
                    // Treat a failure as a cancellation so the stop-event still fires.
                    cancel = true;
                }

                // cancel comes from fireRunningEvent, or is forced to true by a
                // UserErrorException; either way the entry ends this tick.
                if (cancel) {
                    if  (((RunningEventType) event.eventType).getStopEventType() != null) {
                        try {
                            //noinspection unchecked
                            simulator.getEventManager().fireEvent(object, ((RunningEventType) event.eventType).getStopEventType(),
                                    event.arguments);
                        } catch (UserErrorException ex) {
                            log.warn("UserErrorException while calling stop-event of running event " + event, ex);
                            // A failing stop-event is only logged.
                        }
                    }

                    if (runningEventsToRemove == null) runningEventsToRemove = new ArrayList<>();
                    runningEventsToRemove.add(event);
                }
            } finally {
                // Runs for each entry, keeping the context balanced even when an exception other
                // than UserErrorException escapes.
                simulator.getContext().leaveSource();
            }
        }

        if (runningEventsToRemove != null) {
            for (RunningEvent runningEvent : runningEventsToRemove) {
                events.remove(tick, runningEvent);
            }
        }
    }

    public void restoreTo(int tick) {
        // revertTo is called with tick - 1; for restoreTo(10) the store is reverted to tick 9.
        events.revertTo(tick - 1);
    }

    public void clear() {
        events.reset(simulator.getTickFloor(), true);
    }

    public boolean isEventRunning(EventType eventType) {
        int tick = simulator.getContext().getTick();
        // Uses its own lambda rather than sameEventCheck, so tmpEventType is left untouched.
        boolean running = events.findFirst(tick, event -> isSameEvent(eventType, event)) != null;
        if (running) {
            log.warn("Recognized running-event " + eventType + " for target " + object + " at tick " + tick);
        }
        return running;
    }

    protected boolean isSameEvent(EventType eventType, RunningEvent event) {
        // Event types are compared by identity, and the target must equal this object's reference.
        return object.getReference().equals(event.target) && eventType == event.eventType;
    }

    public SerializedDataList serialize(int startTick, long tickDiff) {
        return simulator.getValueStoreFactory().serialize(events, startTick, tickDiff);
    }

    public void deserialize(SerializedDataList data) {
        deserialize(data, 0);
    }

    public void deserialize(SerializedDataList data, long tickDiff) {
        boolean parsedSomething = simulator.getValueStoreFactory().parse(events, data, tickDiff);
        // The simulator is only notified when the parse reported that it read something.
        if (parsedSomething) {
            simulator.notifyObjectWithRunningEvents(object);
        }
    }

    public void updateIndexFloor(int newFloor) {
        events.updateIndexFloor(newFloor);
    }

    public boolean isEmpty() {
        return events.isEmpty();
    }
}
