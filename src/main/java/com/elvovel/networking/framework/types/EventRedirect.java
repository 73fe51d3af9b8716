/*
 * Registers itself with an aspect and, for a given event type, finds a Link to redirect to.
 */
package com.elvovel.networking.framework.types;

public abstract class EventRedirect {
    private final UPAspect aspect;
    private final int index;

    public <A extends UPAspect> EventRedirect(A aspect) {
        this.aspect = aspect;
        // The index is whatever the aspect's register call returns for this redirect.
        index = aspect.register(this);
    }

    public abstract Link findRedirect(EventType eventType);

}
