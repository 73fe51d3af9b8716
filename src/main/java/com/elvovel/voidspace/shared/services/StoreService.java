/*
 * Client-side service that runs player stores. It opens the buyer store dialog and the owner's
 * store manager dialog, loads their order lists through client commands, creates and deletes
 * orders, and fires StoreAspect transaction events from the local character's store aspect. It
 * also works out which inventory items satisfy an order's requirements. Open dialogs are tracked
 * in maps keyed by store aspect reference and removed in each dialog's onClose, and order lists
 * from the server are cached per public character id for the buyer dialog's transaction handler.
 * Dialogs are built on the UI layer captured in onSimulatorInitialization, so that hook has to run
 * on the client before any dialog opens.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.database.framework.shared.store.StoreOrderData;
import com.elvovel.database.framework.shared.store.StoreOrderMap;
import com.elvovel.database.framework.shared.store.StoreOrderRequirementData;
import com.elvovel.gamecomponents.client.GCItemSelectionDialog;
import com.elvovel.gamecomponents.client.dialogs.GCInventoryData;
import com.elvovel.gamecomponents.client.dialogs.GCStoreDialog;
import com.elvovel.gamecomponents.client.dialogs.GCStoreManagerDialog;
import com.elvovel.gamecomponents.client.dialogs.GCStoreOrderComponent;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.gefcommon.shared.elements.MatchType;
import com.elvovel.gefcommon.shared.elements.RecipeFieldRequirementOperator;
import com.elvovel.gefcommon.shared.elements.RecipeValidator;
import com.elvovel.gefcommon.shared.elements.StoreOrder;
import com.elvovel.gefcommon.shared.elements.StoreOrderRequirement;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.types.NetworkEventTrigger3Args;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.VoidspaceInventoryItem;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;
import com.elvovel.voidspace.shared.aspects.SimpleStackableAspect;
import com.elvovel.voidspace.shared.aspects.StoreAspect;
import com.elvovel.vsdata.shared.RecipeFieldRequirementData;
import com.elvovel.vsdata.shared.RecipeFieldRequirementOptionData;
import com.elvovel.vsdata.shared.RecipeSlotData;
import com.elvovel.vsdata.shared.RecipeSlotOptionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreService extends Service implements SimulatorInitializationAwareService {

    /**
     * Icon shown in a store order row for the side of an order that has no requirement, paired
     * with the label None and quantity 0.
     */
    public static final String UNKNOWN_ICON_KEY = "images/icons/unknown-icon-2.png";
    private final Logger log = Logger.getLogger(StoreService.class);
    /**
     * Supplies the inventories a controlled object can access, used both for the manager dialog's
     * item picker and for requirement matching.
     */
    private final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forService(this, InventoryService.class);
    private final ServiceProvider<PopupService> SERVICE_Popup = ServiceProvider.forService(this, PopupService.class);
    /**
     * Both stay null on the server and until onSimulatorInitialization runs on the client; every
     * dialog this service builds is attached to layer.
     */
    private VoidspaceGraphicsEngine engine;
    private H5ELayer layer;
    /**
     * Makes onSimulatorInitialization run its body once; it is set before the server check, so on
     * the server later calls also return at once.
     */
    private boolean initialized = false;
    /**
     * One open buyer dialog per store aspect; entries are added when a dialog opens and removed in
     * its onClose, so reopening the same store reactivates the window instead of stacking a second
     * one.
     */
    private final Map<UPAspectReference<StoreAspect>, GCStoreDialog> openStoreDialogs = new HashMap<>();
    /**
     * Same bookkeeping as openStoreDialogs, for the owner-side manager dialog.
     */
    private final Map<UPAspectReference<StoreAspect>, GCStoreManagerDialog> openStoreManagerDialog = new HashMap<>();
    /**
     * Last order list received per public character id; both populate methods overwrite the entry
     * on every response, and the buyer dialog looks orders up here by key when a transaction is
     * requested.
     */
    private final Map<String, StoreOrderMap> storeOrderMaps = new HashMap<>();
    public final VoidspaceSimulator simulator;



    /**
     * Keeps the simulator in its VoidspaceSimulator type, since the graphics engine, game client
     * and local character are read from it later; a null simulator fails the check.
     */
    public StoreService(VoidspaceSimulator simulator) {
        super(simulator);
        this.simulator = Dev.checkNotNull(simulator);
    }

    @Override
    public void onSimulatorInitialization() {
        if (initialized)
            return;
        initialized = true;

        // Store dialogs only exist on the client, so the server keeps engine and layer null.
        if (UPUtils.isServer())
            return;

        if (engine != null)
            return;

        // Both must be non-null here, so a missing engine or UI layer fails at initialization
        // rather than when a dialog is constructed.
        engine = Dev.checkNotNull(simulator.getGraphicsEngine());
        layer = Dev.checkNotNull(engine.getUILayer());
    }

    /**
     * Opens or reactivates the buyer dialog for another player's store and returns it. The store
     * aspect's object uid is first turned into the public character id, because the order list and
     * the storeOrderMaps cache are keyed by that id. A new dialog is shown at once, centred, and
     * filled asynchronously when the order list arrives.
     */
    public GCWindow openDialog(final UPAspectReference<StoreAspect> targetPlayerStoreAspect) {
        Dev.checkNotNull(targetPlayerStoreAspect);
        //get target character uid
        final String targetCharacterUid = this.inReturningReadOnlyContext(
                targetPlayerStoreAspect,
                storeAspect -> CharacterAspect.getPublicCharId(storeAspect.getObject().getUid())
        );

        // Same aspect reference as an open dialog: bring that window forward and return it without
        // fetching the orders again.
        if (openStoreDialogs.containsKey(targetPlayerStoreAspect)) {
            //dialog is already open
            log.info("A store dialog is already open for " + targetPlayerStoreAspect.getUid());
            GCStoreDialog storeDialog = openStoreDialogs.get(targetPlayerStoreAspect);
            storeDialog.activate();
            return storeDialog;
        }
        // The anonymous subclass ties the dialog's close and buy actions back to this service's
        // maps and event triggers.
        GCStoreDialog storeDialog = new GCStoreDialog(layer) {
            @Override
            protected void onClose() {
                super.onClose();
                // Drops the entry so the next openDialog call builds a fresh dialog and fetches
                // the orders again.
                openStoreDialogs.remove(targetPlayerStoreAspect);
            }

            @Override
            public void doTransaction(String storeOrderKey) {
                super.doTransaction(storeOrderKey);
                // Reads the cache filled by populateStoreDialog's response for this character, so
                // a buy needs that response to have arrived; the key comes from the order row that
                // listing created.
                StoreOrderMap targetOrderMap = storeOrderMaps.get(targetCharacterUid);
                StoreOrderData targetOrder = (StoreOrderData) targetOrderMap.getStoreOrders().get(storeOrderKey);
                // The event is sent from the local character's own store aspect, with the target
                // store, the chosen order and a repeat count of 1 as its three arguments.
                final NetworkEventTrigger3Args<UPAspectReference, StoreOrderData, Integer> eventTrigger =
                        new NetworkEventTrigger3Args<>(
                                simulator,
                                simulator.getLocalCharacterObject().getAspect(StoreAspect.class).getObjectReference(),
                                StoreAspect.EVENTTYPE_ExecuteTransaction
                        );

                eventTrigger.fireEvent(targetPlayerStoreAspect, targetOrder, 1);
            }
        };
        // Registered before the order list request is made, so a second openDialog while the
        // request is in flight reuses this window.
        openStoreDialogs.put(targetPlayerStoreAspect, storeDialog);
        storeDialog.update();
        storeDialog.open();
        storeDialog.positionProportionally(0.5f, 0.5f);
        // Runs last: the response callback clears and refills the dialog that is already open.
        populateStoreDialog(storeDialog, targetCharacterUid);
        log.info("Store dialog is now open for " + targetPlayerStoreAspect.getUid());
        return storeDialog;
    }

    /**
     * Fetches the order list for the character owning storeAspectRef and passes the server's order
     * map to callback. Unlike populateStoreDialog, nothing is cached in storeOrderMaps and no
     * dialog is touched; on error only a log line is written and callback is not called.
     */
    public void fetchStoreOrdersAndCallback(UPAspectReference<StoreAspect> storeAspectRef, Callable1Args<Map<String, StoreOrder>> callback){
        //get target character uid
        final String targetCharacterUid = this.inReturningReadOnlyContext(
                storeAspectRef,
                storeAspect -> CharacterAspect.getPublicCharId(storeAspect.getObject().getUid())
        );

        simulator.getGameClient().getClientCommandService().execute(
                SimpleCommands.CMD_StoreOrderList, targetCharacterUid,
                response -> {
                    callback.call(response.getStoreOrders());
                },
                error -> {
                    log.error("Cannot fetch offers:" +error.getMessage());
                }
        );
    }

    /**
     * Fires the same ExecuteTransaction event as the buyer dialog, but with a caller-chosen order
     * and repeat count instead of a cached order and 1. The cast requires order to be a
     * StoreOrderData instance, otherwise a ClassCastException is thrown before anything is sent.
     */
    public void doTransaction(UPAspectReference<StoreAspect> targetPlayerStoreAspect, StoreOrder order, int repeats) {
        StoreOrderData targetOrder = (StoreOrderData) order;
        final NetworkEventTrigger3Args<UPAspectReference, StoreOrderData, Integer> eventTrigger =
                new NetworkEventTrigger3Args<>(
                        simulator,
                        simulator.getLocalCharacterObject().getAspect(StoreAspect.class).getObjectReference(),
                        StoreAspect.EVENTTYPE_ExecuteTransaction
                );

        eventTrigger.fireEvent(targetPlayerStoreAspect, targetOrder, repeats);
    }

    /**
     * Fires a fluid transaction event that pays for an order by moving fluid from several source
     * tanks into targetTank. sourceTanks maps each tank to the amount it contributes and must not
     * be empty, since its first key supplies the fluid type and next() on an empty iterator throws
     * NoSuchElementException.
     */
    public void triggerPaidTransfer(Map<VoidspaceInventoryItem, Float> sourceTanks, VoidspaceInventoryItem targetTank, float amount, StoreOrder order, UPAspectReference<StoreAspect> sellerAspect) {

        // The fluid type is read from whichever tank the map's iteration yields first, and that
        // single type is sent for all source tanks.
        String type = sourceTanks.keySet().iterator().next().getInternalTank().getFluidType();

        // Re-keys the per-tank amounts by item reference, which is what TankTransferData carries.
        Map<UPObjectReference, Float> sourceTankMap = new HashMap<>();
        for (Map.Entry<VoidspaceInventoryItem, Float> entry : sourceTanks.entrySet()) {
            sourceTankMap.put(entry.getKey().getItemReference(), entry.getValue());
        }
        // The first constructor argument is passed as null; the rest are the source amounts, the
        // target tank reference, the fluid type and the amount.
        FluidService.TankTransferData transferData = new FluidService.TankTransferData(null, sourceTankMap, targetTank.getItemReference(), type, amount);

        final NetworkEventTrigger3Args<FluidService.TankTransferData, UPAspectReference, StoreOrderData> eventTrigger =
                new NetworkEventTrigger3Args<>(
                        simulator,
                        simulator.getLocalCharacterObject().getAspect(StoreAspect.class).getObjectReference(),
                        StoreAspect.EVENTTYPE_ExecuteFluidTransaction
                );
        // order is cast to StoreOrderData, so any other StoreOrder implementation ends in a
        // ClassCastException.
        eventTrigger.fireEvent(transferData, sellerAspect, (StoreOrderData)order);

    }

    /**
     * Reports whether any requirement on the chosen side carries a field filter whose field equals
     * field; paymentRequirement selects the payment side, otherwise the offer side. Example: for
     * an order built by createStoreOrderForFluidTank, field volume on the offer side gives true
     * and on the payment side gives false.
     */
    public boolean hasFieldFilter(StoreOrder order, String field, boolean paymentRequirement) {
        Map<String, StoreOrderRequirement> requirements;
        if (!paymentRequirement) {
            requirements = order.getOfferRequirements();
        }
        else {
            requirements = order.getPaymentRequirements();
        }
        // An empty requirement map skips the loops and yields false.
        if (requirements.size() > 0) {
            for (StoreOrderRequirement requirement : requirements.values()) {
                for (RecipeFieldRequirementOptionData optionData : (List<RecipeFieldRequirementOptionData>) requirement.getFieldFilters()) {
                    if (optionData.getField().equals(field)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the value of the first filter, in requirement iteration order, whose field equals
     * field. A null result can mean either that no such filter exists or that the filter's value
     * is null; hasFieldFilter tells the two apart. Example: FIELD_Name on the payment side of an
     * order made in this class returns the payment item name.
     */
    public Object getFieldFilterValue(StoreOrder order, String field, boolean paymentRequirement) {
        Map<String, StoreOrderRequirement> requirements;
        if (!paymentRequirement) {
            requirements = order.getOfferRequirements();
        }
        else {
            requirements = order.getPaymentRequirements();
        }
        if (requirements.size() > 0) {
            for (StoreOrderRequirement requirement : requirements.values()) {
                for (RecipeFieldRequirementOptionData optionData : (List<RecipeFieldRequirementOptionData>) requirement.getFieldFilters()) {
                    if (optionData.getField().equals(field)) {
                        return optionData.getValue();
                    }
                }
            }
        }
        return null;
    }

    /*
         *  Store Manager Dialog methods
         */

    public GCWindow openStoreManagerDialog(UPAspectReference<StoreAspect> storeAspect) {
        // Opens or reactivates the owner-side manager dialog for storeAspect. Unlike openDialog,
        // the orders listed are always the local character's own, fetched by
        // populateStoreManagerDialog, whatever store aspect is passed.
        Dev.checkNotNull(storeAspect);
        if (openStoreManagerDialog.containsKey(storeAspect)) {
            //dialog is already open
            log.info("A store manager dialog is already open for " + storeAspect.getUid());
            GCStoreManagerDialog storeManagerDialog = openStoreManagerDialog.get(storeAspect);
            storeManagerDialog.activate();
            return storeManagerDialog;
        }

        GCStoreManagerDialog storeManagerDialog = new GCStoreManagerDialog(layer) {
            @Override
            protected void onClose() {
                super.onClose();
                openStoreManagerDialog.remove(storeAspect);
            }

            @Override
            public void executeCreateStoreOrder(String offerItemUid, String offerItemQuantityString, String paymentItemName, String paymentItemQuantityString) {
                // Quantities arrive as text from the dialog. Example: 5 and 2 create an order,
                // while abc or -1 both end in the Invalid quantity message because the negative
                // case is routed through the same catch; zero is accepted.
                try {
                    long offerItemQuantity = Long.parseLong(offerItemQuantityString);
                    long paymentItemQuantity = Long.parseLong(paymentItemQuantityString);
                    if (offerItemQuantity < 0 || paymentItemQuantity < 0)
                        throw new NumberFormatException();
                    // Passing this lets the command's success callback refill this same dialog.
                    createStoreOrderForDatabase(offerItemUid, offerItemQuantity, paymentItemName, paymentItemQuantity, this);
                } catch (NumberFormatException e) {
                    simulator.getGameClient().getGameUI().gameConsole.print("Invalid quantity");
                }
            }

            @Override
            public void deleteStoreOrder(String storeOrderKey) {
                // The dialog is refreshed only after the server confirms the delete.
                deleteStoreOrderFromDatabase(storeOrderKey, this);

            }

            @Override
            public void getOfferItem(Callable1Args<GCInventoryItem> onSelectCallback) {
                // Candidates come from every inventory the locally controlled object can access,
                // so only items within its reach can be picked.
                List<UPAspectReference<InventoryStorageAspect>> inventories = SERVICE_Inventory.get().getAccessibleInventories(simulator.getLocalControlledObject());
                List<GCInventoryItem> items = new ArrayList<>();
                for (UPAspectReference<InventoryStorageAspect> inventory : inventories) {
                    // Only each entry's item is kept for the picker; the false and null arguments
                    // go to getInventoryData unchanged.
                    for (GCInventoryData.GCInventoryDataItem item : SERVICE_Inventory.get().getInventoryData(inventory, false, null).getDisplayData().getItemsByIndex().values()) {
                        items.add(item.item);
                    }
                }
                // The picked item is forwarded to the dialog's callback.
                GCItemSelectionDialog selectionDialog = new GCItemSelectionDialog(layer) {
                    @Override
                    public void onSelect(GCInventoryItem item) {
                        onSelectCallback.call(item);
                    }
                };
                selectionDialog.loadItems(items);
                selectionDialog.open();
            }
        };
        openStoreManagerDialog.put(storeAspect, storeManagerDialog);
        storeManagerDialog.open();
        storeManagerDialog.positionProportionally(0.5f, 0.5f);
        // Filling happens after opening, because the list request answers asynchronously.
        populateStoreManagerDialog(storeManagerDialog);
        return storeManagerDialog;
    }

    /**
     * Creates a sell order for fluid held in one tank. The offer requirement carries three
     * filters, fluid type equal to offerFluidName, volume at least volume and uid equal to
     * tankUid, with quantity 1. The payment is paymentItemQuantityPerVolume items matched by
     * FIELD_Name. Because of the FIELD_FluidType filter, isFluidOrder reports these orders as
     * fluid orders and both dialogs leave them out. onSuccess is called only after the server
     * confirms creation.
     */
    public void createStoreOrderForFluidTank(String offerFluidName, float volume, String paymentItemName, long paymentItemQuantityPerVolume, String tankUid, Callable0Args onSuccess) {
        StoreOrderData orderData = new StoreOrderData();

        RecipeFieldRequirementOptionData offerFluidTypeRequirement = new RecipeFieldRequirementOptionData();
        offerFluidTypeRequirement.aspect = "FluidStorageAspect";
        offerFluidTypeRequirement.field = "FIELD_FluidType";
        offerFluidTypeRequirement.operator = RecipeFieldRequirementOperator.EQ;
        offerFluidTypeRequirement.setValue(offerFluidName);

        RecipeFieldRequirementOptionData offerFluidVolumeRequirement = new RecipeFieldRequirementOptionData();
        offerFluidVolumeRequirement.aspect = "FluidStorageAspect";
        offerFluidVolumeRequirement.field = "volume";
        offerFluidVolumeRequirement.operator = RecipeFieldRequirementOperator.GE;
        offerFluidVolumeRequirement.setValue(volume);

        // Left with a null aspect, like the FIELD_Name payment filter, while the two fluid filters
        // name FluidStorageAspect.
        RecipeFieldRequirementOptionData offerTankUidRequirement = new RecipeFieldRequirementOptionData();
        offerTankUidRequirement.aspect = null;
        offerTankUidRequirement.field = "uid";
        offerTankUidRequirement.operator = RecipeFieldRequirementOperator.EQ;
        offerTankUidRequirement.setValue(tankUid);

        List<RecipeFieldRequirementOptionData> offerFilterList = new ArrayList<>();
        offerFilterList.add(offerFluidTypeRequirement);
        offerFilterList.add(offerFluidVolumeRequirement);
        offerFilterList.add(offerTankUidRequirement);

        // Offer quantity is fixed at 1: the amount of fluid is carried by the volume filter, not
        // by the requirement quantity.
        StoreOrderRequirement offerReq = new StoreOrderRequirementData(offerFluidName, null, 1L, offerFilterList);

        RecipeFieldRequirementOptionData paymentReqData = new RecipeFieldRequirementOptionData();
        paymentReqData.aspect = null;
        paymentReqData.field = "FIELD_Name";
        paymentReqData.operator = RecipeFieldRequirementOperator.EQ;
        paymentReqData.setValue(paymentItemName);

        List<RecipeFieldRequirementOptionData> paymentFilterList = new ArrayList<>();
        paymentFilterList.add(paymentReqData);

        // The payment quantity is the per-volume price as given; nothing here multiplies it by
        // volume.
        StoreOrderRequirement paymentReq = new StoreOrderRequirementData(paymentItemName, null, paymentItemQuantityPerVolume, paymentFilterList);


        // Each side gets a single requirement under the empty-string key, so putting a second one
        // under that key would replace it.
        orderData.offerRequirements.put("", offerReq);
        orderData.paymentRequirements.put("", paymentReq);
        orderData.transactions = orderData.maxTransactions = 0L;


        simulator.getGameClient().getClientCommandService().execute(
                SimpleCommands.CMD_StoreOrderCreate, orderData,
                () -> {
                    simulator.getGameClient().getGameUI().gameConsole.print("Created store order");
                    onSuccess.call();
                },
                error -> {
                    simulator.getGameClient().getGameUI().gameConsole.print("Failed to create store order: " + error.getMessage());
                }
        );
    }

    /**
     * Builds an item-for-item order from the manager dialog: the offer is matched by the exact uid
     * of the picked item and the payment by item name, each with the given quantity. Example:
     * offering 1 picked item for 50 of a named payment item sends an offer filter uid EQ that
     * item's uid with quantity 1 and a payment filter FIELD_Name EQ that name with quantity 50. On
     * success the manager dialog is refreshed; on failure only the console message appears.
     */
    private void createStoreOrderForDatabase(String offerItemUid, long offerItemQuantity, String paymentItemName, long paymentItemQuantity, GCStoreManagerDialog managerDialog) {
        StoreOrderData orderData = new StoreOrderData();

        RecipeFieldRequirementOptionData offerReqData = new RecipeFieldRequirementOptionData();
        offerReqData.aspect = null;
        offerReqData.field = "uid";
        offerReqData.operator = RecipeFieldRequirementOperator.EQ;
        offerReqData.setValue(offerItemUid);

        List<RecipeFieldRequirementOptionData> offerFilterList = new ArrayList<>();
        offerFilterList.add(offerReqData);

        // Here the first name slot is null and the uid goes in the second slot, the reverse of the
        // payment requirement below.
        StoreOrderRequirement offerReq = new StoreOrderRequirementData(null, offerItemUid, offerItemQuantity, offerFilterList);

        RecipeFieldRequirementOptionData paymentReqData = new RecipeFieldRequirementOptionData();
        paymentReqData.aspect = null;
        paymentReqData.field = "FIELD_Name";
        paymentReqData.operator = RecipeFieldRequirementOperator.EQ;
        paymentReqData.setValue(paymentItemName);

        List<RecipeFieldRequirementOptionData> paymentFilterList = new ArrayList<>();
        paymentFilterList.add(paymentReqData);

        StoreOrderRequirement paymentReq = new StoreOrderRequirementData(paymentItemName, null, paymentItemQuantity, paymentFilterList);

        orderData.offerRequirements.put("", offerReq);
        orderData.paymentRequirements.put("", paymentReq);
        orderData.transactions = orderData.maxTransactions = 0L;

        simulator.getGameClient().getClientCommandService().execute(
                SimpleCommands.CMD_StoreOrderCreate, orderData,
                () -> {
                    simulator.getGameClient().getGameUI().gameConsole.print("Created store order");
                    populateStoreManagerDialog(managerDialog);
                },
                error -> {
                    simulator.getGameClient().getGameUI().gameConsole.print("Failed to create store order: " + error.getMessage());
                }
        );
    }

    /**
     * Deletes one order by its key; the listing is refreshed from the server only on success, so a
     * failed delete leaves the dialog as it was.
     */
    private void deleteStoreOrderFromDatabase(String storeOrderKey, GCStoreManagerDialog managerDialog) {
        simulator.getGameClient().getClientCommandService().execute(
                SimpleCommands.CMD_StoreOrderDelete, storeOrderKey,
                () -> {
                    simulator.getGameClient().getGameUI().gameConsole.print("Deleted store order");
                    populateStoreManagerDialog(managerDialog);
                },
                error -> {
                    simulator.getGameClient().getGameUI().gameConsole.print("Failed to delete store order: " + error.getMessage());
                }
        );
    }

    /**
     * An order counts as a fluid order when any offer requirement has a FIELD_FluidType filter,
     * which is the marker createStoreOrderForFluidTank sets; payment filters are not looked at. A
     * null offer map gives false.
     */
    public boolean isFluidOrder(StoreOrder storeOrder){
        if(storeOrder.getOfferRequirements() == null) return false;
        for (StoreOrderRequirement requirement : storeOrder.getOfferRequirements().values()) {
            for (RecipeFieldRequirementOptionData fieldFilter : (List<RecipeFieldRequirementOptionData>) requirement.getFieldFilters()) {
                if (fieldFilter.getField().equals("FIELD_FluidType")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requests the order list of charUid and rebuilds the buyer dialog from it when the answer
     * arrives. Each non-fluid order becomes one row showing the offer and payment name, icon and
     * quantity.
     */
    private void populateStoreDialog(GCStoreDialog dialog, String charUid) {
        //Proc command to get store orders
        simulator.getGameClient().getClientCommandService().execute(
                SimpleCommands.CMD_StoreOrderList, charUid,
                response -> {
                    // Cached before the rows are built, so doTransaction can resolve the key of
                    // any row shown.
                    storeOrderMaps.put(charUid, response);
                    // The dialog is emptied first, so each response replaces the rows instead of
                    // appending to them.
                    dialog.clearOrdersFromDialog();
                    for (StoreOrder order : response.getStoreOrders().values()) {
                        StoreOrderRequirement offerRequirement = null;
                        if(isFluidOrder(order)){
                            continue;
                        }
                        // These loops keep only the last requirement in each map's iteration
                        // order; orders built in this class have one per side under the empty key.
                        for (StoreOrderRequirement req : order.getOfferRequirements().values()) {
                            offerRequirement = req;
                        }
                        StoreOrderRequirement paymentRequirement = null;
                        for (StoreOrderRequirement req : order.getPaymentRequirements().values()) {
                            paymentRequirement = req;
                        }

                        // Quantities are narrowed from long to int for display. A side with no
                        // requirement is shown as None with the unknown icon and 0; an order with
                        // neither side adds no row.
                        if (offerRequirement != null && paymentRequirement != null) {
                            GCStoreOrderComponent orderComponent = new GCStoreOrderComponent(
                                    layer,
                                    order.getStoreOrderKey(), offerRequirement.getName(), offerRequirement.getIconName(), (int) offerRequirement.getQuantity().longValue(),
                                    paymentRequirement.getName(), paymentRequirement.getIconName(), (int) paymentRequirement.getQuantity().longValue()
                            );
                            dialog.addStoreOrderToDialog(orderComponent);
                        } else if (offerRequirement == null && paymentRequirement != null) {
                            GCStoreOrderComponent orderComponent = new GCStoreOrderComponent(
                                    layer,
                                    order.getStoreOrderKey(), "None", UNKNOWN_ICON_KEY, 0,
                                    paymentRequirement.getName(), paymentRequirement.getIconName(), (int) paymentRequirement.getQuantity().longValue()
                            );
                            dialog.addStoreOrderToDialog(orderComponent);
                        } else if (offerRequirement != null && paymentRequirement == null) {
                            GCStoreOrderComponent orderComponent = new GCStoreOrderComponent(
                                    layer,
                                    order.getStoreOrderKey(), offerRequirement.getName(), offerRequirement.getIconName(), (int) offerRequirement.getQuantity().longValue(),
                                    "None", UNKNOWN_ICON_KEY, 0
                            );
                            dialog.addStoreOrderToDialog(orderComponent);
                        }
                    }
                },
                error -> {
                    simulator.getGameClient().getGameUI().gameConsole.print("Failed to get store orders: " + error.getMessage());
                }
        );
    }

    /**
     * Same rebuild as populateStoreDialog, but for the local character's own orders, and it fills
     * the manager dialog. It is also called after every successful create or delete to bring the
     * list up to date.
     */
    public void populateStoreManagerDialog(GCStoreManagerDialog dialog) {
        // The local character's uid is converted to the public id because order lists and
        // storeOrderMaps are keyed by that id.
        String playerUid = CharacterAspect.getPublicCharId(simulator.getLocalCharacter().getUid());
        //Proc command to get store orders
        simulator.getGameClient().getClientCommandService().execute(
                SimpleCommands.CMD_StoreOrderList, playerUid,
                response -> {
                    storeOrderMaps.put(playerUid, response);
                    dialog.clearOrdersFromDialog();
                    for (StoreOrder order : response.getStoreOrders().values()) {
                        StoreOrderRequirement offerRequirement = null;
                        if(isFluidOrder(order)){
                            continue;
                        }
                        for (StoreOrderRequirement req : order.getOfferRequirements().values()) {
                            offerRequirement = req;
                        }
                        StoreOrderRequirement paymentRequirement = null;
                        for (StoreOrderRequirement req : order.getPaymentRequirements().values()) {
                            paymentRequirement = req;
                        }

                        if (offerRequirement != null && paymentRequirement != null) {
                            GCStoreOrderComponent orderComponent = new GCStoreOrderComponent(
                                    layer,
                                    order.getStoreOrderKey(), offerRequirement.getName(), offerRequirement.getIconName(), (int) offerRequirement.getQuantity().longValue(),
                                    paymentRequirement.getName(), paymentRequirement.getIconName(), (int) paymentRequirement.getQuantity().longValue()
                            );
                            dialog.addStoreOrderToDialog(orderComponent);
                        } else if (offerRequirement == null && paymentRequirement != null) {
                            GCStoreOrderComponent orderComponent = new GCStoreOrderComponent(
                                    layer,
                                    order.getStoreOrderKey(), "None", UNKNOWN_ICON_KEY, 0,
                                    paymentRequirement.getName(), paymentRequirement.getIconName(), (int) paymentRequirement.getQuantity().longValue()
                            );
                            dialog.addStoreOrderToDialog(orderComponent);
                        } else if (offerRequirement != null && paymentRequirement == null) {
                            GCStoreOrderComponent orderComponent = new GCStoreOrderComponent(
                                    layer,
                                    order.getStoreOrderKey(), offerRequirement.getName(), offerRequirement.getIconName(), (int) offerRequirement.getQuantity().longValue(),
                                    "None", UNKNOWN_ICON_KEY, 0
                            );
                            dialog.addStoreOrderToDialog(orderComponent);
                        }
                    }
                },
                error -> {
                    simulator.getGameClient().getGameUI().gameConsole.print("Failed to get store orders: " + error.getMessage());
                }
        );
    }

    /**
     * Single transaction that insists on full quantities.
     */
    public Map<UPObjectReference, Integer> getAllRequiredItemsForPayment(StoreOrder storeOrder, UPObjectReference owner) {
        return getAllRequiredItemsForPayment(storeOrder, owner, 1, false);
    }

    /**
     * Picks, for every payment requirement, which of the owner's reachable items to use and how
     * many of each, scaled by repeats. Returns null as soon as one requirement has no matching
     * item at all, and an empty map when the order has no payment requirements. Results are merged
     * with putAll, so an item matching two requirements keeps the count from the later one.
     * Example: quantity 5 with repeats 2 asks for 10.
     */
    public Map<UPObjectReference, Integer> getAllRequiredItemsForPayment(StoreOrder storeOrder, UPObjectReference owner, int repeats, boolean allowInsufficiency) {
        Map<UPObjectReference, Integer> matchingItems = new HashMap<>();
        for (StoreOrderRequirement orderRequirement : storeOrder.getPaymentRequirements().values()) {
            List<UPObjectReference> allMatchingItems = getAllMatchingItemsForRequirement(orderRequirement, owner, repeats, allowInsufficiency);
            if (!allMatchingItems.isEmpty()) {
                // Stackability is judged from the first matching item only; the helpers then check
                // that every other item agrees.
                boolean isStackable = this.inReturningContext(
                        allMatchingItems.get(0), itemObject -> itemObject.getAspect(SimpleStackableAspect.class) != null
                );
                if (isStackable) {
                    // The needed quantity is narrowed to int here, while the non-stackable path
                    // keeps it as long.
                    Map<UPObjectReference, Integer> requirementMatchedItems = checkFoundMatchedItemsStackable(allMatchingItems, (int) (orderRequirement.getQuantity() * repeats));
                    matchingItems.putAll(requirementMatchedItems);
                } else {
                    // With allowInsufficiency false and too few items this returns an empty map,
                    // which is merged without making the method return null.
                    Map<UPObjectReference, Integer> requirementMatchedItems = checkFoundMatchedItemsNonStackable(allMatchingItems, orderRequirement.getQuantity() * repeats, allowInsufficiency);
                    matchingItems.putAll(requirementMatchedItems);
                }
            } else {
                //not all requirements are fulfilled
                return null;
            }
        }
        return matchingItems;
    }


    /**
     * Mirror of the payment version over the offer requirements, with the same null, merge and
     * stackability rules.
     */
    public Map<UPObjectReference, Integer> getAllRequiredItemsForOffer(StoreOrder storeOrder, UPObjectReference owner, int repeats, boolean allowInsufficiency) {
        Map<UPObjectReference, Integer> matchingItems = new HashMap<>();
        for (StoreOrderRequirement orderRequirement : storeOrder.getOfferRequirements().values()) {
            List<UPObjectReference> allMatchingItems = getAllMatchingItemsForRequirement(orderRequirement, owner, repeats, allowInsufficiency);
            if (!allMatchingItems.isEmpty()) {
                boolean isStackable = this.inReturningContext(
                        allMatchingItems.get(0), itemObject -> itemObject.getAspect(SimpleStackableAspect.class) != null
                );
                if (isStackable) {
                    Map<UPObjectReference, Integer> requirementMatchedItems = checkFoundMatchedItemsStackable(allMatchingItems, (int) (orderRequirement.getQuantity() * repeats));
                    matchingItems.putAll(requirementMatchedItems);
                } else {
                    Map<UPObjectReference, Integer> requirementMatchedItems = checkFoundMatchedItemsNonStackable(allMatchingItems, orderRequirement.getQuantity() * repeats, allowInsufficiency);
                    matchingItems.putAll(requirementMatchedItems);
                }
            } else {
                //not all requirements are fulfilled
                return null;
            }
        }
        return matchingItems;
    }

    /**
     * Single transaction, full quantities required.
     */
    public Map<UPObjectReference, Integer> getAllRequiredItemsForOffer(StoreOrder storeOrder, UPObjectReference owner) {
        return getAllRequiredItemsForOffer(storeOrder, owner, 1, false);
    }

    /**
     * Chooses whole items for a non-stackable requirement, one unit each. Example:
     * requiredQuantity 3 with 5 items gives the first three, each mapped to 1; with 2 items it
     * gives an empty map, or both items when allowInsufficiency is true.
     */
    private Map<UPObjectReference, Integer> checkFoundMatchedItemsNonStackable(List<UPObjectReference> items, long requiredQuantity, boolean allowInsufficiency) {
        //check if every item is not a Stackable
        //if that is true no item can have a quantity higher than 1
        for (UPObjectReference item : items) {
            // Fails through Dev.check if any item has a SimpleStackableAspect, since a count of 1
            // per item only fits single objects.
            this.inContext(
                    item, object -> Dev.check(object.getAspect(SimpleStackableAspect.class) == null, "All items should be non stackable.")
            );
        }
        Map<UPObjectReference, Integer> itemsForTransaction = new HashMap<>();
        int counter = 0;
        //checks if there are enough items to complete the order
        //if insufficiency is allowed, it will continue to next check
        if (items.size() < requiredQuantity && !allowInsufficiency) {
            //empty itemsForTransaction will be returned
            return itemsForTransaction;
        }
        //after fulfilling the required quantity or iterating over all the items
        //map of required items will be returned
        while (true) {
            // Stops at whichever comes first, the required count or the end of the list, so the
            // result never holds more than requiredQuantity entries.
            if (!(counter < requiredQuantity && counter < items.size())) break;
            itemsForTransaction.put(items.get(counter), 1);
            counter++;
        }
        return itemsForTransaction;
    }

    /**
     * Takes stacks in list order until their quantities add up to requiredQuantity, cutting the
     * last one down to what is still needed. Example: required 7 with stacks of 5, 4 and 3 gives
     * 5, then 2 from the second as the counter reaches 7, and the third is put in with 0. If all
     * stacks together hold less than required, each is taken whole and the shortfall is not
     * reported.
     */
    private Map<UPObjectReference, Integer> checkFoundMatchedItemsStackable(List<UPObjectReference> items, int requiredQuantity) {
        //Gets all the items to fulfill an order

        Map<UPObjectReference, Integer> itemsForTransaction = new HashMap<>();
        int quantityCounter = 0;

        for (UPObjectReference item : items) {
            int stackableQuantity = this.inReturningContext(item, itemObject -> {
                SimpleStackableAspect itemStackableAspect = itemObject.getAspect(SimpleStackableAspect.class);
                Dev.check(itemStackableAspect != null, "All items should be stackable.");
                return itemStackableAspect.getQuantity();
            });
            // Once the counter equals requiredQuantity, every later stack with a positive quantity
            // lands here and is recorded with 0.
            if (quantityCounter + stackableQuantity > requiredQuantity) {
                // A reference listed twice is counted only at its first occurrence.
                if (!itemsForTransaction.containsKey(item)) {
                    itemsForTransaction.put(item, requiredQuantity - quantityCounter);
                    quantityCounter += requiredQuantity - quantityCounter;
                }
            } else {
                if (!itemsForTransaction.containsKey(item)) {
                    itemsForTransaction.put(item, stackableQuantity);
                    quantityCounter += stackableQuantity;
                }
            }
        }
        return itemsForTransaction;
    }

    /**
     * Collects, across all inventories the owner can reach, the items that satisfy one
     * requirement. owner must carry a ControllerAspect; the search starts from the top parent of
     * the object it controls, so inventories reachable from that whole object tree are included.
     * An owner controlling nothing yields an empty list, which the callers turn into a null
     * result.
     */
    private List<UPObjectReference> getAllMatchingItemsForRequirement(StoreOrderRequirement orderRequirement, UPObjectReference owner, int repeats, boolean allowInsufficiency) {
        //Get the top parent of the object controlled by the owner
        UPObjectReference ownerController = this.inReturningReadOnlyContext(owner, object -> {
            UPAspectReference<ControllableAspect> controllable = object.getAspect(ControllerAspect.class).getControlled();
            if (controllable == null) {
                return null;
            }
            // The top parent reference is read in a separate context for the controlled object,
            // nested inside the owner's read-only one.
            return this.inReturningContext(controllable.getObjectReference(), controlledObject -> controlledObject.getTopParentReference());
        });

        if (ownerController == null) {
            return Collections.emptyList();
        }

        List<UPAspectReference<InventoryStorageAspect>> inventoryRefs = SERVICE_Inventory.get().getAccessibleInventories(ownerController);
        List<UPObjectReference> matchedItems = new ArrayList<>();
        //Loop through all the inventories to get the items
        for (UPAspectReference<InventoryStorageAspect> inventoryRef : inventoryRefs) {
            // Matching runs one inventory at a time, so the pooling of short stacks in
            // getListOfMatchingItems only adds up stacks from the same inventory.
            this.inContext(inventoryRef, inventoryAspect -> {
                List<UPObjectReference> itemList = new ArrayList<>();
                for (UPAspectReference<UPPhysicalCoreAspect> itemRef : inventoryAspect.getItemList()) {
                    itemList.add(itemRef.getObjectReference());
                }
                // The filter list comes straight from the requirement, and each inventory rebuilds
                // the same validator slot from it.
                List<RecipeFieldRequirementOptionData> fieldFilters = orderRequirement.getFieldFilters();
                List<UPObjectReference> listOfMatchingItems = getListOfMatchingItems(itemList, orderRequirement, fieldFilters, repeats, allowInsufficiency);
                matchedItems.addAll(listOfMatchingItems);
            });
        }
        return matchedItems;
    }

    /**
     * Turns a store requirement into a one-option recipe slot and runs RecipeValidator over each
     * item. Full matches are always kept; items that match with too small a quantity are kept at
     * once when allowInsufficiency is true, otherwise they are pooled and kept together only if
     * their combined quantity reaches the required amount.
     */
    private List<UPObjectReference> getListOfMatchingItems(List<UPObjectReference> items, StoreOrderRequirement orderRequirement, List<RecipeFieldRequirementOptionData> fieldFilters, int repeats, boolean allowInsufficiency) {
        //Generate a requirement item specifically for validator
        RecipeSlotOptionData reqItem = new RecipeSlotOptionData();
        List<RecipeFieldRequirementData> fieldRequirements = new ArrayList<>();
        // Every filter becomes its own field requirement holding one copied option, and a
        // FIELD_Name filter with a null value gives the option an empty name.
        for (RecipeFieldRequirementOptionData filter : fieldFilters) {
            RecipeFieldRequirementData fieldRequirement = new RecipeFieldRequirementData();
            //a name filter also sets the name of the required item
            if (filter.field.equals("FIELD_Name"))
                reqItem.name = filter.getValue() == null ? "" : (String) filter.getValue();
            fieldRequirement.fieldOptions = new ArrayList<>();
            RecipeFieldRequirementOptionData fieldRequirementOption = new RecipeFieldRequirementOptionData();
            fieldRequirementOption.aspect = filter.aspect;
            fieldRequirementOption.field = filter.field;
            fieldRequirementOption.operator = filter.operator;
            fieldRequirementOption.setValue(filter.getValue());
            fieldRequirement.fieldOptions.add(fieldRequirementOption);
            fieldRequirements.add(fieldRequirement);
        }
        // No aspects are demanded beyond those the field filters themselves name.
        reqItem.requiredAspects = new ArrayList<>();
        reqItem.fieldRequirements = fieldRequirements;
        // The cast binds to longValue() alone, so the quantity is narrowed to int before being
        // multiplied by repeats. Example: quantity 5 with repeats 3 gives 15.
        reqItem.requiredQuantity = (int) orderRequirement.getQuantity().longValue() * repeats;

        RecipeSlotData requirementSlot = new RecipeSlotData();
        // The slot takes the requirement's name, which is null for offers created by
        // createStoreOrderForDatabase.
        requirementSlot.name = orderRequirement.getName();
        requirementSlot.options = new ArrayList<>();
        requirementSlot.options.add(reqItem);

        List<UPObjectReference> matchingItems = new ArrayList<>();
        Map<UPObjectReference, Integer> insufficientItems = new HashMap<>();
        for (UPObjectReference item : items) {
            this.inContext(item, itemObject -> {
                GameObject<String> itemGameObject = TypeAccessHelper.asGameObject(itemObject);
                //Validates if item matches the requirement
                MatchType match = RecipeValidator.INSTANCE.matchesSlot(requirementSlot, itemGameObject);
                if (match == MatchType.MATCH || (match == MatchType.MATCH_INSUFFICIENT_QUANTITY && allowInsufficiency)) {
                    matchingItems.add(item);
                } else if (match == MatchType.MATCH_INSUFFICIENT_QUANTITY) {
                    // The quantity of a short match comes from its stackable base aspect; an item
                    // without one counts as 1.
                    StackableBaseAspect<?> stackableBaseAspect = itemObject.getAspectForSuperclass(StackableBaseAspect.class);
                    if (stackableBaseAspect != null) {
                        insufficientItems.put(item, stackableBaseAspect.getQuantity());
                    } else {
                        insufficientItems.put(item, 1);
                    }
                }
            });
        }
        int sumInsufficients = 0;
        for (int quantity : insufficientItems.values()) {
            sumInsufficients += quantity;
        }
        // Example: required 10 with pooled stacks of 4 and 7 sums to 11, so both are added; stacks
        // of 4 and 5 sum to 9 and neither is added.
        if (sumInsufficients >= (int) orderRequirement.getQuantity().longValue() * repeats) {
            matchingItems.addAll(insufficientItems.keySet());
        }
        // Full matches come first and pooled items after, and checkFoundMatchedItemsStackable
        // takes stacks in this order.
        return matchingItems;
    }
}
