package com.elvovel.networking.framework.types;

import com.elvovel.networking.framework.SimpleLinkChangeAdapter;
import com.elvovel.networking.framework.SimpleLinkChangeHandler;

/**
 * Base class for single-target links. Handles basic link functions.
 *
 * @param <A> The 'parent' aspect. The aspect that declares this field.
 * @param <O> The 'opposite' aspect. The aspect that will sit on the other-end of this association
 * @param <L> The type of LinkReference that should be used with this Link
 */
public abstract class SimpleLink<A extends UPAspect, O extends UPAspect, L extends LinkReference<O>> extends Link<A, O, Void, L> {

    // A lazily created link reference, only got-able through a getter.
    private LinkReference<A> reference;

    /**
     * Never null: a missing handler becomes NOOP_INSTANCE, so the callbacks below need no null
     * checks.
     */
    final SimpleLinkChangeHandler<O> linkChangeHandler;

    SimpleLink(A declaringAspect, SimpleLinkChangeHandler<O> linkChangeHandler) {
        super(declaringAspect);
        this.linkChangeHandler = linkChangeHandler != null ? linkChangeHandler : SimpleLinkChangeAdapter.NOOP_INSTANCE;
    }

    @Override
    public void clearReference() {
        // The next getReference call creates a fresh reference.
        reference = null;
    }

    boolean connectInternal(L targetRef) {
        return connectInternal(targetRef, false);
    }

    /**
     * Order: pre-checks, preLink on both sides, doConnect on both sides, postLink on both sides.
     * Force skips approvals, and instead of giving up on an invalid or non-accepting link it
     * disconnects everything.
     */
    boolean connectInternal(L targetRef, final boolean force) {
        LinkReference<A> selfRef = getReference();

        // Early checks
        try {
            if (!validateCurrentLink()) {
                if (!force)
                    return false;
                else
                    forceDisconnectAll();
            }
            // Already connected returns false even under force, so the callbacks never fire twice
            // for one pairing.
            if (isConnected(selfRef, targetRef))
                return false;

            if (!acceptsConnection()) {
                if (!force)
                    return false;
                else
                    forceDisconnectAll();
            }
            if (!force && !canConnect(targetRef))
                return false;
        } catch (Throwable ex) {
            logger().error("Error in link connect pre-check phase", ex);
            return false;
        }

        // Moment of truth...
        Link target = getLink(targetRef);
        if (target == null)
            return false;
        // Self enters its context first, then the target. Try-with-resources exits them in reverse
        // order.
        try (UPAspect enteredAspect = aspect.enterContext()) {
            try (UPAspect enteredTarget = target.aspect.enterContext()) {

                // Second leg of the early checks
                if (!force && !target.acceptsConnection())
                    return false;

                // Send out link-change direct callbacks to both sides
                try {
                    // Outbound link callback
                    linkChangeHandler.preLink(targetRef);

                    // Inbound Link callback
                    if (target instanceof SimpleLink)
                        ((SimpleLink) target).linkChangeHandler.preLink(selfRef);
                    else
                        ((MapLink) target).linkChangeHandler.preLink(targetRef.key, selfRef);

                } catch (Throwable ex) {
                    logger().error("Error in linkChangeHandler.preLink()", ex);

                    // Aborts even under force. The outbound preLink may already have run, and it
                    // gets no matching unlink.
                    return false;
                }

                // >>> ^^^ POINT OF NO RETURN ^^^
                doConnect(selfRef, targetRef);
                target.doConnect(targetRef, selfRef);

                try {
                    // Outbound link callback
                    linkChangeHandler.postLink(targetRef);

                    // Inbound Link callback
                    if (target instanceof SimpleLink)
                        ((SimpleLink) target).linkChangeHandler.postLink(selfRef);
                    else
                        ((MapLink) target).linkChangeHandler.postLink(targetRef.key, selfRef);

                } catch (Throwable ex) {

                    // A failing postLink is only logged; the connection stays.
                    logger().error("Error in linkChangeHandler.postLink()", ex);
                }

            } // Exits context for the target aspect
        } // Exits context for the self aspect

        // The result is ignored; the connection is already made.
        validateCurrentLink();

        return true;
    }

    /**
     * Both sides must approve, own handler first. A missing target link means there is nothing to
     * connect to.
     */
    boolean canConnect(L targetRef) {
        // First check if we can link the target object
        LinkReference<A> selfRef = getReference();
        if (!approveLink(selfRef, targetRef))
            return false;

        // Second check if the target object can accept the link
        Link target = getLink(targetRef);

        // Without a target link there is nothing to connect to
        if (target == null)
            return false;

        try (UPAspect targetAspect = target.aspect.enterReadOnlyContext()) {
            if (!target.approveLink(targetRef, selfRef))
                return false;
        }
        return true;
    }

