/*
 * Pairs an event type with a handler reference so the pair can serve as a sortable, hashable key.
 * Ordering compares the event type first and the handler reference only on a tie, while equality
 * and hashing use the same two fields.
 */
package com.elvovel.networking.framework.types;

public class SubscriptionReference implements Comparable<SubscriptionReference> {
    /**
     * Both fields are public and mutable; changing one while the instance sits in a hashed or
     * sorted collection breaks later lookups there.
     */
    public EventType eventType;
    public EventHandlerReference handlerReference;

    public SubscriptionReference(EventType eventType, EventHandlerReference handlerReference) {
        this.eventType = eventType;
        this.handlerReference = handlerReference;
    }

    @Override
    public int compareTo(SubscriptionReference o) {
        int comparison = eventType.compareTo(o.eventType);
        if (comparison != 0) return comparison;
        return handlerReference.compareTo(o.handlerReference);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubscriptionReference that = (SubscriptionReference) o;

        if (!eventType.equals(that.eventType)) return false;
        return handlerReference.equals(that.handlerReference);
    }

    @Override
    public int hashCode() {
        // Both fields must be non-null, because hashCode, equals and compareTo call methods on
        // them directly.
        int result = eventType.hashCode();
        result = 31 * result + handlerReference.hashCode();
        return result;
    }
}
