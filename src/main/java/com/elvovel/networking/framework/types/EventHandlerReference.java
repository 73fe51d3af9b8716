/*
 * Identifies an event handler by its aspect's reference and registration index, so that it can be
 * compared, hashed and resolved again through a Simulator.
 */
package com.elvovel.networking.framework.types;

import java.util.List;

public class EventHandlerReference<E extends EventHandler> implements Comparable<EventHandlerReference> {
    public final UPAspectReference aspectReference;
    public final int index;

    public EventHandlerReference(final UPAspectReference aspectReference, final int index) {
        this.aspectReference = aspectReference;
        this.index = index;
    }

    /**
     * Copies the handler's aspect reference and index; the handler object itself is not kept.
     */
    public EventHandlerReference(E eventHandler) {
        this.aspectReference = eventHandler.aspect.getReference();
        this.index = eventHandler.index;
    }

    @Override
    public int compareTo(EventHandlerReference o) {
        // Orders by aspect reference first, then by index. For example, two references to the same
        // aspect with indexes 2 and 5 compare negative.
        int result = aspectReference.compareTo(o.aspectReference);
        if (result != 0) {
            return result;
        }
        return index - o.index;
    }

    /**
     * Finds the aspect through the simulator and reads its eventHandlers_view list at this index.
     * An index past the end returns null instead of throwing. The cast to E is unchecked, so a
     * wrong type parameter only fails where the result is used.
     */
    E getEventHandler(final Simulator simulator) {
        final List<EventHandler> eventHandlers =
                aspectReference.getAspect(simulator).eventHandlers_view;
        if (index >= eventHandlers.size()) {
            return null;
        }
        //noinspection unchecked
        return (E) eventHandlers.get(index);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EventHandlerReference<?> that = (EventHandlerReference<?>) o;
        if (index != that.index) return false;
        return aspectReference.equals(that.aspectReference);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal references get equal hashes.
        int result = aspectReference.hashCode();
        result = 31 * result + index;
        return result;
    }

    @Override
    public String toString() {
        return "EventHandlerReference{" +
                "aspectReference=" + aspectReference +
                ", index=" + index +
                '}';
    }
}
