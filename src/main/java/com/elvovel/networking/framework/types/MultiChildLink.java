/*
 * A child-side link that can hold many parent links, kept as ParentLinkReference entries in the
 * list that MultiLink stores. Each overload accepts either a reference or a ParentLink, whose
 * reference it takes. The reference then goes to connectInternal, disconnectInternal or the
 * inherited canConnect and canDisconnect checks after an unchecked cast to ParentLinkReference<O>.
 * Its own reference is a ChildLinkReference built from the aspect's reference and index.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.networking.framework.SimpleLinkChangeHandler;

public final class MultiChildLink<A extends UPAspect, O extends UPAspect> extends MultiLink<A, O, ParentLinkReference<O>> implements
        ChildLink<A, O> {
    private static final Logger logger = Logger.getLogger(MultiChildLink.class);

    @Override
    protected Logger logger() {
        return logger;
    }


    //region Construction

    public MultiChildLink(A aspect) {
        this(aspect, null);
    }

    //noinspection unchecked
    public MultiChildLink(A aspect, SimpleLinkChangeHandler<O> linkChangeHandler) {
        // The double cast turns the raw ParentLinkReference class into the generic Class type the
        // superclass needs as its list field's element class.
        super(aspect, (Class<ParentLinkReference<O>>)(Class<?>)ParentLinkReference.class, linkChangeHandler);
    }

    //endregion


    //region Connect / Disconnect / Query

    public boolean connect(ParentLinkReference<? extends O> targetRef) {
        return connectInternal((ParentLinkReference<O>) targetRef);
    }

    /**
     * Connecting to a ParentLink goes through its reference, so both connect overloads end in
     * connectInternal.
     */
    public boolean connect(ParentLink<? extends O, ? super A> parentLink) {
        return connect(parentLink.getReference());
    }

    public boolean disconnect(ParentLinkReference<? extends O> targetRef) {
        return disconnectInternal((ParentLinkReference<O>) targetRef);
    }

    public boolean disconnect(ParentLink<? extends O, ? super A> parentLink) {
        return disconnect(parentLink.getReference());
    }

    public boolean canConnect(ParentLink<? extends O, ? super A> parentLink) {
        return canConnect(parentLink.getReference());
    }

    public boolean canDisconnect(ParentLink<? extends O, ? super A> parentLink) {
        return canDisconnect(parentLink.getReference());
    }

    public boolean canConnect(ParentLinkReference<? extends O> linkReference) {return super.canConnect((ParentLinkReference<O>) linkReference);}
    public boolean canDisconnect(ParentLinkReference<? extends O> linkReference) {return super.canDisconnect((ParentLinkReference<O>) linkReference);}

    //endregion


    //region Link Reference

    @Override
    public ChildLinkReference<A> getReference() {
        return (ChildLinkReference<A>)super.getReference();
    }

    @Override
    protected ChildLinkReference<A> createReference() {
        return new ChildLinkReference<>(aspect.getReference(), index, null);
    }

    //endregion
}
