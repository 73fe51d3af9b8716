package com.elvovel.networking.framework.types;

/**
 * Defines an event type that is marked as read-only.
 *
 * For documentation see {@link EventType}.
 */
public abstract class ReadonlyEventType extends EventType {

    /**
     * Always true, so every subclass is a read-only event type.
     */
    @Override
    boolean isReadonly() {
        return true;
    }

}
