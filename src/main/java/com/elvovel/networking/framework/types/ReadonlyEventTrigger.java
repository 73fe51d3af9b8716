package com.elvovel.networking.framework.types;

/**
 * An event trigger that is constructed with a {@link ReadonlyEventType}.
 *
 * For documentation see {@link EventTrigger}.
 */
public abstract class ReadonlyEventTrigger extends EventTrigger {

    /**
     * Set once at construction and returned by getEventType.
     */
    protected final EventType eventType;

    /**
     * Takes only a ReadonlyEventType, so every trigger built on this class has an event type whose
     * isReadonly is true.
     */
    public ReadonlyEventTrigger(Simulator simulator, UPObjectReference target, ReadonlyEventType eventType) {
        super(simulator, target);
        this.eventType = eventType;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

}
