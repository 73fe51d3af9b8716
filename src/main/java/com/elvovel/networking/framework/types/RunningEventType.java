package com.elvovel.networking.framework.types;

/***
 * A way of defining a paired set of {@link EventType} instances, as a start-event and stop-event.
 */
public interface RunningEventType {

    /**
     * The implementations here return null when they are built without a start/stop pair.
     */
    EventType getStartEventType();

    EventType getStopEventType();

}
