/*
 * Delegates findRedirect to a supplied callable that maps an event type to the Link it should be
 * redirected to. Whatever the callable returns, including null, is returned unchanged.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.ReturningCallable1Args;

/**
 * Utility-class for simple registration of event redirections.
 */
public class SimpleEventRedirect extends EventRedirect {

    private final ReturningCallable1Args<Link, EventType> callable;

    public <A extends UPAspect> SimpleEventRedirect(A aspect, ReturningCallable1Args<Link, EventType> callable) {
        super(aspect);
        this.callable = callable;
    }

    @Override
    public Link findRedirect(EventType eventType) {
        return callable.call(eventType);
    }
}
