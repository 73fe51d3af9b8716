/*
 * Link reference whose aspect reference, link index and external key all go unchanged to
 * LinkReference.
 */
package com.elvovel.networking.framework.types;

public class DirectLinkReference<A extends UPAspect> extends LinkReference<A> {
    public DirectLinkReference(final UPAspectReference<A> aspectReference, final int linkIndex, final Object externalKey) {
        super(aspectReference, linkIndex, externalKey);
    }
}
