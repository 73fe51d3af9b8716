/*
 * Keys each connection of a direct link, holding one DirectLinkReference per key, and connects or
 * disconnects it against single, multi or other keyed direct links by turning each target into its
 * reference. The inherited MapLink methods do the real work: approval, handler callbacks and the
 * two-sided update. These overloads only cast and delegate.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.networking.framework.MapLinkChangeHandler;

/**
 * A direct link between two object types whose connections are assigned to keys.
 */
public final class MapDirectLink<K, A extends UPAspect, O extends UPAspect> extends MapLink<A, O, K, DirectLinkReference<O>> implements DirectLink<A, O> {

    /**
     * Returned by logger(), so MapLink's shared connect and disconnect code logs under this class.
     */
    private static final Logger logger = Logger.getLogger(MapDirectLink.class);

    @Override
    protected Logger logger() {
        return logger;
    }

    public MapDirectLink(A aspect, Class<K> keyClass) {
        this(aspect, keyClass, null);
    }

    /**
     * The raw Class cast is needed because a class literal cannot carry the type argument O. A
     * null handler is replaced by a no-op one in MapLink.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public MapDirectLink(A aspect, Class<K> keyClass, MapLinkChangeHandler<K,O> linkChangeHandler) {
        super(aspect, keyClass, (Class) DirectLinkReference.class, linkChangeHandler);
    }

    /**
     * Connects a direct link with given key to the type with given reference.
     */
    public boolean connect(K key, final DirectLinkReference<? extends O> targetRef) {
        return super.connectInternal(key, (DirectLinkReference<O>) targetRef);
    }

    public boolean connect(K key, SingleDirectLink<? extends O, ? super A> target) {
        return connect(key, (DirectLinkReference) target.getReference());
    }

    public boolean connect(K key, MultiDirectLink<? extends O, ? super A> target) {
        return connect(key, (DirectLinkReference) target.getReference());
    }

    /**
     * The target's reference is taken for otherKey, so the entry under key points at that target's
     * own keyed slot.
     */
    public <KO> boolean connect(K key, MapDirectLink<K,? extends O,? super A> target, KO otherKey) {
        return connect(key, (DirectLinkReference) target.getReference((K) otherKey));
    }

    /**
     * Disconnects whatever target is stored under key. If key has no entry, null is passed, and
     * MapLink reports true without changes once the link validates.
     */
    public boolean disconnect(K key) {
        return disconnect(key, (DirectLinkReference) getTargets().get(key));
    }

    public boolean disconnect(K key, DirectLinkReference<? extends O> targetRef) {
        return super.disconnectInternal(key, (DirectLinkReference<O>) targetRef);
    }

    public boolean disconnect(K key, SingleDirectLink<? extends O, ? super A> target) {
        return disconnect(key, (DirectLinkReference) target.getReference());
    }

    public boolean disconnect(K key, MultiDirectLink<? extends O, ? super A> target) {
        return disconnect(key, (DirectLinkReference) target.getReference());
    }

    public <KO> boolean disconnect(K key, MapDirectLink<K,? extends O,? super A> target, KO otherKey) {
        return disconnect(key, (DirectLinkReference) target.getReference((K) otherKey));
    }

    public boolean canConnect(K key, final DirectLinkReference<? extends O> targetRef) {
        return super.canConnect(key, (DirectLinkReference<O>) targetRef);
    }

    public boolean canDisconnect(K key, final DirectLinkReference<? extends O> targetRef) {
        return super.canDisconnect(key, (DirectLinkReference<O>) targetRef);
    }

    @Override
    public DirectLinkReference<A> getReference(K key) {
        // The reference carries this aspect's reference, the link index and the key, so the key is
        // part of every reference that targets store for this link.
        return new DirectLinkReference<>(aspect.getReference(), index, key);
    }

}
