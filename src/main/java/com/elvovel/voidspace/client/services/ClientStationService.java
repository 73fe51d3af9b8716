/*
 * Client side of the station dialog. Opening a station part collects the parts attached to it,
 * registers their cabins and controllables, shows the passengers in a dialog component, and then
 * loads the store offers of every passenger. Offers arrive through store-service callbacks and are
 * split into item offers and fluid offers. The maps keyed by order id that this builds are what
 * the buy check, buy and fluid-transfer calls later read, so those calls find nothing until the
 * fetch callbacks have run. clear() resets this state; updateStore rebuilds the order maps, and
 * creating or deleting a fluid offer triggers that rebuild.
 */
package com.elvovel.voidspace.client.services;

import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCSimpleInventoryItemLike;
import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.gamecomponents.client.dialogs.station.store.GCStoreListItemData;
import com.elvovel.gefcommon.shared.elements.StoreOrder;
import com.elvovel.gefcommon.shared.elements.StoreOrderRequirement;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator0Args;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.inputs.binding.ActionBarBinding;
import com.elvovel.networking.framework.inputs.translation.Translator;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.actionbar.ActionBindingOperation;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.FluidStorageAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinAspect;
import com.elvovel.voidspace.shared.aspects.StoreAspect;
import com.elvovel.voidspace.shared.aspects.TradeAspect;
import com.elvovel.voidspace.shared.services.FluidService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.SelectionService;
import com.elvovel.voidspace.shared.services.StationService;
import com.elvovel.voidspace.shared.services.StoreService;
import com.elvovel.voidspace.shared.services.TradeService;
import com.elvovel.vsdata.shared.CategorizedStoreItemData;
import com.elvovel.vsdata.shared.CategoryData;
import com.elvovel.vsdata.shared.CurrencyData;
import com.elvovel.vsdata.shared.ItemTreeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClientStationService extends StationService implements ClearableService, SimulatorInitializationAwareService {

    /**
     * Store aspect found for each passenger, filled by registerOffers and emptied only by clear.
     */
    private final Map<UPObjectReference, UPAspectReference<StoreAspect>> storeAspects = new HashMap<>();
    /**
     * Which store aspect published each order id; the buy check, the buy and the fluid transfer
     * pass this aspect to the store and fluid services. updateStore does not clear it, so entries
     * are overwritten rather than removed.
     */
    private final Map<String,UPAspectReference<StoreAspect>> storeOrderToAspect = new HashMap<>();
    /**
     * Every fetched order by id across all passengers, including fluid orders and the local
     * character's own; buy checks look orders up here.
     */
    private final Map<String, StoreOrder> storeOrderMap = new HashMap<>();
    /**
     * Fluid orders offered by passengers other than the local character's parent; only these can
     * start a fluid transfer.
     */
    private final Map<String, StoreOrder> fluidOrderMap = new HashMap<>();
    /**
     * Fluid orders whose seller is the local character's parent, handed out through
     * getLocCharFluidOrderMap.
     */
    private final Map<String, StoreOrder> locCharFluidOrderMap = new HashMap<>();
    final ServiceProvider<TradeService> SERVICE_Trade = ServiceProvider.forService(this, TradeService.class);
    final ServiceProvider<StoreService> SERVICE_Store = ServiceProvider.forService(this, StoreService.class);
    final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forService(this, MessageService.class);
    final ServiceProvider<SelectionService> SERVICE_Selection = ServiceProvider.forService(this, SelectionService.class);
    final ServiceProvider<FluidService> SERVICE_Fluid = ServiceProvider.forService(this, FluidService.class);

    private final StationDialogGraphicComponent graphicComponent = new StationDialogGraphicComponent(this);

    public ClientStationService(VoidspaceSimulator simulator) {
        super(simulator);
    }
    @Override
    public void onSimulatorInitialization() {
        // Initialization is forwarded to the dialog component.
        graphicComponent.onSimulatorInitialization();
    }

    @Override
    protected void toggleCabinLock() {
        super.toggleCabinLock();
    }

    @Override
    protected void passengersChanged(UPObjectReference cabin) {
        super.passengersChanged(cabin);
        // The dialog is redrawn from the inherited passenger map and lock flag once the base class
        // has handled the change.
        graphicComponent.updateDialog(passengersMap, isLocked);
    }

    @Override
    public void openStationDialog(UPObjectReference stationPart) {

        // Kept for the fluid-offer calls: setFluidPrice uses its uid as the tank, and
        // deleteFluidOrder logs it.
        selectedStationPart = stationPart;

        // Drops orders, store aspects and dialog contents left from a previously opened station
        // before this one's parts are collected.
        clear();

        fetchAttachments(stationPart, attachments);

        // Starts from the locked state; this flag is what openDialog and the lock toggle display.
        isLocked = true;

        // Register the new cabins
        for (UPObjectReference attachment : attachments) {
            // Every attachment is added to cabinsList and passed to registerCabin; registerCabin
            // decides whether it really has a passenger cabin.
            inReadOnlyContext(attachment, obj -> {
                cabinsList.add(attachment);

                registerCabin(obj);
            });
        }

        if (attachments.size() == 1) {  // The list only has this station; no cabins to register
            // Undoes the cabin registration done above, so a station with nothing attached leaves
            // no state behind and opens no dialog.
            clear();
            return;
        }

        // The fuel-setup state and the store contents are pushed into the dialog after it has
        // opened.
        graphicComponent.openDialog(passengersMap, isLocked);
        detectControlledFluidTank(stationPart);
        updateStore();

    }

    /**
     * Enables fuel setup only when the object has fluid storage and a controllable aspect whose
     * connected controller's target object is the local character. Every other case ends at
     * disableFuelSetup. The panel receives the tank's current fluid type, or its forced type when
     * the current one is null or empty.
     */
    private void detectControlledFluidTank(UPObjectReference objectReference) {
        inReadOnlyContext(objectReference, object -> {
            FluidStorageAspect storageAspect = object.getAspect(FluidStorageAspect.class);
            if(storageAspect != null) {
                ControllableAspect controllableAspect = object.getAspect(ControllableAspect.class);
                if(controllableAspect != null) {
                    if(controllableAspect.LINK_Controller.isConnected()) {
                        if(simulator.getLocalCharacter().equals(controllableAspect.LINK_Controller.getTarget().aspectReference.getObjectReference())) {
                            graphicComponent.enableFuelSetup((storageAspect.getFluidType() != null && !storageAspect.getFluidType().equals(""))
                                    ? storageAspect.getFluidType() : storageAspect.getForcedType());
                            // Returning here skips the disable call below.
                            return;
                        }
                    }
                }
            }
            graphicComponent.disableFuelSetup();
        });
    }

    /**
     * Wraps the translator and action in an action-bar binding named "default" that targets the
     * given object, and ties it to the simulator's game client.
     */
    private <C extends H5ECommand> ActionBindingOperation composeActionOperation(Translator<H5ECommandInputTranslator0Args<C>> translator, Action<C> action, UPObjectReference objectReference) {
        ActionBarBinding<C> binding;
        binding = new ActionBarBinding<>(translator, action, "default", objectReference);
        return new ActionBindingOperation(binding, getServiceSimulator().getGameClient());
    }

    @Override
    protected void lockStateChanged() {
        super.lockStateChanged();
        // Keeps the dialog's lock toggle in step with the inherited flag after the base class has
        // handled the change.
        graphicComponent.setCabinLockMode(isLocked);
    }

    @Override
    protected void registerCabin(UPObject cabin) {
        super.registerCabin(cabin);

        // Attachments without a passenger cabin are registered with the base class only.
        if(cabin.hasAspect(PassengerCabinAspect.class)) {
            // Gather all passengers present inside of the container
            graphicComponent.registerCabin(cabin.getAspect(PassengerCabinAspect.class));
        }
    }

    @Override
    protected void registerControllable(ControllableAspect controllableAspect) {
        super.registerControllable(controllableAspect);

        // Make sure these gets gathered in the same order as the cabins above

        if(controllableAspect != null) {
            graphicComponent.registerControllable(controllableAspect);
        }
    }

    /**
     * Handles a passenger row button: operation 0 does nothing, 1 opens a trade, and any other
     * value falls through the switch untouched.
     */
    void passengerBtnClick(UPObjectReference passengerRef, int operation) {

        switch (operation) {
            case 0:
                break;

            case 1:
                // Open a trade with the passenger, unless it is the local character's own parent
                inReadOnlyContext(simulator.getLocalCharacter(), (character) -> {

                    if (!passengerRef.equals(character.getParentReference())) {
                        inReadOnlyContext(passengerRef, (passenger) -> {

                            // Only the first child carrying a TradeAspect is traded with, because
                            // the return ends the search. A passenger with no such child opens
                            // nothing.
                            for (UPObject child : passenger.getChildren()) {
                                if (child.hasAspect(TradeAspect.class)) {
                                    UPAspectReference<TradeAspect> tradeAspectCharacter = getAspect(simulator.getLocalCharacter(), TradeAspect.class);
                                    UPAspectReference<TradeAspect> tradeAspectPassenger = getAspect(child.getReference(), TradeAspect.class);
                                    SERVICE_Trade.get().openDialog(tradeAspectCharacter, tradeAspectPassenger);
                                    return;
                                }
                            }

                        });
                    }
                });

                break;
        }
    }

    /**
     * Looks up the order by the offer's data id, then asks the local character's StoreAspect
     * whether it meets that order's requirements for numberOfRepeats units against the store that
     * published it. The offer must come from a completed registerOffers fetch, otherwise both
     * lookups return null.
     */
    public boolean isItemBuyable(GCStoreListItemData offerData, int numberOfRepeats) {
        final StoreOrder[] order = {storeOrderMap.get(offerData.getData().id)};
        return inReturningContext(simulator.getLocalCharacter(), (character) ->
                character.getAspect(StoreAspect.class).checkRequirementsMet(storeOrderToAspect.get(offerData.getData().id), order[0], numberOfRepeats));
    }

    public void itemBought(GCStoreListItemData offerData, int numberOfRepeats) {

        final StoreOrder[] order = {storeOrderMap.get(offerData.getData().id)};

        // The transaction goes straight to the store service with the publishing store aspect;
        // this method does not call isItemBuyable itself.
        SERVICE_Store.get().doTransaction(storeOrderToAspect.get(offerData.getData().id), order[0], numberOfRepeats);
    }

    /**
     * Energy cannot be sold; the request only shows a message.
     */
    public void recharge() {
        SERVICE_Message.get().showSystemMessageOnClient("Energy is given freely when a player docks and is not currently able to be sold");

    }

    /**
     * Returns the field itself, which updateStore clears and refills.
     */
    public Map<String, StoreOrder> getLocCharFluidOrderMap() {
        return locCharFluidOrderMap;
    }

    /**
     * Empties the three order maps and then re-fetches from every passenger in passengersMap. The
     * maps fill back as each fetch callback runs.
     */
    @Override
    public void updateStore() {
        locCharFluidOrderMap.clear();
        fluidOrderMap.clear();
        storeOrderMap.clear();
        for (UPObjectReference passenger : passengersMap.values()) {
            registerOffers(passenger);
        }
    }

    public void registerOffers(UPObjectReference passengerReference) {
        // The local character's parent marks the character's own offers: those stay out of the buy
        // lists, and fluid ones go to locCharFluidOrderMap.
        final UPObjectReference characterParentRef = inReturningReadOnlyContext(simulator.getLocalCharacter(), object -> object.getParentReference());
        // The passenger's store is its first child carrying a StoreAspect, or null when there is
        // none.
        final StoreAspect storeAspect = inReturningReadOnlyContext(passengerReference, (passengerObj) -> {

            for (UPObject object : passengerObj.getChildren()) {
                if (object.hasAspect(StoreAspect.class)) {
                    return object.getAspect(StoreAspect.class);
                }
            }
            return null;
        });
        final UPAspectReference<StoreAspect> storeAspectRef = storeAspect != null ? storeAspect.getReference() : null;

        // A passenger without a store publishes no offers and leaves every map untouched.
        if(storeAspectRef != null) {
            storeAspects.put(passengerReference, storeAspectRef);
            SERVICE_Store.get().fetchStoreOrdersAndCallback(storeAspectRef, map -> {
                // Orders accumulate across passengers, so a later passenger's order with the same
                // id replaces an earlier one.
                storeOrderMap.putAll(map);

                ItemTreeData<CategorizedStoreItemData> categorizedStoreItemDataItemTreeData = new ItemTreeData<>();

                categorizedStoreItemDataItemTreeData.category.listOfSubcategories = new ArrayList<>();
                // Every item is filed under this single category "1".
                categorizedStoreItemDataItemTreeData.category.listOfSubcategories.add(new CategoryData("1","Uncategorized", null));

                List<GCStoreListItemData> storeItemDataList = new ArrayList<>();
                List<GCStoreListItemData> fluidItemDataList = new ArrayList<>();

                for (String orderId : map.keySet()) {
                    storeOrderToAspect.put(orderId, storeAspectRef);
                    StoreOrder order = map.get(orderId);

                    CategorizedStoreItemData itemData = new CategorizedStoreItemData();
                    itemData.parentCategoryId = "1";

                    itemData.id = order.getStoreOrderKey();

                    Map<String, StoreOrderRequirement> offerRequirement = order.getOfferRequirements();

                    Iterator<StoreOrderRequirement> iterator = offerRequirement.values().iterator();

                    // When an order has several offer requirements, each pass overwrites name,
                    // amount, seller and icon, so the last requirement in iteration order wins.
                    while (iterator.hasNext()) {
                        StoreOrderRequirement requirement = iterator.next();
                        if(!SERVICE_Store.get().hasFieldFilter(order, "FIELD_FluidType", false)) {
                            // Plain items read as name and count; for example, a requirement named
                            // Ore with quantity 5 gives "Ore x5".
                            itemData.name = requirement.getName() + " x" + requirement.getQuantity();
                        } else {
                            // Fluid offers show the volume filter parsed as a float with a litre
                            // suffix; for example, a volume string "250" gives "Water 250.0L". A
                            // non-numeric volume throws NumberFormatException here.
                            itemData.name = requirement.getName() + " " + Float.parseFloat((String) SERVICE_Store.get().getFieldFilterValue(order, "volume", false)) + "L";
                        }
                        // toIntExact throws ArithmeticException when the quantity does not fit in
                        // an int.
                        itemData.sellAmount = Math.toIntExact(requirement.getQuantity());
                        // The seller is the name of the passenger's first child with a
                        // CharacterAspect, or an empty string when there is none.
                        itemData.sellerNickname = inReturningReadOnlyContext(passengerReference, (passengerObj) -> {

                            for (UPObject object : passengerObj.getChildren()) {
                                if (object.hasAspect(CharacterAspect.class)) {
                                    return object.getAspect(CharacterAspect.class).getName();
                                }
                            }
                            return "";
                        });
                        itemData.icon = requirement.getIconName();
                    }

                    Map<String, StoreOrderRequirement> paymentRequirement = order.getPaymentRequirements();
                    iterator = paymentRequirement.values().iterator();

                    while (iterator.hasNext()) {
                        StoreOrderRequirement requirement = iterator.next();
                        // As with the offer, the last payment requirement sets the price.
                        itemData.price = new CurrencyData(requirement.getName(), requirement.getIconName(), requirement.getQuantity().longValue());
                    }

                    // Every order, including the local character's own, enters the category tree;
                    // only the flat lists below are filtered.
                    categorizedStoreItemDataItemTreeData.items.add(itemData);

                    int quantity = 0;
                    if (!SERVICE_Store.get().isFluidOrder(order)) {
                        if(!passengerReference.equals(characterParentRef)) {
                            // Sums the per-object counts the store service reports for this offer;
                            // for example, counts 3 and 2 show 5. A null result leaves 0.
                            final Map<UPObjectReference,Integer>[] itemsInInventory = new Map[]{SERVICE_Store.get().getAllRequiredItemsForOffer(order, storeAspectRef.getObjectReference(), 10000, true)};
                            if(itemsInInventory[0] != null) {
                                for (UPObjectReference key : itemsInInventory[0].keySet()) {
                                    quantity += itemsInInventory[0].get(key);
                                }
                            }
                            GCStoreListItemData storeItemData = new GCStoreListItemData(itemData, new GCSimpleInventoryItemLike(itemData.sellItemId, itemData.name, itemData.icon, quantity, Rarity.RARE));
                            storeItemDataList.add(storeItemData);
                        }
                    } else {
                        if(!passengerReference.equals(characterParentRef)) {
                            // Fluid offers show one unit with a fixed tank icon, and their order
                            // is kept in fluidOrderMap for openFluidTransferDialog.
                            GCStoreListItemData storeItemData = new GCStoreListItemData(itemData, new GCSimpleInventoryItemLike(itemData.sellItemId, itemData.name, "images/icons/tank1.png", 1, Rarity.RARE));
                            fluidItemDataList.add(storeItemData);
                            fluidOrderMap.put(orderId, order);
                        } else {
                            locCharFluidOrderMap.put(orderId, order);
                        }
                    }

                }
                // These dialog updates run once per passenger callback, each time with only that
                // passenger's lists.
                graphicComponent.updateFuelTab();
                graphicComponent.processStoreItems(categorizedStoreItemDataItemTreeData, storeItemDataList);
                graphicComponent.processFluidStoreItems(fluidItemDataList);
            });
        }
    }

    /**
     * Starts a fluid transfer for an offer. The offer's uid filter names the selling tank, which
     * must be one of the station's attachments. The current selection must also be an attachment
     * with fluid storage and becomes the target. The source tank must accept the order's fluid
     * type. Each failed check stops with a log entry or a client message.
     */
    public void openFluidTransferDialog(GCStoreListItemData fluidOfferData) {
        StoreOrder order = fluidOrderMap.get(fluidOfferData.getData().id);
        // Only fluid offers from other passengers are found here; the local character's own fluid
        // offers are never in this map.
        if(order == null) {
            logger().error("Unable to start exchange - order is invalid");
            return;
        }
        String tankUid;
        UPObjectReference sourceTank = null;
        UPObjectReference targetTank = null;

        if(!SERVICE_Store.get().hasFieldFilter(order, "uid", false) || !SERVICE_Store.get().hasFieldFilter(order, "FIELD_FluidType", false)) {
            logger().error("Unable to start exchange - invalid offer");
            return;
        }
        tankUid = (String) SERVICE_Store.get().getFieldFilterValue(order, "uid", false);

        for (UPObjectReference attachment : attachments) {
            if (attachment.getUid().equals(tankUid)) {
                sourceTank = attachment;
                break;
            }
        }

        if(sourceTank == null) {
            SERVICE_Message.get().showSystemMessageOnClient("Unable to start exchange - tank is not connected to the station");
            return;
        }

        UPObjectReference selectedObjectRef = SERVICE_Selection.get().getSelectionObject();

        if(selectedObjectRef != null) {
            // The selection counts only when it is attached to this station and has fluid storage;
            // otherwise the target stays null.
            if(attachments.contains(selectedObjectRef)) {
                UPObjectReference target = selectedObjectRef;
                targetTank = inReturningReadOnlyContext(target, selectedObject ->
                {
                    if(selectedObject.hasAspect(FluidStorageAspect.class)) {

                        return selectedObjectRef;
                    }
                    return null;
                });
            }
        }
        if(targetTank == null) {
            SERVICE_Message.get().showSystemMessageOnClient("Unable to start exchange - target ship is not attached to station");
            return;
        }

        // Compatibility is checked on the source tank against the order's FIELD_FluidType filter
        // value.
        boolean checkFluidType = inReturningReadOnlyContext(sourceTank, sourceTankObj -> sourceTankObj.getAspect(FluidStorageAspect.class).isFluidCompatible((String) SERVICE_Store.get().getFieldFilterValue(order, "FIELD_FluidType", false)));
        if(!checkFluidType) {
            SERVICE_Message.get().showSystemMessageOnClient("Unable to start exchange - source tank has different fluid type");
            return;
        }

        SERVICE_Fluid.get().openTradeFluidTransferDialog(sourceTank, targetTank, storeOrderToAspect.get(fluidOfferData.getData().id), order);
    }

    public void deleteFluidOrder(String orderId) {
        // Sends a store-order delete command. On success the store is reloaded so the offer
        // disappears from the maps and lists; on error only a log entry and a message follow.
        getGameClient().getClientCommandService().execute(SimpleCommands.CMD_StoreOrderDelete, orderId, () -> {
            logger().debug("Deleted store order for fluid tank:" + selectedStationPart.getUid());
            SERVICE_Message.get().showSystemMessageOnClient("Deleted fluid offer for fluid tank");
            updateStore();

        }, error -> {
            logger().debug("Error on deleting store order for fluid tank:" + error);
            SERVICE_Message.get().showSystemMessageOnClient("Can't delete fluid offer for fluid tank");
        });
    }

    public void setFluidPrice(String fluidType, float volume, String payment, Long amount) {
        // Creates a fluid offer tied to the selected station part's uid, and reloads the store
        // through the callback when the service finishes.
        SERVICE_Store.get().createStoreOrderForFluidTank(fluidType, volume, payment, amount, selectedStationPart.getUid(), this::updateStore);
    }

    @Override
    protected void addPassenger(final UPPhysicalCoreAspect coreAspect, UPObjectReference passengerReference, final UPObjectReference cabin) {
        super.addPassenger(coreAspect, passengerReference, cabin);
        // The passenger's store entry is added to the dialog once the base class has recorded the
        // passenger.
        graphicComponent.registerPassengerStore(passengerReference);
    }

    @Override
    public void clear() {
        // Resets everything this class keeps on top of the base state: the order maps, the store
        // aspects, the dialog and fluidTanks.
        super.clear();
        storeOrderMap.clear();
        storeOrderToAspect.clear();
        storeAspects.clear();

        graphicComponent.clear();

        fluidOrderMap.clear();
        locCharFluidOrderMap.clear();
        fluidTanks.clear();

    }

}