    @Override
    boolean approveLink(LinkReference<A> selfReference, L linkReference) {
        // Approval runs in a read-only context for the declaring aspect.
        try (UPAspect self = aspect.enterReadOnlyContext()) {
            if (!linkChangeHandler.approveLink(linkReference))
                return false;
        }
        return true;
    }

    boolean disconnectInternal(L targetRef) {
        return disconnectInternal(targetRef, false);
    }

    /**
     * Mirrors connectInternal, with two differences: not being connected counts as success, and
     * force carries on past a failing preUnlink.
     */
    boolean disconnectInternal(L targetRef, final boolean force) {
        LinkReference<A> selfRef = getReference();

        // Early checks
        try {
            // Validate the current link unless forcing the disconnect
            if (!force && !validateCurrentLink()) {
                return false;
            }
            // If we're currently not connected, then automatically succeed (since this is a "disconnect" operation)
            if (!isConnected(selfRef, targetRef)) {
                return true;
            }
            if (!force && !canDisconnect(targetRef))
                return false;
        } catch (Throwable ex) {
            logger().error("Error in link disconnect pre-check phase", ex);
            return false;
        }


        // Moment of truth...
        Link target = getLink(targetRef);
        try(UPAspect enteredAspect = aspect.enterContext()) {

            // If the target link is not null, then the link target is an actual object
            if (target != null) {
                try (UPAspect enteredTarget = target.aspect.enterContext()) {

                    // Send out link-change direct callbacks to both sides
                    try {
                        // Outbound link callback
                        linkChangeHandler.preUnlink(targetRef);

                        // Inbound Link callback
                        if (target instanceof SimpleLink)
                            ((SimpleLink) target).linkChangeHandler.preUnlink(selfRef);
                        else
                            ((MapLink) target).linkChangeHandler.preUnlink(targetRef.key, selfRef);

                    } catch (Throwable ex) {
                        logger().error("Error in linkChangeHandler.preUnlink()", ex);
                        // Unlike connect, force ignores a failing preUnlink and disconnects
                        // anyway.
                        if (!force) {
                            return false;
                        }
                    }

                    // >>> ^^^ POINT OF NO RETURN ^^^
                    doDisconnect(selfRef, targetRef);
                    // Both sides are always updated together, so neither side keeps a half of the
                    // pairing.
                    target.doDisconnect(targetRef, selfRef);

                    try {
                        // Outbound link callback
                        linkChangeHandler.postUnlink(targetRef);

                        // Inbound Link callback
                        if (target instanceof SimpleLink)
                            ((SimpleLink) target).linkChangeHandler.postUnlink(selfRef);
                        else
                            ((MapLink) target).linkChangeHandler.postUnlink(targetRef.key, selfRef);

                    } catch (Throwable ex) {
                        logger().error("Error in linkChangeHandler.postUnlink()", ex);
                    }

                } // Exits context for the target aspect

            } else {
                // On the other hand, if it's null then the link-target is "virtual" (doesn't exist)

                // Send out a single outbound link-change callback
                try {
                    // Outbound link callback
                    linkChangeHandler.preUnlink(targetRef);

                } catch (Throwable ex) {
                    logger().error("Error in linkChangeHandler.preUnlink()", ex);
                    if (!force) {
                        return false;
                    }
                }

                // >>> ^^^ POINT OF NO RETURN ^^^
                // Ergo, we don't "doDisconnect" on the other-side
                doDisconnect(selfRef, targetRef);

                try {
                    // Outbound link callback
                    linkChangeHandler.postUnlink(targetRef);

                } catch (Throwable ex) {
                    logger().error("Error in linkChangeHandler.postUnlink()", ex);
                }
            }
        }

        // The result is ignored; the disconnect has already happened.
        validateCurrentLink();

        return true;
    }

    /**
     * Own handler approves first. A virtual target has no link, so only own approval is needed.
     */
    boolean canDisconnect(L targetRef) {
        LinkReference<A> selfRef = getReference();
        try (UPAspect self = aspect.enterReadOnlyContext(aspect)) {
            if (!linkChangeHandler.approveUnlink(targetRef))
                return false;
        }
        Link target = getLink(targetRef);
        if (target != null) {
            try (UPAspect targetAspect = target.aspect.enterReadOnlyContext()) {
                if (target instanceof SimpleLink) {
                    if (!((SimpleLink) target).linkChangeHandler.approveUnlink(selfRef))
                        return false;
                } else if (!((MapLink) target).linkChangeHandler.approveUnlink(targetRef.key, selfRef))
                    return false;
            }
        }
        return true;
    }

    /**
     * Gets the reference pointing to this Link's container aspect, creating it on first use.
     */
    public LinkReference<A> getReference() {
        if (reference == null)
            reference = createReference();
        return reference;
    }

    /**
     * Should implement a method to create a typed LinkReference that points at the
     * container aspect.
     */
    protected abstract LinkReference<A> createReference();
}
