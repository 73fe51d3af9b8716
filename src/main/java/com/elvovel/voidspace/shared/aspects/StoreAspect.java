/*
 * Lets a character open another object's store or manage its own store, and carries out trades
 * between two store aspects. On the client, activation subscribes buildMenu to selection menu
 * building, which adds a menu item that fires one of the read-only dialog events. The statically
 * subscribed handlers pass those events on to StoreService dialogs. The two network events run
 * executeTransaction or executeFluidTransaction on the paying aspect, which checks the order
 * through StoreService and then moves items between inventories found through InventoryService,
 * sending a system message on failure or success.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.database.framework.shared.store.StoreOrderData;
import com.elvovel.gefcommon.shared.elements.StoreOrder;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.SelectableBaseAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.NetworkEventType3Args;
import com.elvovel.networking.framework.types.ReadonlyEventType0Args;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler3Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.StaticEventHandler3Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.services.FluidService;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.StoreService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

import java.util.Map;

/**
 * The StoreAspect class manages interactions between an object that the user may buy from and an object that the user sells from
 */
public class StoreAspect extends UPAspect<StoreAspect> {
    /**
     * Fired from the "/Store" menu item with the seller's store aspect reference as argument;
     * handled by openStoreDialog.
     */
    public final static ReadonlyEventType1Args<UPAspectReference> EVENTTYPE_OpenStoreDialog = new ReadonlyEventType1Args<>();
    /**
     * Fired from the "/Store Manager" menu item when the selection shares the local character's
     * top parent; takes no arguments.
     */
    public final static ReadonlyEventType0Args EVENTTYPE_OpenStoreManagerDialog = new ReadonlyEventType0Args();

    /**
     * Carries the seller's store aspect, the order and the repeat count; the argument classes are
     * passed in the same order as the type parameters.
     */
    public final static NetworkEventType3Args<UPAspectReference, StoreOrderData, Integer> EVENTTYPE_ExecuteTransaction
            = new NetworkEventType3Args<>(UPAspectReference.class, StoreOrderData.class, Integer.class);

    /**
     * Carries the tank transfer, the seller's store aspect and the order; no repeat count is sent,
     * because executeFluidTransaction derives it from the transfer amount.
     */
    public final static NetworkEventType3Args<FluidService.TankTransferData, UPAspectReference, StoreOrderData> EVENTTYPE_ExecuteFluidTransaction
            = new NetworkEventType3Args<>(FluidService.TankTransferData.class, UPAspectReference.class, StoreOrderData.class);

