package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.networking.framework.SimpleLinkChangeHandler;

/**
 * A one-to-one link without any specific origin relationship. One to One. */
public final class SingleDirectLink<A extends UPAspect, O extends UPAspect> extends SingleLink<A, O, DirectLinkReference<O>> implements DirectLink<A, O>{

    private static final Logger logger = Logger.getLogger(SingleDirectLink.class);
    @Override
    protected Logger logger() {
        return logger;
    }

    public SingleDirectLink(UPAspect aspect) {
        this(aspect,null);
    }
    public SingleDirectLink(UPAspect aspect, SimpleLinkChangeHandler linkChangeHandler) {
        // Raw Class cast because DirectLinkReference.class cannot be typed as
        // Class<DirectLinkReference<O>>.
        super((A) aspect,(Class) DirectLinkReference.class,linkChangeHandler);
    }

    /** Primary method for connecting this Direct Link to its target, will fail if there's something already connected */
    public boolean connect(DirectLinkReference<? extends O> targetRef) {
        // Check if we are already connected to something. If we are, we cannot make another connection
        if (isConnected()) return false;

        // If we are all good, connect
        return connectInternal((DirectLinkReference<O>) targetRef);
    }


    /**
     * All three target overloads reduce to the reference-based connect, so each one fails while a
     * target is already held.
     */
    public boolean connect(SingleDirectLink<? extends O, ? super A> target) {
        return connect((DirectLinkReference<O>) target.getReference());
    }

    public boolean connect(MultiDirectLink<? extends O, ? super A> target) {
        return connect((DirectLinkReference<O>) target.getReference());
    }

    /**
     * A map link exposes one reference per key; the key chooses which of its slots this link pairs
     * with.
     */
    public <K> boolean connect(MapDirectLink<K, ? extends O, ? super A> target, K key) {
        return connect((DirectLinkReference<O>) target.getReference(key));
    }

    public boolean canConnect(DirectLinkReference<? extends O> linkReference) {
        return super.canConnect((DirectLinkReference<O>) linkReference);
    }

    public boolean canDisconnect(DirectLinkReference<? extends O> linkReference) {
        return super.canDisconnect((DirectLinkReference<O>) linkReference);
    }


    @Override
    public DirectLinkReference<A> getReference() {
        return (DirectLinkReference<A>) super.getReference();
    }
    @Override
    protected DirectLinkReference<A> createReference(){
        // Null key: one slot per single link, so aspect reference and index are enough to identify
        // it.
        return new DirectLinkReference<>(aspect.getReference(),index,null);
    }

}
