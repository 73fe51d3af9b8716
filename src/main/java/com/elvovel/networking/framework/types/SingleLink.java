/*
 * Base for links that hold at most one target reference, kept in a single reference field created
 * from the given reference class. Connecting and disconnecting end in doConnect and doDisconnect,
 * which set or clear that field. isConnected, acceptsConnection and isLinkedTo all read the same
 * field. validateCurrentLink cross-checks that the linked side points back at this link.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.networking.framework.SimpleLinkChangeHandler;

public abstract class SingleLink<A extends UPAspect, O extends UPAspect, L extends LinkReference<O>>
        extends SimpleLink<A, O, L> {

    // The main component of this link, represents the Link
    SingleLinkReferenceField<L> field;

    SingleLink(A aspect, Class<L> linkReferenceClass,SimpleLinkChangeHandler<O> linkChangeHandler) {
        super(aspect,linkChangeHandler);
        field = new SingleLinkReferenceField<>(aspect,linkReferenceClass);
    }

    @Override
    public boolean isConnected() {
        // An empty field means unconnected, so acceptsConnection is true only while nothing is
        // stored.
        return field.get() != null;
    }

    public L getTarget() {
        return field.get();
    }

    public UPAspectReference<O> getTargetAspectRef() {
        L link = getTarget();
        // Returns null when unconnected, so callers must null-check before using the target's
        // aspect or object reference.
        if (link == null) return null;
        return link.aspectReference;
    }

    public UPObjectReference getTargetObjectRef() {
        L link = getTarget();
        if (link == null) return null;
        return link.aspectReference.objectRef;
    }

    public boolean disconnect() {
        // Disconnecting an already empty link counts as success, so repeated calls and
        // disconnectAll are harmless.
        if (!isConnected()) return true;

        return disconnectInternal(getTarget());
    }


    @Override
    String getTargetInfo(Void key) {
        L ref = field.get();
        return String.valueOf(ref);
    }

    @Override
    protected boolean validateCurrentLink() {
        L entry = field.get();
        // An empty field or an unresolvable other link both count as consistent.
        if (entry == null) return true;
        Link otherLink = getLink(entry);

        if (otherLink == null) return true;
        // The other side must refer back to this link's reference; otherwise the mismatch is
        // logged with that side's own target info, and the link reports false.
        if (!otherLink.isLinkedTo(getReference())) {
            String targetInfo = otherLink.getTargetInfo(entry.key);
            logger().error("Inconsistent link: " + this + " to " + otherLink + " via reference " + entry
                    + ". Other link refers to " + targetInfo,new InconsistentLinkException());
            return false;
        }
        return true;
    }
    @Override
    protected boolean isLinkedTo(LinkReference ref) {
        L entry = field.get();
        return ref.equals(entry);
    }
    @Override
    protected boolean acceptsConnection() {
        return !isConnected();
    }
    @Override
    protected boolean disconnectAll() {
        return disconnect();
    }

    @Override
    void forceDisconnectAll() {
        // Last line of defense: the field is cleared even if a regular disconnect fails
        if (!isConnected()) return;
        try {
            boolean success = disconnect();
            if (success) return;
        }catch(Exception e){
            // Do nothing here, we still want the code below to run
        }
        // Reached when disconnect returned false or threw. Only this link's own field is cleared,
        // and the other side is not touched.
        field.set(null);
    }

    @Override
    void doConnect(LinkReference<A> selfReference, L linkReference) {
        field.set(linkReference);
    }
    @Override
    void doDisconnect(LinkReference<A> selfReference, L linkReference) {
        field.set(null);
    }


    @Override
    boolean isConnected(LinkReference<A> selfReference, L linkReference) {
        // Compares the given reference against the stored one, so it is false for any reference
        // other than the current target.
        return linkReference.equals(field.get());
    }


    public LinkMonitor<L> getMonitor() {
        return (LinkMonitor<L>) field.getMonitor();
    }
}