    /**
     * Providers are bound to this aspect and resolved through get() each time a service is used.
     */
    private final ServiceProvider<StoreService> SERVICE_Store = ServiceProvider.forAspect(this, StoreService.class);
    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);
    private final ServiceProvider<FluidService> SERVICE_Fluid = ServiceProvider.forAspect(this, FluidService.class);

    /**
     * Subscribed only on client activation, unlike the other handlers, which are static
     * subscriptions.
     */
    private final StaticEventHandler1Args<SelectionMenuBuilder> HANDLER_BuildMenu = new SimpleStaticEventHandler1Args<>(this, this::buildMenu);

    private final StaticEventHandler1Args<UPAspectReference> HANDLER_OpenStoreDialog = new SimpleStaticEventHandler1Args<>(this, this::openStoreDialog);
    private final StaticEventHandler0Args HANDLER_OpenStoreManagerDialog = new SimpleStaticEventHandler0Args(this, this::openStoreManagerDialog);
    private final StaticEventHandler3Args<UPAspectReference, StoreOrderData, Integer> HANDLER_ExecuteTransaction
            = new SimpleStaticEventHandler3Args<>(this, this::executeTransaction);
    private final StaticEventHandler3Args<FluidService.TankTransferData, UPAspectReference, StoreOrderData> HANDLER_ExecuteFluidTransaction
            = new SimpleStaticEventHandler3Args<>(this, this::executeFluidTransaction);


    public StoreAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Calls super first so base-class subscriptions stay in place, then pairs each event type with
     * its handler.
     */
    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_OpenStoreDialog, HANDLER_OpenStoreDialog);
        subscribeStatic(EVENTTYPE_OpenStoreManagerDialog, HANDLER_OpenStoreManagerDialog);
        subscribeStatic(EVENTTYPE_ExecuteTransaction, HANDLER_ExecuteTransaction);
        subscribeStatic(EVENTTYPE_ExecuteFluidTransaction, HANDLER_ExecuteFluidTransaction);
    }

    @Override
    protected void onActivationClient() {
        super.onActivationClient();
        subscribeClient(SelectableBaseAspect.EVENTTYPE_BuildMenuSelected, HANDLER_BuildMenu);
    }

    /**
     * Adds at most one store item to the selection menu. It adds the manager item when the
     * selected object and the local character share a top parent. Otherwise it adds a store item
     * pointing at the StoreAspect on the object that controls the selection.
     */
    private void buildMenu(final SelectionMenuBuilder menuBuilder) {

        final UPObjectReference localCharacterRef = getSimulator().getLocalCharacter();

        UPObjectReference targetTopParentRef = inReturningReadOnlyContext(menuBuilder.getSelectedObject(), (UPObject object) -> object.getTopParentReference());

        UPObjectReference localTopParentRef = inReturningReadOnlyContext(localCharacterRef, (UPObject object) -> object.getTopParentReference());

        // Comparing top parents rather than the objects themselves means that selecting anything
        // inside the character's own hierarchy offers the manager item.
        if (targetTopParentRef.equals(localTopParentRef)) {
            menuBuilder.addItem("/Store Manager", EVENTTYPE_OpenStoreManagerDialog, localCharacterRef);
        } else {
            // Resolves to null, so that no item is added, when the selection has no controller,
            // the controller is not simulated here, the controlling character is unconscious, or
            // the controller's object has no StoreAspect.
            UPAspectReference<StoreAspect> selectedStoreAspectRef = inReturningReadOnlyContext(menuBuilder.getSelectedObject(), (UPObject selectedObject) -> {
                ControllableAspect ctrlAspect = selectedObject.getAspect(ControllableAspect.class);
                if (ctrlAspect.getController() == null) {
                    return null;
                }
                UPAspectReference<ControllerAspect> ctrlAspectRef = ctrlAspect.getController().aspectReference;
                // The controller is read inside its own context below, so it must be simulated
                // locally; otherwise the lookup stops here.
                if (!isSimulating(ctrlAspectRef)) {
                    return null;
                }

                return inReturningReadOnlyContext(selectedObject.getAspect(ControllableAspect.class).getController().aspectReference, (ControllerAspect controller) -> {
                    CharacterAspect charAspect = controller.getObject().getAspect(CharacterAspect.class);
                    // Objects without a CharacterAspect skip the consciousness check and can still
                    // offer a store.
                    if (charAspect != null) {
                        if (!charAspect.isConscious()) {
                            return null;
                        }
                    }
                    StoreAspect storeAspect = controller.getObject().getAspect(StoreAspect.class);
                    if (storeAspect == null) {
                        return null;
                    }
                    return storeAspect.getReference();
                });
            });
            if (selectedStoreAspectRef == null) {
                logger().info("The store aspect does not exist");
                return;
            }
            // Targets the local character; the selected store reference becomes the event argument
            // that openStoreDialog receives.
            menuBuilder.addItem("/Store", EVENTTYPE_OpenStoreDialog, localCharacterRef, selectedStoreAspectRef);
        }
    }

    /**
     * Runs on the local character's aspect and opens the dialog for the seller's store passed in
     * as the argument.
     */
    private void openStoreDialog(final UPAspectReference<StoreAspect> targetStoreAspectRef) {
        SERVICE_Store.get().openDialog(targetStoreAspectRef);
    }

    /**
     * Passes this aspect's own reference, so the manager dialog works on the local character's
     * store.
     */
    private void openStoreManagerDialog() {
        SERVICE_Store.get().openStoreManagerDialog(getReference());
    }

    /**
     * Pays for a fluid purchase. The repeat count comes from the transfer amount divided by the
     * order's volume filter, and the buyer's payment items move into the seller's first suit
     * inventory. FluidService then performs the tank transfer. Nothing happens when the order has
     * no volume filter.
     */
    private void executeFluidTransaction(FluidService.TankTransferData transferData, UPAspectReference<StoreAspect> player2StoreAspect, StoreOrder storeOrder) {
        UPObjectReference rootRef1 = inReturningReadOnlyContext(getReference().getObjectReference(), (UPObject object) -> object.getTopParentReference());
        UPObjectReference reference = inReturningReadOnlyContext(player2StoreAspect.getObjectReference(), (UPObject object) -> object.getTopParentReference());

        // The volume filter value is cast to a string and parsed, so it must hold a number.
        if (SERVICE_Store.get().getFieldFilterValue(storeOrder, "volume", false) != null){

        float volume = Float.parseFloat((String) SERVICE_Store.get().getFieldFilterValue(storeOrder, "volume", false));
        // Rounded up so that a partial unit is still paid in full; for example, targetAmount 250
        // with volume 100 gives 2.5 and so 3 repeats.
        int requiredRepeats = (int) Math.ceil(transferData.targetAmount/volume);
            // Only the buyer's payment is checked here; a null map from StoreService means not all
            // required items are present.
            boolean requirementsMet = SERVICE_Store.get().getAllRequiredItemsForPayment(storeOrder, getObjectReference(), requiredRepeats, false) != null;

        if (!requirementsMet) {
            // The failure message goes to both this aspect and the seller.
            SERVICE_Message.get().sendSystemMessage("Did not have all required items for store order", MessagePacket.Importance.MEDIUM, getReference(), player2StoreAspect);
            return;
        }


        int repeats = requiredRepeats;

            // Inside this aspect's context the payment map is computed again, and the transfer
            // runs from the inventory of the buyer's top parent.
            inContext(getReference(), (StoreAspect aspect) -> {
            StoreService storeService = Dev.checkNotNull(aspect.getSimulator().getServiceConfiguration().getBinding(StoreService.class));
            InventoryService inventoryService = Dev.checkNotNull(aspect.getSimulator().getServiceConfiguration().getBinding(InventoryService.class));
                 Map<UPObjectReference, Integer> buyerItems = storeService.getAllRequiredItemsForPayment(storeOrder, this.getObjectReference(), repeats, false);
                inContext(inventoryService.getInventoryReference(rootRef1), inv -> {
                    // Payment goes to the first suit inventory of the seller's object, not to the
                    // inventory of its top parent as in executeTransaction.
                    UPAspectReference<InventoryStorageAspect> invReference = (UPAspectReference) inventoryService.getSuitInventories(player2StoreAspect.getObjectReference()).get(0);
                    UPAspectReference<StorageBaseAspect> targetInvRef = (UPAspectReference) inReturningContext(invReference, targetInv -> targetInv.getReference());

                    // Only the item transfer runs under internal permissions; the fluid transfer
                    // that follows does not.
                    VoidspacePermissionService.withInternalPermissions(inv, () -> {
                        inv.transferAllItemsInMap(buyerItems, targetInvRef);
                    });

                    // NTODO manage energy and fuel

                    SERVICE_Fluid.get().executeFluidTransfer(transferData);

            });


        });

    }
    }

    /**
     * Trades repeats units of an order between this aspect, which pays, and player2StoreAspect,
     * which supplies the offer. Both sides are checked first. Then the payment moves from the
     * buyer's root inventory to the seller's, and the offer moves the other way. Each receiving
     * dialog is refreshed, and a success message goes to both sides.
     */
    private void executeTransaction(final UPAspectReference<StoreAspect> player2StoreAspect, final StoreOrder storeOrder, final int repeats) {
        // Inventories are looked up by top parent, so items leave and arrive at the root object's
        // inventory rather than at the aspect's own object.
        UPObjectReference rootRef1 = inReturningReadOnlyContext(getReference().getObjectReference(), (UPObject object) -> object.getTopParentReference());
        UPObjectReference rootRef2 = inReturningReadOnlyContext(player2StoreAspect.getObjectReference(), (UPObject object) -> object.getTopParentReference());
        // Both sides are validated before either transfer, so a missing item on either side stops
        // the trade before anything moves.
        boolean requirementsMet = checkRequirementsMet(player2StoreAspect, storeOrder, repeats);
        if (!requirementsMet) {
            SERVICE_Message.get().sendSystemMessage("Did not have all required items for store order", MessagePacket.Importance.MEDIUM, getReference(), player2StoreAspect);
            return;
        }
        inContext(getReference(), (StoreAspect aspect) -> {
            final StoreService storeService = Dev.checkNotNull(aspect.getSimulator().getServiceConfiguration().getBinding(StoreService.class));
            final InventoryService inventoryService = Dev.checkNotNull(aspect.getSimulator().getServiceConfiguration().getBinding(InventoryService.class));
            // The payment items are taken from this aspect's object.
            Map<UPObjectReference, Integer> buyerItems = storeService.getAllRequiredItemsForPayment(storeOrder, this.getObjectReference(), repeats, false);
            inContext(inventoryService.getInventoryReference(rootRef1), inv -> {
                UPAspectReference<StorageBaseAspect> targetInvRef = (UPAspectReference) inReturningContext(inventoryService.getInventoryReference(rootRef2), targetInv -> targetInv.getReference());
                inv.transferAllItemsInMap(buyerItems, targetInvRef);
                inventoryService.refreshDialog(targetInvRef);

            });

        });
        // The offer transfer runs in the seller's context, using the seller's own StoreService
        // binding, and delivers into the buyer's root inventory.
        inContext(player2StoreAspect, (StoreAspect aspect) -> {
            final StoreService storeService = Dev.checkNotNull(aspect.getSimulator().getServiceConfiguration().getBinding(StoreService.class));
            final InventoryService inventoryService = Dev.checkNotNull(aspect.getSimulator().getServiceConfiguration().getBinding(InventoryService.class));
            Map<UPObjectReference, Integer> sellerItems = storeService.getAllRequiredItemsForOffer(storeOrder, player2StoreAspect.getObjectReference(), repeats, false);
            inContext(inventoryService.getInventoryReference(rootRef2), inv -> {
                UPAspectReference<StorageBaseAspect> targetInvRef = (UPAspectReference) inReturningContext(inventoryService.getInventoryReference(rootRef1), targetInv -> targetInv.getReference());
                inv.transferAllItemsInMap(sellerItems, targetInvRef);
                inventoryService.refreshDialog(targetInvRef);

            });
        });
        // Sent after both transfers, without checking their outcome.
        SERVICE_Message.get().sendSystemMessage("Transaction was completed successfully", getReference(), player2StoreAspect);
    }

    /**
     * Returns true only when StoreService finds both the payment items on this aspect's object and
     * the offer items on the seller's object for the given repeats. A null map from either call
     * means false.
     */
    public boolean checkRequirementsMet(final UPAspectReference<StoreAspect> player2StoreAspect, final StoreOrder storeOrder, final int repeats) {
        StoreService SERVICE_Store = getSimulator().getServiceConfiguration().getBinding(StoreService.class);
        UPObjectReference objectReference = getObjectReference();
        boolean result = false;
        boolean paymentItemsValid = SERVICE_Store.getAllRequiredItemsForPayment(storeOrder, objectReference, repeats, false) != null;

        // The offer side is evaluated in the seller's context, because those items live on the
        // seller's object.
        boolean offerItemsValid = inReturningContext(player2StoreAspect, aspect -> {
            StoreService storeService = aspect.getSimulator().getServiceConfiguration().getBinding(StoreService.class);
            Map<UPObjectReference, Integer> offerItems = storeService.getAllRequiredItemsForOffer(storeOrder, player2StoreAspect.getObjectReference(), repeats, false);
            return offerItems != null;
        });
        // result is never changed from false, so this returns false whenever either side is
        // missing.
        return offerItemsValid && paymentItemsValid ? true : result;
    }
}
