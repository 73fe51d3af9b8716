/*
 * A no-op SimpleLinkChangeHandler that approves every link and unlink and does nothing before or
 * after a change. Extend it and override only the hooks you need.
 */
package com.elvovel.networking.framework;

import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.UPAspect;

@SuppressWarnings("unused")
public class SimpleLinkChangeAdapter<A extends UPAspect> implements SimpleLinkChangeHandler<A> {
    /**
     * Stateless and raw-typed, so one shared instance can serve any aspect type.
     */
    public static final SimpleLinkChangeHandler NOOP_INSTANCE = new SimpleLinkChangeAdapter();

    @Override
    public boolean approveLink(LinkReference<A> targetAspect) {
        return true;
    }

    @Override
    public boolean approveUnlink(LinkReference<A> targetAspect) {
        return true;
    }

    @Override
    public void preLink(LinkReference<A> targetAspect) {

    }

    @Override
    public void postLink(LinkReference<A> targetAspect) {

    }

    @Override
    public void preUnlink(LinkReference<A> targetAspect) {

    }

    @Override
    public void postUnlink(LinkReference<A> targetAspect) {

    }
}
