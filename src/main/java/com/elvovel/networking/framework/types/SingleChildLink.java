package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.networking.framework.SimpleLinkChangeHandler;

/**
 * A Child Link that itself can belong to only one parent */
public final class SingleChildLink<A extends UPAspect, O extends UPAspect>
        extends SingleLink<A, O, ParentLinkReference<O>> implements ChildLink<A, O>{

    private static final Logger logger = Logger.getLogger(SingleChildLink.class);
    @Override
    protected Logger logger() {
        return logger;
    }

    public SingleChildLink(UPAspect aspect) {
        this(aspect,null);
    }
    public SingleChildLink(UPAspect aspect, SimpleLinkChangeHandler linkChangeHandler) {
        // Raw Class cast because ParentLinkReference.class cannot be typed as
        // Class<ParentLinkReference<O>>.
        super((A) aspect,(Class) ParentLinkReference.class,linkChangeHandler);
    }

    /** Primary method for connecting Child to Parent, will fail if there already is a Parent present (IE: it's not null) */
    public boolean connect(ParentLinkReference<? extends O> targetRef) {
        // Check if we are already connected to something. If we are, we cannot make another connection
        if (isConnected()) return false;

        // If we are all good, connect
        return connectInternal((ParentLinkReference<O>) targetRef);
    }

    /**
     * Goes through the reference overload, so the already-connected refusal applies here too.
     */
    public boolean connect(ParentLink<? extends O, ? super A> parentLink) {
        return connect(parentLink.getReference());
    }
    public boolean canConnect(ParentLink<? extends O, ? super A> parentLink) {
        return canConnect(parentLink.getReference());
    }
    public boolean canDisconnect(ParentLink<? extends O, ? super A> parentLink) {
        return canDisconnect(parentLink.getReference());
    }

    public boolean canConnect(ParentLinkReference<? extends O> linkReference) {
        // The cast only narrows the wildcard to match the superclass signature; the reference is
        // passed on unchanged.
        return super.canConnect((ParentLinkReference<O>) linkReference);
    }

    public boolean canDisconnect(ParentLinkReference<? extends O> linkReference) {
        return super.canDisconnect((ParentLinkReference<O>) linkReference);
    }


    @Override
    public ChildLinkReference<A> getReference() {
        return (ChildLinkReference<A>) super.getReference();
    }
    @Override
    protected ChildLinkReference<A> createReference(){
        // Key is null because a single link has one slot, so the aspect reference plus the index
        // identify it.
        return new ChildLinkReference<>(aspect.getReference(),index,null);
    }

}
