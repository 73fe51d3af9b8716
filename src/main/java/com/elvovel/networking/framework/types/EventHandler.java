/*
 * Base for handlers of 0 to 3 arguments. Each handler knows its aspect and index, and builds its
 * EventHandlerReference once, on demand.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable;

/**
 * An event handler bound to an aspect, identified by the index it was registered under.
 */
public abstract class EventHandler implements Callable {
    final UPAspect aspect;
    final int index;
    private EventHandlerReference reference;

    public EventHandler(UPAspect aspect) {
        this.aspect = aspect;
        // The index is whatever the aspect's register call returns for this handler.
        index = aspect.register(this);
    }

    /**
     * This form does not call register, so the caller supplies an index that is already valid for
     * the aspect.
     */
    public EventHandler(UPAspect aspect, int index) {
        this.aspect = aspect;
        this.index = index;
    }

    public void clearReference() {
        // Drops the cached reference, so the next getReference call builds a fresh one.
        reference = null;
    }

    protected EventHandlerReference getReference() {
        // Lazily creates the reference and reuses it on later calls until clearReference runs.
        if (reference == null)
            reference = new EventHandlerReference<>(this);

        return reference;
    }

    @Override
    public String toString() {
        return "EventHandler{" +
                "aspect=" + aspect +
                ", index=" + index +
                '}';
    }

    public abstract int getNumArgs();
}
