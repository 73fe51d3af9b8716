package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.log.Logger;

/**
 * Base of link kinds owned by an aspect. A link is identified by its owner aspect and the index it
 * got at registration.
 */
public abstract class Link<A extends UPAspect, O extends UPAspect, K, L extends LinkReference<O>> {
    private String name;
    /**
     * Reference to this Link's owning Aspect
     */
    final A aspect;
    /**
     * Index this link is located at on the associated aspect
     */
    final int index;


    Link(A aspect) {
        this.aspect = aspect;
        // Registration happens in the constructor and supplies the index, so each Link is tied to
        // one aspect slot from creation.
        this.index = aspect.register(this);
    }

    /**
     * Returns the name of the link (the name it is labeled with on the aspect)
     */
    public String getName() {
        if (name == null) {
            // Resolved lazily from the meta-class by index, then cached. The index must match the
            // meta-class link order.
            name = aspect.getMetaClass().getLinkByIndex(index).getName();
        }
        return name;
    }

    /**
     * Returns the reference to the owner aspect
     */
    public UPAspectReference<A> getOwner() {
        return aspect.getReference();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{aspect=" + aspect + ", index=" + index + ", name=" + getName() + '}';
    }
    
    protected Link getLink(LinkReference linkRef) {
        UPAspect targetAspect = linkRef.aspectReference.getAspect(aspect.getSimulator(), false);
        if (targetAspect == null)
            return null;

        // An index past the target's links yields null instead of an exception. Null is also
        // returned when the target aspect is not found.
        if (linkRef.index >= targetAspect.links_view.size())
            return null; // Link not found, index out of bounds

        return (Link) targetAspect.links_view.get(linkRef.index);
    }

    abstract String getTargetInfo(K key);

    abstract void forceDisconnectAll();

    public abstract boolean isConnected();

    protected abstract boolean validateCurrentLink();

    protected abstract Logger logger();

    protected abstract boolean isLinkedTo(LinkReference linkRef);

    /**
     * Attempts to disconnect ALL connections, this is an optional operation for link types that can support it safely
     */
    protected abstract boolean disconnectAll();

    /**
     * Whether a bidirectional link participant can accept another participant
     */
    protected abstract boolean acceptsConnection();

    abstract boolean approveLink(LinkReference<A> source, L ref);

    abstract void doConnect(LinkReference<A> source, L ref);

    abstract void doDisconnect(LinkReference<A> source, L ref);

    abstract boolean isConnected(LinkReference<A> source, L ref);


    /**
     * Attempts to clear the link (to null)
     */
    public abstract void clearReference();

}
