/*
 * Identifies a parent link by aspect reference and index, with a null third base argument.
 */
package com.elvovel.networking.framework.types;

public class ParentLinkReference<A extends UPAspect> extends LinkReference<A> {
    public ParentLinkReference(UPAspectReference<A> aspectReference, int index) {
        super(aspectReference, index, null);
    }
}
