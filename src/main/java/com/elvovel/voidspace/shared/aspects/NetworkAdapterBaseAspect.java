package com.elvovel.voidspace.shared.aspects;

import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.SimpleLinkChangeAdapter;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

/**
 * Links an adapter to one hub. A hub on the adapter's own object takes priority; otherwise the
 * nearest hub up the chain of parent slots is used.
 */
public abstract class NetworkAdapterBaseAspect<T extends NetworkAdapterBaseAspect<T,C,H>, C extends NetworkAdapterBaseAspect<?,C,H>, H extends NetworkHubBasAspect<?,H,C>> extends UPAspect<T> {

	public NetworkAdapterBaseAspect(Simulator simulator) {
		super(simulator);
	}

	/**
	 * The link callbacks only forward to the overridable hooks at the end of the class.
	 */
	public final SingleDirectLink<C, H> LINK_Hub = new SingleDirectLink<C, H>(this, new SimpleLinkChangeAdapter<H>(){
		@Override
		public void postLink(LinkReference<H> targetAspect) {
			onHubConnected();
		}
		@Override
		public void preUnlink(LinkReference<H> targetAspect) {
			onBeforeHubDisconnect();
		}
		@Override
		public void postUnlink(LinkReference<H> targetAspect) {
			onHubDisconnected();
		}
	});

	@Override
	protected void onConstruction(){
		// Connects to a hub on the same object as soon as the aspect is constructed.
		connectSelfHub();
	}

	/*******************************
	 * Event Handling
	 *******************************/
	@Override
	protected void subscribeStaticEventHandlers() {
		super.subscribeStaticEventHandlers();

		// Runs before destruction so the hub can still be reached over the link.
		subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_OnBeforeDestruction, HANDLER_OnDestruction);

		// Connect to or disconnect from the hub as the object is placed into or removed from a slot
		subscribeStatic(SlotAspect.EVENTTYPE_ConnectedInSlot, HANDLER_OnConnectedInSlot);
		subscribeStatic(SlotAspect.EVENTTYPE_DisconnectedFromSlot, HANDLER_OnDisconnectedFromSlot);
	}

	private final StaticEventHandler1Args<ChildLinkReference> HANDLER_OnConnectedInSlot = new StaticEventHandler1Args<ChildLinkReference>(this) {
		@Override
		public void call(ChildLinkReference arg1) {
			connectToHub();
		}
	};

	private final StaticEventHandler1Args<ChildLinkReference> HANDLER_OnDisconnectedFromSlot = new StaticEventHandler1Args<ChildLinkReference>(this) {
		@Override
		public void call(ChildLinkReference arg1) {
			disconnectFromHub();
		}
	};

	protected void disconnectFromHub() {
		// A hub on the adapter's own object is never disconnected, so that link survives the
		// object moving between slots.
		if (LINK_Hub.isConnected() && !LINK_Hub.getTargetObjectRef().equals(getObjectReference())) {
			LINK_Hub.disconnect();
		}
	}

	private final StaticEventHandler2Args<UPObjectReference, DestructionCause> HANDLER_OnDestruction = new StaticEventHandler2Args<UPObjectReference, DestructionCause>(this) {
		@Override
		public void call(UPObjectReference arg1, DestructionCause arg2) {
			if (LINK_Hub.isConnected()) {
				// The hub is asked for a state update while the link is still connected.
				scheduleUpdateOnHub(); //force the hub to do a state update because we no longer exist
			}
		}
	};

	/**
	 * Gets this as a type-agnostic adapter reference
	 */
	@SuppressWarnings("unchecked")
	public  UPAspectReference<C> getAdapterReference() {
		// The cast goes through a wildcard because the compiler sees no relation between T and C.
		return (UPAspectReference<C>)(UPAspectReference<?>)getReference();
	}

	public UPAspectReference<H> getHubReference() {
		return LINK_Hub.getTargetAspectRef();
	}

	public void scheduleUpdateOnHub() {
		UPAspectReference<H> hubRef = getHubReference();
		// Without a hub there is nothing to update.
		if (hubRef != null) {
			inContext(hubRef, hub -> hub.onAdapterChange(getAdapterReference()));
		}
	}

	public boolean isConnectedToHub() {
		return LINK_Hub.isConnected();
	}

	protected abstract Class<H> getHubClass();

	@SuppressWarnings("unchecked")
	private boolean connectSelfHub() {
		H selfHub = getAspectDirect(getHubClass());
		// Returns true when a hub on this object is used, whether it was already linked or is
		// linked now. Returns false when this object has no hub.
		if (LINK_Hub.isConnected() && LINK_Hub.getTargetObjectRef().equals(getObjectReference())) {
			return true;
		} else if (selfHub != null) {
			// The hub side makes the connection.
			selfHub.connectAdapter(LINK_Hub.getReference());
			return true;
		}
		return false;
	}

	/**
	 * Tries to find the nearest hub parent, if one is found than we try to hook into it
	 * If successful returns an aspect reference to the hub
	 */
	public UPAspectReference<H> connectToHub() {
		// A hub on this object wins over any parent hub.
		boolean isSelfHub = connectSelfHub();
		if (isSelfHub) return getHubReference();

		UPAspectReference<H> hubRef = findHub(getCoreAspect().getParentLink());
		// With no hub found, any existing link is left as it is.
		if (hubRef == null) return null;

		UPAspectReference<H> currentHub = LINK_Hub.getTargetAspectRef();
		// Already linked to the nearest hub, so nothing changes.
		if (hubRef.equals(currentHub)) return hubRef; //Already connected to proper hub

		//Disconnect from old hub if different than the one we want to connect to
		if (currentHub != null) {
			disconnectFromHub();
		}

		inContext(hubRef, hub -> hub.connectAdapter(LINK_Hub.getReference()));
		return hubRef;
	}

	/**
	 * Finds the nearest hub
	 */
	private UPAspectReference<H> findHub(ChildLinkReference<?> link) {
		// The search stops at the top of the tree, at a parent not simulated here, or at a link
		// that cannot carry the connection.
		if (link == null) return null;
		if (!isSimulating(link.aspectReference)) return null;
		if (!canConnectThrough(link)) return null;

		UPObjectReference parentRef = link.aspectReference.getObjectReference();

		// The nearest ancestor with a hub wins; farther ones are never checked.
		UPAspectReference<H> parentHubRef = getAspect(parentRef, getHubClass());
		if (parentHubRef != null) {
			return parentHubRef;
		}

		// Recurses one level up through the parent's own parent link.
		ChildLinkReference<?> parentParentLink = inReturningReadOnlyContext(parentRef, parent -> parent.getCoreAspect().getParentLink());
		return findHub(parentParentLink);
	}

	/**
	 * Tests whether we can connect a particular link.
	 * By default any link into a slot counts
	 */
	protected boolean canConnectThrough(ChildLinkReference<?> link) {
		// Subclasses can override this to allow other link kinds.
		return UPUtils.isSubclassOf(link.getAspectReference().getAspectClass(), SlotAspect.class);
	}

	/**
	 * Indicates that we linked to the Hub
	 */
	protected void onHubConnected() {
	}

	/**
	 * Indicates that we unlinked from the Hub
	 */
	protected void onHubDisconnected() {
	}

	/**
	 * Indicates that we're about to unlink
	 */
	protected void onBeforeHubDisconnect() {
	}
}
