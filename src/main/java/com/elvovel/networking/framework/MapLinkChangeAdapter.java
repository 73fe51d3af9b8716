/*
 * A no-op MapLinkChangeHandler that approves every link and unlink and ignores all pre- and
 * post-change notifications. Subclasses can override only the hooks they need.
 */
package com.elvovel.networking.framework;

import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.UPAspect;

@SuppressWarnings("unused")
public class MapLinkChangeAdapter<K,A extends UPAspect> implements MapLinkChangeHandler<K,A> {
    /**
     * Raw-typed shared instance. Because it holds no state, one object can serve any key and
     * aspect type.
     */
    public static final MapLinkChangeHandler NOOP_INSTANCE = new MapLinkChangeAdapter();

    @Override
    public boolean approveLink(K key, LinkReference<A> targetAspect) {
        // Always true, so no link or unlink is ever vetoed.
        return true;
    }

    @Override
    public boolean approveUnlink(K key, LinkReference<A> targetAspect) {
        return true;
    }

    @Override
    public void preLink(K key, LinkReference<A> targetAspect) {

    }

    @Override
    public void postLink(K key, LinkReference<A> targetAspect) {

    }

    @Override
    public void preUnlink(K key, LinkReference<A> targetAspect) {

    }

    @Override
    public void postUnlink(K key, LinkReference<A> targetAspect) {

    }
}
