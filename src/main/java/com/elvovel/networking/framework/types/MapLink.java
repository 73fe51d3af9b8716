/*
 * Keeps keyed connections from one aspect's link to other links, with at most one target reference
 * per key, held in a map field on the aspect. A connect or disconnect first checks consistency
 * with validateCurrentLink and gets approval from both sides' handlers in read-only contexts. It
 * then runs the pre-callbacks, updates the maps on both links inside both aspects' entered
 * contexts, and runs the post-callbacks. Subclasses supply getReference(key), which names this
 * side in every call and is the value the other link stores. A force flag skips the approval
 * checks.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.types.UPMap;
import com.elvovel.networking.framework.MapLinkChangeAdapter;
import com.elvovel.networking.framework.MapLinkChangeHandler;
import lombok.SneakyThrows;

import java.util.Map;

public abstract class MapLink<A extends UPAspect, O extends UPAspect, K, L extends LinkReference<O>> extends Link<A, O, K, L> {

    /**
     * The backing field.
     */
    MapLinkReferenceField<K, L> field;

    /**
     * The specified link change handler. This should never be null.
     */
    final MapLinkChangeHandler<K, O> linkChangeHandler;

    MapLink(A aspect, Class<K> keyClass, Class<L> linkClass, MapLinkChangeHandler<K,O> linkChangeHandler) {
        super(aspect);
        // The backing map lives on the owning aspect, keyed by K and holding references of
        // linkClass.
        field = new MapLinkReferenceField<>(aspect, keyClass, linkClass);
        this.linkChangeHandler = linkChangeHandler != null ? linkChangeHandler : MapLinkChangeAdapter.NOOP_INSTANCE;
    }

    @Override
    public void clearReference() {
    }

    /**
     * Used in inconsistency log messages. String.valueOf gives "null" when no reference is stored
     * under key.
     */
    String getTargetInfo(K key) {
        final L ref = field.get().get(key);
        return String.valueOf(ref);
    }

    /**
     * Always true here. connectInternal checks it on this side and on the target unless forcing,
     * so an override can refuse new connections.
     */
    protected boolean acceptsConnection() {
        return true;
    }

    /**
     * Reads the raw map, so an absent map counts as not connected.
     */
    public boolean isConnected() {
        final UPMap<K, L> map = field.getRaw();
        return map != null && !map.isEmpty();
    }

    /**
     * Only checks whether selfReference's key already has an entry. The reference argument is not
     * compared, so an occupied key counts as connected to any target.
     */
    boolean isConnected(LinkReference<A> selfReference, L linkReference) {
        final UPMap<K, L> map = field.getRaw();
        return map != null && map.containsKey(selfReference.key);
    }

    public Map<K, L> getTargets() {
        return field.get();
    }

    public int size() {
        return field.size();
    }

    /**
     * Attempts to disconnect this link from all connected targets.
     * <p>
     * The linkChangeHandler callbacks will be called for each individual connection, irrespective of whether the removal of all was successful or not.
     *
     * @return true if all connects were successfully removed, false otherwise
     */
    @Override
    public boolean disconnectAll() {
        // The &= does not short-circuit, so every entry is attempted even after a failure. The
        // result is false if any one fails.
        boolean success = true;
        for (Map.Entry<K, L> entry : getTargets().entrySet()) {
            success &= disconnectInternal(entry.getKey(), entry.getValue());
        }
        return success;
    }

    /**
     * In MapField.set, a wrapped map is stored back only when the wrapper reports a change, so the
     * put must happen before set. selfRef names the receiver: the target's call passes targetRef
     * as its own self reference.
     */
    void doConnect(LinkReference<A> selfRef, L linkReference) {
        final Map<K, L> map = field.get();
        map.put((K) selfRef.key, linkReference);
        field.set(map);
    }

    /**
     * Same write-back pattern as doConnect, removing the receiver's own key.
     */
    void doDisconnect(LinkReference<A> selfRef, L linkReference) {
        final Map<K, L> map = field.get();
        map.remove(selfRef.key);
        field.set(map);
    }

    public LinkMonitor<UPMap<K, L>> getMonitor() {
        return (LinkMonitor<UPMap<K, L>>) field.getMonitor();
    }

    boolean connectInternal(K key, L targetRef) {
        return connectInternal(key, targetRef, false);
    }

    /**
     * @param force true to skip the acceptance and approval checks
     */
    @SneakyThrows
    boolean connectInternal(K key, L targetRef, boolean force) {
        // selfRef is this side's reference for key. The target stores it and its handlers receive
        // it.
        LinkReference<A> selfRef = getReference(key);

        try {
            // An already inconsistent link refuses new connections, even when forced.
            if (!validateCurrentLink())
                return false;

            // A key that already holds any target fails rather than being replaced, so the caller
            // must disconnect it first.
            if (isConnected(selfRef, targetRef))
                return false;

            if (!force) {
                if (!acceptsConnection())
                    return false;
                if (!canConnect(key, targetRef))
                    return false;
            }
        } catch (Throwable e) {
            // Any error in the checks, including one from a handler's approveLink, is logged and
            // treated as a refusal.
            logger().error("Error in link pre-check phase", e);
            return false;
        }

        // A target whose link is not loaded cannot be updated on its side, so connecting is
        // refused.
        Link target = getLink(targetRef);
        if (target == null)
            return false;
        // Both aspects are entered before any callback or write, and try-with-resources closes
        // them in reverse order.
        try (UPAspect enteredAspect = aspect.enterContext();
             UPAspect enteredTarget = target.aspect.enterContext()
        ) {

            try {
                if (!force && !target.acceptsConnection())
                    return false;

                // If either handler's preLink throws, the method returns before any map changes.
                linkChangeHandler.preLink(key, targetRef);
                // A SimpleLink target's handler gets only the peer reference. A MapLink target's
                // handler also gets its own key, which is targetRef.key.
                if (target instanceof SimpleLink)
                    ((SimpleLink) target).linkChangeHandler.preLink(selfRef);
                else
                    ((MapLink) target).linkChangeHandler.preLink(targetRef.key, selfRef);
            } catch (Throwable e) {
                logger().error("Error in linkChangeHandler.preLink()", e);
                return false;
            }

            // This side stores targetRef under key, and the target stores selfRef under
            // targetRef.key.
            doConnect(selfRef, targetRef);
            target.doConnect(targetRef, selfRef);

            try {
                linkChangeHandler.postLink(key, targetRef);
                if (target instanceof SimpleLink)
                    ((SimpleLink) target).linkChangeHandler.postLink(selfRef);
                else
                    ((MapLink) target).linkChangeHandler.postLink(targetRef.key, selfRef);
            } catch (Throwable e) {
                // postLink errors are only logged, and the connection stays made.
                logger().error("Error in linkChangeHandler.postLink()", e);
            }
        }

        // Runs after both contexts close. Its result is ignored, so it only logs an inconsistency.
        validateCurrentLink();

        return true;
    }

    @Override
    void forceDisconnectAll() {
        if (!isConnected())
            return;
        boolean success = false;
        try {
            success = disconnectAll();
        } catch (Exception e) {
            //nothing to do here, success is still false
        }
        // If any single disconnect failed or threw, the whole map on this side is cleared. This
        // step does not update the targets.
        if (success)
            return;
        field.set(null);
    }

    @Override
    protected boolean validateCurrentLink() {
        // For example, key "a" may map to a MapLink target whose own key is "b". The target's
        // values must then contain this link's reference for "a". The first entry failing that is
        // logged, and the check stops with false.
        final Map<K, L> map = field.get();
        for (Map.Entry<K, L> entry : map.entrySet()) {
            L linkRef = entry.getValue();
            Link otherLink = getLink(linkRef);
            // otherLink can be null and it's ok if it is.  There's
            // nothing we can do to validate a link if one of the
            // connected objects isn't loaded in the transaction.
            if (otherLink == null)
                continue;
            K key = entry.getKey();
            LinkReference<A> selfRefForKey = getReference(key);
            if (!otherLink.isLinkedTo(selfRefForKey)) {
                String targetInfo = otherLink.getTargetInfo(linkRef.key);
                // The exception is created only to put a stack trace in the log; it is never
                // thrown.
                logger().error("Inconsistent link: " + this + " to " + otherLink + " via reference " + linkRef + " for key " + key + ". Other link refers to " + targetInfo,new InconsistentLinkException());
                return false;
            }
        }
        return true;
    }

    /**
     * Linear scan using the reference's equals, so the cost grows with the number of keys.
     */
    protected boolean isLinkedTo(LinkReference ref) {
        final Map<K, L> map = field.get();
        for (L entry : map.values()) {
            if (ref.equals(entry))
                return true;
        }
        return false;
    }

    /**
     * Both sides must approve, this handler first and then the target's in the target's read-only
     * context. An unloaded target makes connecting impossible, whereas canDisconnect lets it pass.
     */
    boolean canConnect(K key, L targetRef) {
        LinkReference<A> selfRef = getReference(key);
        if (!approveLink(selfRef, targetRef))
            return false;
        Link target = getLink(targetRef);
        if (target == null)
            return false;
        try (UPAspect targetAspect = target.aspect.enterReadOnlyContext()) {
            return target.approveLink(targetRef, selfRef);
        }
    }

    /**
     * This method should not have side effects since it can be called in "check only" mode (this method will be called both during a check and during the actual operation)
     */
    boolean approveLink(LinkReference<A> selfReference, L linkReference) {
        try (final UPAspect ignored = aspect.enterReadOnlyContext()) {
            return linkChangeHandler.approveLink((K) selfReference.key, linkReference);
        }
    }

    boolean disconnectInternal(K key, L targetRef) {
        return disconnectInternal(key, targetRef, false);
    }

    /**
     * Lombok's SneakyThrows lets any checked exception thrown inside escape without a throws
     * clause.
     */
    @SneakyThrows
    boolean disconnectInternal(K key, L targetRef, boolean force) {
        LinkReference<A> selfRef = getReference(key);
        // With force, an inconsistent link can still be disconnected.
        if (!force && !validateCurrentLink())
            return false;
        // Nothing stored under key means there is nothing to undo, so this counts as success.
        if (!isConnected(selfRef, targetRef))
            return true;
        if (!force && !canDisconnect(key, targetRef))
            return false;
        // With the target loaded, both sides are updated inside both contexts. This side's
        // preUnlink error is only logged, while an exception from the target's preUnlink
        // propagates before any map changes.
        Link target = getLink(targetRef);
        try (UPAspect enteredAspect = aspect.enterContext()) {
            if (target != null) {
                try (UPAspect enteredTarget = target.aspect.enterContext()) {

                    try {
                        linkChangeHandler.preUnlink(key, targetRef);
                    } catch (Throwable e) {
                        logger().error("Error in linkChangeHandler.preUnlink()", e);
                    }
                    if (target instanceof SimpleLink)
                        ((SimpleLink) target).linkChangeHandler.preUnlink(selfRef);
                    else
                        ((MapLink) target).linkChangeHandler.preUnlink(targetRef.key, selfRef);

                    doDisconnect(selfRef, targetRef);
                    target.doDisconnect(targetRef, selfRef);

                    try {
                        linkChangeHandler.postUnlink(key, targetRef);
                        if (target instanceof SimpleLink)
                            ((SimpleLink) target).linkChangeHandler.postUnlink(selfRef);
                        else
                            ((MapLink) target).linkChangeHandler.postUnlink(targetRef.key, selfRef);
                    } catch (Throwable e) {
                        logger().error("Error in linkChangeHandler.postUnlink()", e);
                    }

                }
            } else {
                // The target is not loaded, so only this side's entry and handler are involved.
                try {
                    linkChangeHandler.preUnlink(key, targetRef);
                } catch (Throwable e) {
                    logger().error("Error in linkChangeHandler.preUnlink()", e);

                    // When forcing a disconnect, preUnlink failing won't prevent the disconnect
                    if (!force)
                        return false;
                }

                doDisconnect(selfRef, targetRef);

                try {
                    linkChangeHandler.postUnlink(key, targetRef);
                } catch (Throwable e) {
                    logger().error("Error in linkChangeHandler.postUnlink()", e);
                }

            }
        }
        // As in connect, the result only produces a log entry.
        validateCurrentLink();
        return true;
    }

    boolean canDisconnect(K key, L targetRef) {
        LinkReference<A> selfRef = getReference(key);
        // The aspect itself is passed as the secondary aspect of its read-only context
        try (final UPAspect<?> self = aspect.enterReadOnlyContext(aspect)) {
            if (!linkChangeHandler.approveUnlink(key, targetRef)) return false;
        }
        // An unloaded target cannot object, so only this side's approval counts.
        Link target = getLink(targetRef);
        if (target == null)
            return true;

        try (UPAspect enteredTarget = target.aspect.enterReadOnlyContext()) {
            // The target's handler is asked in its own read-only context. A MapLink target also
            // receives its key, targetRef.key.
            if (target instanceof SimpleLink) {
                if (!((SimpleLink) target).linkChangeHandler.approveUnlink(selfRef)) return false;
            } else {
                if (!((MapLink) target).linkChangeHandler.approveUnlink(targetRef.key, selfRef))
                    return false;
            }
        }

        return true;
    }

    /**
     * Builds this side's reference for a key. Every operation uses it as selfRef, and it is the
     * value targets store.
     */
    public abstract LinkReference<A> getReference(final K key);

}
