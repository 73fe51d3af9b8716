/*
 * Pairs two players' trade storages through a symmetric partner link, and each side holds its
 * offered items as ordinary storage contents. Network input events open the dialog after a
 * distance or shared-dock check, accept the partner's current content version, refresh both
 * clients, cancel, or execute. Every content change raises a version counter and drops both sides
 * back to not-ready, so an acceptance always refers to the contents as they stood when it was
 * given. Execution runs only when both sides hold the both-ready state. It then moves each side's
 * items into the other's root inventory and disconnects the link, while cancellation returns items
 * to the owner's root inventory.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.SimpleLinkChangeAdapter;
import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.SelectableBaseAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.ReadonlyEventType0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.TradeService;

import java.util.List;

public class TradeAspect extends StorageBaseAspect<TradeAspect> {
	/**
	 * Compared in squared form against distance2, so the reach is 100 units tested as 10000
	 * without a square root.
	 */
	private static final float MAX_TRADE_DIST = 100;

	/**
	 * Counter used only to number the state constants in declaration order: starting at -1, the
	 * pre-increments give NONE_READY 0, PLAYER_1_READY 1, PLAYER_2_READY 2 and BOTH_READY 3, so
	 * reordering these lines renumbers the states.
	 */
	private static int state = -1;
    public final static int STATE_NONE_READY = ++state;
    public final static int STATE_PLAYER_1_READY = ++state;
    public final static int STATE_PLAYER_2_READY = ++state;
    public final static int STATE_BOTH_READY = ++state;

    /**
     * Package-visible so TradeGraphicComponent can reach the trade service through the aspect.
     */
    final ServiceProvider<TradeService> SERVICE_Trade = ServiceProvider.forAspect(this, TradeService.class);
    final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forAspect(this, InventoryService.class);
    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);

    /**
     * Raised by one on every content change; a partner's acceptance copies this value into its
     * accepted version.
     */
    public SimpleField<Integer> FIELD_CurrentVersion = new SimpleField<Integer>(this, Integer.class, 0);
    /**
     * Versions count up from 0, so the default -1 means nothing has been accepted after a reset.
     */
    public SimpleField<Integer> FIELD_CurrentAcceptedVersion = new SimpleField<Integer>(this, Integer.class, -1);
    public SimpleField<Integer> FIELD_CurrentState = new SimpleField<Integer>(this, Integer.class, STATE_NONE_READY);
    /**
     * Slot count reported by getCount; the validator rejects negative values.
     */
    private final SimpleField<Integer> FIELD_Count = new SimpleField<Integer>(this, Integer.class, 12, FieldValidators.greaterOrEqualToZero_Int());

    /**
     * Link creation is vetoed through approveTradePartner, so a pairing forms only when neither
     * side is already trading.
     */
    public SingleDirectLink<TradeAspect, TradeAspect> LINK_TradePartner = new SingleDirectLink<TradeAspect, TradeAspect>(this, new SimpleLinkChangeAdapter<TradeAspect>() {
        @Override
        public boolean approveLink(LinkReference<TradeAspect> linkRef) {
            return approveTradePartner(linkRef.aspectReference);
        }
    });

    public TradeAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Refuses when this side is already linked, when the candidate belongs to the same object, or
     * when the candidate is linked elsewhere.
     */
    private boolean approveTradePartner(UPAspectReference<TradeAspect> aspectRef) {
        if (LINK_TradePartner.isConnected()) {
            return false;
        }
        // The identity lambda pulls the aspect instance out of the read-only context so its link
        // can be inspected.
        TradeAspect aspect = inReturningReadOnlyContext(aspectRef, object -> object);
        if (this.getObjectReference().equals(aspect.getObjectReference())) {
            return false;
        }
        return !aspect.LINK_TradePartner.isConnected();
    }

    public static final NetworkEventType1Args<UPAspectReference> EVENTTYPE_InputOpenTradeDialog = new NetworkEventType1Args<>(UPAspectReference.class);
    private final StaticEventHandler1Args<UPAspectReference> HANDLER_OpenTradeDialog = new SimpleStaticEventHandler1Args<>(this, this::openTradeDialog);

    /**
     * Resets version, accepted version and state on both sides before connecting, so a new trade
     * never inherits ready flags from an earlier one.
     */
    private void openTradeDialog(UPAspectReference<TradeAspect> player2TradeAspect) {
        if (!checkTradeConstraints(player2TradeAspect)) {
            return;
        }
        resetVersion();
        inContext(player2TradeAspect, aspect -> aspect.resetVersion());
        inContext(player2TradeAspect, tradePartner -> LINK_TradePartner.connect(tradePartner.LINK_TradePartner));
    }

    /**
     * Requires both controlled objects to exist and be simulating. Two space suits must be within
     * reach. Otherwise the two top parent objects must match, or the attachments linked to each
     * top parent must share an aspect reference.
     */
    private boolean checkTradeConstraints(UPAspectReference<TradeAspect> player2TradeAspect) {
        final ControllerAspect player1 = this.getAspectDirect(ControllerAspect.class);
        final UPAspectReference<ControllableAspect> player1Controllable = player1.getControlled();
        final UPAspectReference<ControllableAspect> player2Controllable = inReturningReadOnlyContext(getAspect(player2TradeAspect, ControllerAspect.class), aspect -> aspect.getControlled());

        // This early rejection sends no error message, unlike the later failures.
        if (player1Controllable == null || player2Controllable == null || !isSimulating(player1Controllable) || !isSimulating(player2Controllable)) {
            return false;
        }

        if (hasAspect(player1Controllable, SpaceSuitAspect.class) && hasAspect(player2Controllable, SpaceSuitAspect.class)) {
            // If both players are in space suits, we need to check a radius to allow them to trade
            final UPVector player2Location = inReturningReadOnlyContext(getAspect(player2TradeAspect, UPPhysicalCoreAspect.class), aspect -> aspect.getLocation());
            final UPVector player1Location = getCoreAspect().getLocation();

            // Example: at 99 units the squared distance 9801 is below 10000 and passes; at exactly
            // 100 units, 10000 is not below 10000 and fails.
            if (player1Location.distance2(player2Location) >= MAX_TRADE_DIST*MAX_TRADE_DIST) {
                onError("Too far away");
                return false;
            }
        } else {
        	// otherwise, we need to check that they are docked to the same or attached to the same thing
        	final UPObjectReference player1TopParent = this.getCoreAspect().getTopParentObject();
        	final UPObjectReference player2TopParent = this.inReturningReadOnlyContext(this.getAspect(player2TradeAspect, UPPhysicalCoreAspect.class), aspect -> aspect.getTopParentObject());
        	
        	if (!player1TopParent.equals(player2TopParent)) {
        		// Alright, so they're not in the same root... but are they attached to the same root?
        		final List<DirectLinkReference<AttachmentBaseAspect>> player1Attachments = this.inReturningReadOnlyContext(this.getAspect(player1TopParent, UPPhysicalCoreAspect.class), physical -> physical.LINK_Attachments.getTargets());
        		final List<DirectLinkReference<AttachmentBaseAspect>> player2Attachments = this.inReturningReadOnlyContext(this.getAspect(player2TopParent, UPPhysicalCoreAspect.class), physical -> physical.LINK_Attachments.getTargets());
        		
        		// we need to find an attachment that both players are attached to
        		boolean found = false;
        		// The labeled break leaves both loops at the first shared attachment; the pairwise
        		// compare costs the product of the two list sizes.
        		l1: for (DirectLinkReference<AttachmentBaseAspect> player1Attachment : player1Attachments) {
        			for (DirectLinkReference<AttachmentBaseAspect> player2Attachment : player2Attachments) {
        				if (player1Attachment.aspectReference.equals(player2Attachment.aspectReference)) {
        					found = true;
        					break l1;
        				}
        			}
        		}
        		
        		// The first two branches cover exactly one player being in a suit; reaching the
        		// last message means neither is.
        		if (!found) {
        			// Alright, they're just not attached to the same things at all
	        		if (hasAspect(player1Controllable, SpaceSuitAspect.class) && !hasAspect(player2Controllable, SpaceSuitAspect.class)) {
	        			// if player 1 is in a spacesuit, then player 2 has to exit his ship to trade
	        			onError("Both players must be outside their ship");
	        			return false;
	        		}
	        		if (!hasAspect(player1Controllable, SpaceSuitAspect.class) && hasAspect(player2Controllable, SpaceSuitAspect.class)) {
	        			// if player 2 is in a spacesuit, then player 1 has to exit his ship to trade
	        			onError("Both players must be outside their ship");
	        			return false;
	        		}
	        		// if neither are, then they both have to come back to the same ship and re-dock to trade
	        		onError("Must be docked to other player");
	        		return false;
        		}
        	}
        }
        return true;
    }

    /**
     * Acts on this aspect only; openTradeDialog calls it on each side.
     */
    private void resetVersion() {
        FIELD_CurrentVersion.set(FIELD_CurrentVersion.getDefaultValue());
        FIELD_CurrentAcceptedVersion.set(FIELD_CurrentAcceptedVersion.getDefaultValue());
        FIELD_CurrentState.set(STATE_NONE_READY);
    }

    public static final NetworkEventType1Args<UPAspectReference> EVENTTYPE_InputAcceptVersion = new NetworkEventType1Args<>(UPAspectReference.class);
    private final StaticEventHandler1Args<UPAspectReference> HANDLER_AcceptVersion = new SimpleStaticEventHandler1Args<>(this, this::acceptVersion);

    /**
     * Ignored unless the argument is this aspect or the current partner. Example: A accepts first,
     * so A goes to PLAYER_1_READY (1) and B to PLAYER_2_READY (2). When B then accepts, B's state
     * is 2, so both become BOTH_READY (3). Other states only update the accepted version.
     */
    private void acceptVersion(UPAspectReference<TradeAspect> player2TradeAspect) {
        if (!player2TradeAspect.equals(getReference()) &&
                !player2TradeAspect.equals(LINK_TradePartner.getTargetAspectRef())) {
            return;
        }

        FIELD_CurrentAcceptedVersion.set(inReturningReadOnlyContext(player2TradeAspect, aspect -> aspect.FIELD_CurrentVersion.get()));
        if (FIELD_CurrentState.get() == STATE_NONE_READY) {
            FIELD_CurrentState.set(STATE_PLAYER_1_READY);
            inContext(player2TradeAspect, aspect -> aspect.FIELD_CurrentState.set(STATE_PLAYER_2_READY));
        } else if (FIELD_CurrentState.get() == STATE_PLAYER_2_READY) {
            FIELD_CurrentState.set(STATE_BOTH_READY);
            inContext(player2TradeAspect, aspect -> aspect.FIELD_CurrentState.set(STATE_BOTH_READY));
        }
    }

    public static final NetworkEventType1Args<UPAspectReference> EVENTTYPE_InputUpdateContents = new NetworkEventType1Args<>(UPAspectReference.class);
    public static final ReadonlyEventType0Args EVENTTYPE_OnContentsChanged = new ReadonlyEventType0Args();

    private final StaticEventHandler1Args<UPAspectReference> HANDLER_UpdateContents = new SimpleStaticEventHandler1Args<>(this, this::updateContents);

    /**
     * Only this aspect or the partner may trigger it; both sides then refresh their client
     * dialogs.
     */
    private void updateContents(UPAspectReference<TradeAspect> aspectRef) {
        if (aspectRef.equals(LINK_TradePartner.getTargetAspectRef()) ||
                aspectRef.equals(getReference())) {
            inContext(aspectRef, TradeAspect::onContentsChangedOnClient);
            inContext(getReference(), TradeAspect::onContentsChangedOnClient);
        }
    }

    public final static NetworkEventType1Args<UPAspectReference> EVENTTYPE_InputCancelTrade = new NetworkEventType1Args<>(UPAspectReference.class);
    /**
     * Both cancelTrade calls return early once the link is gone, so they must run before
     * closeTradeDialog disconnects it.
     */
    private final StaticEventHandler1Args<UPAspectReference> HANDLER_CancelTrade = new SimpleStaticEventHandler1Args<>(this, player2TradeAspect -> {
        cancelTrade(getObject().<TradeAspect>getAspect(TradeAspect.class).getReference());
        cancelTrade(player2TradeAspect);
        closeTradeDialog();
    });

    public final static NetworkEventType1Args<UPAspectReference> EVENTTYPE_InputExecuteTrade = new NetworkEventType1Args<>(UPAspectReference.class);
    /**
     * Ignored unless both sides are at BOTH_READY; after the transfer the link is dropped.
     */
    private final StaticEventHandler1Args<UPAspectReference> HANDLER_ExecuteTrade = new SimpleStaticEventHandler1Args<>(this, player2TradeAspect -> {
        if (!isAcceptedByBoth(player2TradeAspect)) {
            return;
        }
        executeTrade(player2TradeAspect);
        closeTradeDialog();
    });

    /**
     * Items go back into the inventory of the top parent of the trade aspect's own object. If that
     * inventory is not simulating, an error is logged and the items stay in trade storage, yet the
     * cancel message is still sent.
     */
    private void cancelTrade(UPAspectReference<TradeAspect> player1TradeAspect) {
        if (!player1TradeAspect.equals(getReference()) &&
                !player1TradeAspect.equals(LINK_TradePartner.getTargetAspectRef())) {
            return;
        }

        if (!LINK_TradePartner.isConnected()) {
            return;
        }

        // The root is resolved before entering the aspect's context, and the inventory lookup
        // inside uses it.
        final UPObjectReference rootRef = inReturningReadOnlyContext(player1TradeAspect.getObjectReference(), object -> object.getTopParentReference());

        // Return items to the inventory
        inContext(player1TradeAspect, aspect -> {
            final UPAspectReference<InventoryStorageAspect> inventoryRef = SERVICE_Inventory.get().getInventoryReference(rootRef);
            if (!isSimulating(inventoryRef)) {
                logger().error("Cannot find inventory to transfer trade items into");
                return;
            }
            inContext(inventoryRef, inv -> aspect.transferAllItems(inv.getReference()));
        });

        // Message
        SERVICE_Message.get().sendSystemMessage("Trade was cancelled", getReference(), LINK_TradePartner.getTargetAspectRef());
    }

    /**
     * A null partner state counts as not accepted.
     */
    private boolean isAcceptedByBoth(UPAspectReference<TradeAspect> player2TradeAspect) {
        if (FIELD_CurrentState.get() != STATE_BOTH_READY) {
            return false;
        }
        final Integer partnerState = inReturningReadOnlyContext(player2TradeAspect, aspect -> aspect.FIELD_CurrentState.get());
        return partnerState != null && partnerState == STATE_BOTH_READY;
    }

    /**
     * Both roots are resolved before any transfer, and each side's items land in the inventory of
     * the other side's root.
     */
    private void executeTrade(UPAspectReference<TradeAspect> player2TradeAspect) {
        if (!player2TradeAspect.equals(getReference()) &&
                !player2TradeAspect.equals(LINK_TradePartner.getTargetAspectRef())) {
            return;
        }

        final UPObjectReference rootRef1 = inReturningReadOnlyContext(getReference().getObjectReference(), object -> object.getTopParentReference());
        final UPObjectReference rootRef2 = inReturningReadOnlyContext(player2TradeAspect.getObjectReference(), object -> object.getTopParentReference());

        // Send each side's items into the other player's inventory
        inContext(getReference(), aspect -> {
            inContext(SERVICE_Inventory.get().getInventoryReference(rootRef2),
                inv -> aspect.transferAllItems(inv.getReference()));
        });
        inContext(player2TradeAspect, aspect -> {
            inContext(SERVICE_Inventory.get().getInventoryReference(rootRef1),
                inv -> aspect.transferAllItems(inv.getReference()));
        });

        // Message
        SERVICE_Message.get().sendSystemMessage("Trade was completed successfully", getReference(), player2TradeAspect);
    }

    private void closeTradeDialog() {
        if (LINK_TradePartner.isConnected()) {
            LINK_TradePartner.disconnect();
        }
    }

    /**
     * Graphic definition for the trade dialog, drawn by TradeGraphicComponent.
     */
    private final GraphicComponentDefinition<TradeGraphicComponent> GRAPHIC_TradeDialog = new GraphicComponentDefinition<>(this, TradeGraphicComponent.class);

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_InputOpenTradeDialog, HANDLER_OpenTradeDialog);
        subscribeStatic(EVENTTYPE_InputAcceptVersion, HANDLER_AcceptVersion);
        subscribeStatic(EVENTTYPE_InputUpdateContents, HANDLER_UpdateContents);
        subscribeStatic(EVENTTYPE_InputCancelTrade, HANDLER_CancelTrade);
        subscribeStatic(EVENTTYPE_InputExecuteTrade, HANDLER_ExecuteTrade);
    }

    @Override
	protected void onActivationClient() {
		super.onActivationClient();

		// Menu building is subscribed on the client only, at activation.
		subscribeClient(SelectableBaseAspect.EVENTTYPE_BuildMenuSelected, this::buildMenu);
    }

    /**
     * Adds a Trade entry only if the local side is not trading, and the selected object is
     * controlled by a controller with a TradeAspect. That trader must also not be trading and must
     * be conscious when it has a CharacterAspect. The entry fires the open-dialog event for the
     * local character.
     */
    private void buildMenu(SelectionMenuBuilder menuBuilder) {
		logger().debug("Building menu");

		final UPObjectReference selectedObjectRef = menuBuilder.getSelectedObject();

		final UPObjectReference localCharacterRef = getSimulator().getLocalCharacter();
		
		if (LINK_TradePartner.isConnected()) {
			logger().info("You are already trading");
			return;
		}

        inReadOnlyContext(selectedObjectRef, selectedObject -> {
            final ControllableAspect controllableAspect = selectedObject.getAspect(ControllableAspect.class);
            if (controllableAspect == null) { return; }
            final UPAspectReference<ControllerAspect> selectedController = controllableAspect.getControllerAspect();
            if (selectedController == null) { return; }
            final UPAspectReference<TradeAspect> tradeAspectRef = getAspect(selectedController, TradeAspect.class);
            if(tradeAspectRef == null) {
                logger().info("The trade aspect does not exist");
                return;
            }

            inReadOnlyContext(tradeAspectRef, tradeAspect -> {

                CharacterAspect charAspect = tradeAspect.getObject().getAspect(CharacterAspect.class);
                if(charAspect != null && !charAspect.isConscious()) {
                    logger().info("Character is not conscious");
                    return;
                }

                if (tradeAspect.LINK_TradePartner.isConnected()) {
                    logger().info("That player is already trading");
                    return;
                }
                menuBuilder.addItem("/Trade", EVENTTYPE_InputOpenTradeDialog, localCharacterRef, tradeAspectRef);
            });
        });
	}


	@Override
	public void onContentsChanged() {
		super.onContentsChanged();

		fireEvent(EVENTTYPE_OnContentsChanged);
        fireEvent(EVENTTYPE_InputUpdateContents, getReference());
        FIELD_CurrentVersion.set(FIELD_CurrentVersion.get() + 1);
        SERVICE_Trade.get().playerTradeUnready(getReference());

        if (FIELD_CurrentState.get() != STATE_NONE_READY) {
            FIELD_CurrentState.set(STATE_NONE_READY);
            inContext(LINK_TradePartner.getTargetAspectRef(), aspect -> aspect.FIELD_CurrentState.set(STATE_NONE_READY));
        }
	}

    @Override
    public void onContentsChangedOnClient() {
        SERVICE_Trade.get().refreshDialog(getReference());
    }

    @Override
    protected int approveItemAddition(UPObjectReference item, Integer slotKey, int quantity) {
        Dev.checkNotNull(item);
        Dev.check(quantity > 0);
        return quantity;
    }

    @Override
    protected int getCount() {
        return FIELD_Count.get();
    }

    @Override
    protected void onError(String message) {
        final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);
        SERVICE_Message.get().sendSystemMessage(message, MessagePacket.Importance.MEDIUM, getReference());
    }

    @Override
    protected boolean checkSufficientVolume(UPObjectReference item, int quantity) {
        return true;
    }



}
