/*
 * Base for links holding many targets, storing their references as a list in a
 * MultiLinkReferenceField on the owning aspect. doConnect and doDisconnect read the list, add or
 * remove one reference, and write the list back with set, so every change passes through the
 * field. validateCurrentLink and isLinkedTo compare this list against the links at the other end.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.types.UPList;
import com.elvovel.networking.framework.SimpleLinkChangeHandler;

import java.util.List;

public abstract class MultiLink<A extends UPAspect, O extends UPAspect, L extends LinkReference<O>> extends SimpleLink<A, O, L> {

    MultiLinkReferenceField<L> field;

    MultiLink(A aspect, Class<L> linkClass, SimpleLinkChangeHandler<O> linkChangeHandler) {
        super(aspect, linkChangeHandler);
        field = new MultiLinkReferenceField<>(aspect, linkClass);
    }

    @Override
    protected boolean acceptsConnection() {
        return true;
    }

    @Override
    public boolean isConnected() {
        // Reads with getRaw and guards against null, so a field that was never set counts as
        // unconnected.
        UPList<L> list = field.getRaw();
        return list != null && !list.isEmpty();
    }

    @Override
    public boolean isConnected(LinkReference<A> selfReference, L linkReference) {
        List<L> list = field.getRaw();
        return list != null && list.contains(linkReference);
    }

    @Override
    String getTargetInfo(Void key) {
        UPList<L> values = field.get();
        return values.toString();
    }

    //region Connect / Disconnect / Query

    public List<L> getTargets() {
        return field.get();
    }

    public int size() {
        return field.size();
    }

    @Override
    public boolean disconnectAll() {
        // The &= keeps the loop trying every target after a failure. The result is true only if
        // all disconnects succeeded, and true when there are no targets.
        boolean success = true;
        for(L target : getTargets()) {
            success &= disconnectInternal(target);
        }
        return success;
    }

    @Override
    void forceDisconnectAll() {
        if (!isConnected()) { return; } // Nothing to do here

        // We need to be extra careful, because the code might be trying to "forcefully" clear this link because
        //  it has already reached an inconsistent state and may crash here
        try {
            boolean success = disconnectAll();
            if (success) {return;}// Ok, we were able to disconnect normally
        } catch(Exception ignore) {}

        // Reached when normal disconnection failed or threw. The stored list is cleared outright
        // without updating the other ends.
        field.set(null);
    }

    @Override
    void doConnect(LinkReference<A> selfReference, L linkReference) {
        UPList<L> list = field.get();
        list.add(linkReference);
        field.set(list);
    }

    @Override
    void doDisconnect(LinkReference<A> selfReference, L linkReference) {
        UPList<L> list = field.get();
        list.remove(linkReference);
        field.set(list);
    }

    @Override
    protected boolean validateCurrentLink() {
        UPList<L> list = field.get();
        for(L entry : list) {
            Link otherLink = getLink(entry);
            // A reference whose link cannot be found is skipped. An entry is inconsistent only
            // when the other link exists and does not point back to this link's reference. The
            // first such entry is logged with the other link's target info and ends the check with
            // false.
            if (otherLink == null || otherLink.isLinkedTo(getReference())) { continue; }

            String targetInfo = otherLink.getTargetInfo(entry.key);
            logger().error("Inconsistent link: " + this + " to " + otherLink + " via reference " + entry + ". Other link refers to " + targetInfo, new InconsistentLinkException());
            return false;
        }
        return true;
    }

    @Override
    protected boolean isLinkedTo(LinkReference ref) {
        UPList<L> list = field.get();
        for(L entry : list) {
            if (ref.equals(entry)) {return true;}
        }
        return false;
    }

    //endregion


    //region Monitor

    public LinkMonitor<UPList<L>> getMonitor() {
        return (Monitor<UPList<L>>)field.getMonitor();
    }

    //endregion
}
