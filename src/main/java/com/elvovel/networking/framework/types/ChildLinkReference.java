/*
 * Marks a link reference as a child link, passing the aspect reference, index and key unchanged to
 * LinkReference.
 */
package com.elvovel.networking.framework.types;

public class ChildLinkReference<A extends UPAspect> extends LinkReference<A> {

    public ChildLinkReference(UPAspectReference<A> aspectReference, int index, Object key) {
        super(aspectReference, index, key);
    }

}
