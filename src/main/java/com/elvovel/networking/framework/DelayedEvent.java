/*
 * Value object naming an event type sent from a source reference to a target, with equals and
 * hashCode so it can act as a hash key.
 */
package com.elvovel.networking.framework;

import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Objects;

public class DelayedEvent {
    public UPObjectReference source;
    public UPObjectReference target;
    public EventType eventType;

    public DelayedEvent(UPObjectReference source, UPObjectReference target, EventType eventType) {
        this.source = source;
        this.target = target;
        this.eventType = eventType;
    }

    /**
     * Equal when event type, source and target all match; source may be null on either side, but
     * eventType and target are dereferenced directly, so they must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DelayedEvent event = (DelayedEvent) o;

        if (!eventType.equals(event.eventType)) return false;
        if (!Objects.equals(source, event.source)) return false;
        return target.equals(event.target);
    }

    /**
     * Combines the same three fields equals compares, with a null source hashing to 0, so equal
     * events hash alike.
     */
    @Override
    public int hashCode() {
        int result = eventType.hashCode();
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + target.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DelayedEvent{" +
               "eventType=" + eventType +
               ", source=" + source +
               ", target=" + target +
               '}';
    }
}
