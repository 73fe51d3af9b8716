/*
 * Callbacks for changes to a keyed collection of aspect links. There are two approval checks that
 * return whether a link or unlink may proceed, plus pre and post hooks around each change, each
 * receiving the key and the target link.
 */
package com.elvovel.networking.framework;

import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.UPAspect;

public interface MapLinkChangeHandler<K,A extends UPAspect> {
    boolean approveLink(K key, LinkReference<A> targetAspect);
    boolean approveUnlink(K key, LinkReference<A> targetAspect);
    void preLink(K key, LinkReference<A> targetAspect);
    void postLink(K key, LinkReference<A> targetAspect);
    void preUnlink(K key, LinkReference<A> targetAspect);
    void postUnlink(K key, LinkReference<A> targetAspect);
}
