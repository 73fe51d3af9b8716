/*
 * Keeps a hub in a tree of hubs, where each hub links to many adapters, many slave hubs and at
 * most one master hub. The change adapters send every link and unlink into protected hooks, and
 * those hooks funnel into three abstract change callbacks. A hub gets a master by calling the
 * master's connectSlaveHub with its own master-link reference. When the object is placed in a
 * slot, the hub connects to the parent object's hub and flags that link, so that leaving the slot
 * drops only a link made this way. getRootHub climbs master links until it reaches a hub without
 * one.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.log.Marker;
import com.elvovel.common.shared.log.MarkerFactory;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.SimpleLinkChangeAdapter;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.MultiDirectLink;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Objects;

public abstract class NetworkHubBasAspect<
        T extends NetworkHubBasAspect<T, H, C>,
        H extends NetworkHubBasAspect<?, H, C>,
        C extends NetworkAdapterBaseAspect<?, C, H>
        > extends UPAspect<T> {
    public static final Marker MARKER_Network = MarkerFactory.getInstance().getMarker("Network");

    /**
     * Adapters linked to this hub; postLink and postUnlink pass the adapter's aspect reference on
     * to onAdapterConnected and onAdapterDisconnected.
     */
    public final MultiDirectLink<H, C> LINK_Adapters = new MultiDirectLink<>((H) this, new SimpleLinkChangeAdapter<C>() {
        @Override
        public void postLink(LinkReference<C> targetAspect) {
            onAdapterConnected(targetAspect.aspectReference);
        }

        @Override
        public void postUnlink(LinkReference<C> targetAspect) {
            onAdapterDisconnected(targetAspect.aspectReference);
        }
    });
    /**
     * Hubs below this one in the tree; their link changes go through the slave-hub hooks.
     */
    public final MultiDirectLink<H, H> LINK_SlaveHubs = new MultiDirectLink<>((H) this, new SimpleLinkChangeAdapter<H>() {
        @Override
        public void postLink(LinkReference<H> targetAspect) {
            onSlaveHubConnected(targetAspect.aspectReference);
        }

        @Override
        public void postUnlink(LinkReference<H> targetAspect) {
            onSlaveHubDisconnected(targetAspect.aspectReference);
        }
    });
    /**
     * The single hub above this one; while it is unconnected this hub is a root.
     */
    public final SingleDirectLink<H, H> LINK_MasterHub = new SingleDirectLink<H, H>(this, new SimpleLinkChangeAdapter<H>() {
        @Override
        public void postLink(LinkReference<H> targetAspect) {
            onMasterHubConnected(targetAspect.aspectReference);
        }

        @Override
        public void postUnlink(LinkReference<H> targetAspect) {
            onMasterHubDisconnected(targetAspect.aspectReference);
        }
    });

    /**
     * True only while the master link was made by connectToParentObjectMasterHub; it starts false
     * and its validator rejects null.
     */
    private final SimpleField<Boolean> FIELD_MasterHubIsParent = new SimpleField<Boolean>(this, Boolean.class, false, FieldValidators.<Boolean>notNull());

    private final StaticEventHandler1Args<ChildLinkReference> HANDLER_OnConnectedInSlot = new StaticEventHandler1Args<ChildLinkReference>(this) {
        @Override
        public void call(ChildLinkReference childRef) {
            connectToParentObjectMasterHub();
        }
    };
    /**
     * Drops the master link on leaving a slot only if it came from the parent object, so a master
     * chosen through setMasterHub survives the move.
     */
    private final StaticEventHandler1Args<ChildLinkReference> HANDLER_OnDisconnectedFromSlot = new StaticEventHandler1Args<ChildLinkReference>(this) {
        @Override
        public void call(ChildLinkReference childRef) {
            if (LINK_MasterHub.isConnected() && FIELD_MasterHubIsParent.get()) {
                LINK_MasterHub.disconnect();
                FIELD_MasterHubIsParent.set(false);
            }
        }
    };

    public NetworkHubBasAspect(Simulator simulator) {
        super(simulator);
    }

    public boolean connectAdapter(DirectLinkReference<? extends C> reference) {
        return LINK_Adapters.connect(reference);
    }

    public boolean connectSlaveHub(DirectLinkReference<? extends H> reference) {
        return LINK_SlaveHubs.connect(reference);
    }

    /**
     * Runs inside the target hub's context and returns its connectSlaveHub result; it does not
     * touch the parent flag, so callers decide whether the link counts as parent-made.
     */
    public boolean connectMasterHub(UPAspectReference<H> hubRef) {
        return inReturningContext(hubRef, hub -> hub.connectSlaveHub(LINK_MasterHub.getReference()));
    }

    public boolean isRootHub() {
        return !LINK_MasterHub.isConnected();
    }

    protected void onAdapterConnected(UPAspectReference<C> connectorRef) {
        onAdapterChange(connectorRef);
    }

    protected void onAdapterDisconnected(UPAspectReference<C> connectorRef) {
        onAdapterChange(connectorRef);
    }

    protected void onSlaveHubConnected(UPAspectReference<H> hubRef) {
        onSlaveHubChange(hubRef);
    }

    protected void onSlaveHubDisconnected(UPAspectReference<H> hubRef) {
        onSlaveHubChange(hubRef);
    }

    protected void onMasterHubConnected(UPAspectReference<H> hubRef) {
        onMasterHubChange(hubRef);
    }

    protected void onMasterHubDisconnected(UPAspectReference<H> hubRef) {
        // Passes null rather than the departing hub, so that onMasterHubChange sees null as
        // meaning there is no master.
        onMasterHubChange(null);
    }

    /**
     * Recurses up the master chain in a read-only context: if A's master is B and B's master is C,
     * A asks B, B asks C, and C has no master, so it returns its own reference.
     */
    public UPAspectReference<H> getRootHub() {
        if (LINK_MasterHub.isConnected()) {
            return inReturningReadOnlyContext(LINK_MasterHub.getTargetAspectRef(), master -> master.getRootHub());
        } else {
            return getHubReference();
        }
    }

    /**
     * The cast goes through the raw type because getReference is typed on T, not H.
     */
    public UPAspectReference<H> getHubReference() {
        //noinspection unchecked
        return (UPAspectReference<H>) (UPAspectReference) getReference();
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(SlotAspect.EVENTTYPE_ConnectedInSlot, HANDLER_OnConnectedInSlot);
        subscribeStatic(SlotAspect.EVENTTYPE_DisconnectedFromSlot, HANDLER_OnDisconnectedFromSlot);
    }

    /**
     * Does nothing when the new reference equals the current one, including both being null.
     * Otherwise it disconnects the current master and clears the flag before connecting, so
     * setMasterHub(null) only detaches. A later connect through this method leaves the flag false.
     */
    public void setMasterHub(UPAspectReference<H> newHubRef) {
        UPAspectReference<H> currentHub;
        if (LINK_MasterHub.isConnected()) {
            currentHub = LINK_MasterHub.getTargetAspectRef();
        } else {
            currentHub = null;
        }
        if (Objects.equals(newHubRef, currentHub)) {
            return;
        }

        if (currentHub != null) {
            LINK_MasterHub.disconnect();
            FIELD_MasterHubIsParent.set(false);
        }

        if (newHubRef != null) {
            connectMasterHub(newHubRef);
        }
    }

    /**
     * Returns null when there is no parent object or the parent has no aspect of getHubClass. It
     * returns the parent's hub reference even when the connect fails.
     */
    public UPAspectReference<H> connectToParentObjectMasterHub() {
        UPObjectReference parentRef = getCoreAspect().getParentObject();
        if (parentRef == null) {
            return null;
        }

        UPAspectReference<H> parentHubRef = getAspect(parentRef, getHubClass());
        if (parentHubRef == null) {
            return null;
        }

        // Set only after a successful connect, so that leaving the slot later drops this link.
        if (connectMasterHub(parentHubRef)) {
            FIELD_MasterHubIsParent.set(true);
        }
        return parentHubRef;
    }

    /**
     * Aspect class used to find the parent object's hub in connectToParentObjectMasterHub.
     */
    protected abstract Class<H> getHubClass();

    protected abstract void onAdapterChange(UPAspectReference<C> connectorRef);

    protected abstract void onMasterHubChange(UPAspectReference<H> hubRef);

    protected abstract void onSlaveHubChange(UPAspectReference<H> hubRef);
}
