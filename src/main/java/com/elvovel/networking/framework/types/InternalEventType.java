package com.elvovel.networking.framework.types;

/**
 * The "Internal" event-type may be emitted by aspects.
 * (Child class of {@link EventType})
 */
public abstract class InternalEventType extends EventType {

    /**
     * Internal events are NOT readonly.
     */
    @Override
    boolean isReadonly() {
        // Always writable here, and subclasses only fix the argument count.
        return false;
    }

}
