package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.networking.framework.MapLinkChangeHandler;

/**
 * A child type link (many children types (Map)) to many parents
 */
public final class MapChildLink<K, A extends UPAspect, O extends UPAspect> extends MapLink<A, O, K, ParentLinkReference<O>> implements ChildLink<A, O> {

    private static final Logger logger = Logger.getLogger(MapChildLink.class);
    @Override
    protected Logger logger() {
        return logger;
    }

    /**
     * With no handler given, MapLink substitutes its no-op adapter.
     */
    public MapChildLink(A aspect, Class<K> keyClass) {
        this(aspect, keyClass, null);
    }

    /**
     * Targets are stored as ParentLinkReference values. The raw class literal forces the unchecked
     * cast.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public MapChildLink(A aspect, Class<K> keyClass, MapLinkChangeHandler<K,O> linkChangeHandler) {
        super(aspect, keyClass, (Class) ParentLinkReference.class, linkChangeHandler);
    }

    /**
     * Connects a child type link with given key to the parent type with given reference.
     */
    public boolean connect(K key, ParentLinkReference<? extends O> targetRef) {
        return super.connectInternal(key, (ParentLinkReference<O>) targetRef);
    }

    public boolean connect(K key, ParentLink<? extends O, ? super A> parentLink) {
        return connect(key, parentLink.getReference());
    }

    /**
     * Uses the parent reference stored under the key. A key with no entry passes null on to the
     * base class.
     */
    public boolean disconnect(K key) {
        return disconnect(key, (ParentLinkReference) getTargets().get(key));
    }

    public boolean disconnect(K key, ParentLinkReference<? extends O> targetRef) {
        return super.disconnectInternal(key, (ParentLinkReference<O>) targetRef);
    }

    public boolean disconnect(K key, ParentLink<? extends O, ? super A> parentLink) {
        return disconnect(key, parentLink.getReference());
    }

    public boolean canConnect(K key, ParentLink<? extends O, ? super A> parentLink) {
        return canConnect(key, parentLink.getReference());
    }

    public boolean canDisconnect(K key, ParentLink<? extends O, ? super A> parentLink) {
        return canDisconnect(key, parentLink.getReference());
    }

    /**
     * Checks whether the given parent may be linked to this child with given key.
     *
     * @param parentRef the reference of the parent that may be approved for linking to this child
     * @return true if the parent can link to this child, false otherwise
     */
    public boolean canConnect(K key, final ParentLinkReference<? extends O> parentRef) {
        // Delegates to MapLink, which needs approval from this side's handler and from the loaded
        // parent's handler.
        return super.canConnect(key, (ParentLinkReference<O>) parentRef);
    }

    /**
     * Checks whether the given parent may be unlinked from this child with given key.
     *
     * @param parentRef the reference of the parent that may be approved for unlinking from this child
     * @return true if the parent can be unlinked from this child type, false otherwise
     */
    public boolean canDisconnect(K key, final ParentLinkReference<? extends O> parentRef) {
        return super.canDisconnect(key, (ParentLinkReference<O>) parentRef);
    }

    /**
     * Obtains a reference to this child type with given key.
     */
    @Override
    public ChildLinkReference<A> getReference(K key) {
        // Each key gives a distinct reference made of the aspect's reference, this link's index
        // and the key, so one aspect can hold one connection per key.
        return new ChildLinkReference<>(aspect.getReference(), index, key);
    }
}
