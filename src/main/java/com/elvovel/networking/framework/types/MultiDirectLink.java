/*
 * A direct link that can connect to many other direct links, keeping their DirectLinkReference
 * values in MultiLink's list field. Connect and disconnect accept a reference or a single, multi
 * or map direct link; for a map link, the key selects the reference. Every overload ends in
 * connectInternal or disconnectInternal after an unchecked cast to DirectLinkReference<O>. Its own
 * reference is a DirectLinkReference made from the aspect's reference and index.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.networking.framework.SimpleLinkChangeHandler;

public final class MultiDirectLink<A extends UPAspect, O extends UPAspect> extends MultiLink<A, O, DirectLinkReference<O>> implements DirectLink<A, O> {
    private static final Logger logger = Logger.getLogger(MultiDirectLink.class);

    @Override
    protected Logger logger() {
        return logger;
    }


    //region Construction

    public MultiDirectLink(A aspect) {
        this(aspect, null);
    }

    //noinspection unchecked
    public MultiDirectLink(A aspect, SimpleLinkChangeHandler<O> linkChangeHandler) {
        // The double cast gives the superclass a Class for the generic reference type, used as the
        // list field's element class.
        super(aspect, (Class<DirectLinkReference<O>>)(Class<?>)DirectLinkReference.class, linkChangeHandler);
    }

    //endregion


    //region Connect / Disconnect / Query

    public boolean connect(DirectLinkReference<? extends O> targetRef) {
        return connectInternal((DirectLinkReference<O>) targetRef);
    }

    public boolean connect(SingleDirectLink<? extends O, ? super A> target) {
        return connect(target.getReference());
    }

    public boolean connect(MultiDirectLink<? extends O, ? super A> target) {
        return connect(target.getReference());
    }

    /**
     * Connects to the map link's entry for the given key, obtained through
     * target.getReference(key).
     */
    public <K> boolean connect(MapDirectLink<K, ? extends O, ? super A> target, K key) {
        return connect(target.getReference(key));
    }

    public boolean disconnect(DirectLinkReference<? extends O> targetRef) {
        return disconnectInternal((DirectLinkReference<O>) targetRef);
    }

    public boolean disconnect(SingleDirectLink<? extends O, ? super A> target) {
        return disconnect(target.getReference());
    }

    public boolean disconnect(MultiDirectLink<? extends O, ? super A> target) {
        return disconnect(target.getReference());
    }

    public <K> boolean disconnect(MapDirectLink<K, ? extends O, ? super A> target, K key) {
        return disconnect(target.getReference(key));
    }

    /**
     * These narrow the wildcard and defer to the inherited checks. Unlike connect and disconnect,
     * they take only references.
     */
    public boolean canConnect(DirectLinkReference<? extends O> linkReference) {return super.canConnect((DirectLinkReference<O>) linkReference);}
    public boolean canDisconnect(DirectLinkReference<? extends O> linkReference) {return super.canDisconnect((DirectLinkReference<O>) linkReference);}

    //endregion


    //region Link Reference

    @Override
    public DirectLinkReference<A> getReference() {
        return (DirectLinkReference<A>)super.getReference();
    }

    @Override
    protected DirectLinkReference<A> createReference() {
        return new DirectLinkReference<>(aspect.getReference(), index, null);
    }

    //endregion
}
