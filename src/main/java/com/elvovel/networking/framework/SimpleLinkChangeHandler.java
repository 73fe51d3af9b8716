/*
 * Callbacks for a single aspect link. Approval checks return whether a link or unlink may go
 * ahead, and pre and post hooks run around each change. There is no key, unlike
 * MapLinkChangeHandler.
 */
package com.elvovel.networking.framework;

import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.UPAspect;

public interface SimpleLinkChangeHandler<A extends UPAspect> {
    boolean approveLink(LinkReference<A> targetAspect);
    boolean approveUnlink(LinkReference<A> targetAspect);
    void preLink(LinkReference<A> targetAspect);
    void postLink(LinkReference<A> targetAspect);
    void preUnlink(LinkReference<A> targetAspect);
    void postUnlink(LinkReference<A> targetAspect);
}
