/*
 * Shows a station's dialog on the client and connects it to the station service. One
 * GCStationDialog on the UI layer sends buy, fluid-transfer and recharge actions, passenger button
 * clicks and cabin-lock toggles to the ClientStationService. The same service pushes passenger,
 * store, fluid and lock data back into the dialog. Monitor subscriptions on cabins, controllables
 * and passenger inventories are kept in four maps keyed by object reference, and each one calls
 * back into the service when its data changes. onSimulatorInitialization must run before any
 * dialog, tab or fuel window is built, because it creates the layer and the fluid-offer button.
 * The fuelType and allowSetFluidPrice fields decide whether the Fluids admin tab exists and what
 * the setup window asks for.
 */
package com.elvovel.voidspace.client.services;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.GCStationDialog;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCSimpleInventoryItemLike;
import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.gamecomponents.client.dialogs.station.store.GCStoreListItem;
import com.elvovel.gamecomponents.client.dialogs.station.store.GCStoreListItemData;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.actionbar.GCOperation;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.gefcommon.shared.elements.StoreOrder;
import com.elvovel.gefcommon.shared.elements.StoreOrderRequirement;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.MonitorSubscription;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.networking.framework.types.UPServiceGraphicComponent;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinAspect;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.StoreService;
import com.elvovel.vsdata.shared.CategorizedStoreItemData;
import com.elvovel.vsdata.shared.CurrencyData;
import com.elvovel.vsdata.shared.ItemTreeData;
import com.elvovel.vsdata.shared.PassengerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationDialogGraphicComponent extends UPServiceGraphicComponent<ClientStationService> {
    /**
     * Keyed by cabin or controllable reference; registerCabin and registerControllable both store
     * their passenger-change subscription here.
     */
    private final Map<UPObjectReference, MonitorSubscription> passengerSubscription = new HashMap<>();
    private final Map<UPObjectReference, MonitorSubscription> attachmentSubscription = new HashMap<>();
    private final Map<UPObjectReference, MonitorSubscription> lockSubscription = new HashMap<>();
    /**
     * Keyed by passenger reference rather than cabin; filled by registerPassengerStore.
     */
    private final Map<UPObjectReference, MonitorSubscription> storeSubscription = new HashMap<>();

    /**
     * Null until onSimulatorInitialization runs; every dialog, window and list in this class is
     * created on it.
     */
    private H5ELayer layer;
    private GCStationDialog currentDialog;
    private boolean allowSetFluidPrice;
    private GCOperation buttonAction;
    private H5EButton fuelStoreSetupBtn;
    /**
     * An empty value means no fluid type is fixed yet, so the setup window also asks for a fuel
     * name.
     */
    private String fuelType = "";

    private final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forGraphicComponent(this, InventoryService.class);
    private final ServiceProvider<StoreService> SERVICE_Store = ServiceProvider.forGraphicComponent(this, StoreService.class);

    public StationDialogGraphicComponent(ClientStationService service) {
        super(service);
    }

    /**
     * Reuses the dialog while it is open and builds a new one only when there is none or the last
     * one was closed. It then refreshes the passenger data and the action button on every call.
     */
    void openDialog(Map<PassengerData, UPObjectReference> passengersMap, boolean isLocked) {
        if (currentDialog == null || !currentDialog.isOpen()) {
            this.currentDialog = new GCStationDialog(layer) {
                @Override
                public boolean isBuyable(GCStoreListItemData offerData, int amount) {
                    return service.isItemBuyable(offerData, amount);
                }

                @Override
                public void itemBought(GCStoreListItemData offerData, int amount) {
                    service.itemBought(offerData, amount);
                }

                @Override
                public void fluidTransfer(GCStoreListItemData offerData) {
                    service.openFluidTransferDialog(offerData);
                }

                @Override
                public void onRecharge() {
                   service.recharge();
                }
            };
            this.currentDialog.open();
        }
        // Only the passenger data goes to the dialog as a list copy; the click lambda looks up the
        // reference in this call's map when the button is pressed.
        currentDialog.processPassengersData(new ArrayList<>(passengersMap.keySet()), isLocked, service::toggleCabinLock, (data, operation) -> service.passengerBtnClick(passengersMap.get(data), operation));
        currentDialog.setActionButton(buttonAction);
    }

    /**
     * Unlike openDialog, this never creates a dialog and does not reapply the action button.
     */
    void updateDialog(Map<PassengerData, UPObjectReference> passengersMap, boolean isLocked) {
        if (currentDialog != null) {
            currentDialog.processPassengersData(new ArrayList<>(passengersMap.keySet()), isLocked, service::toggleCabinLock, (data, operation) -> service.passengerBtnClick(passengersMap.get(data), operation));
        }
    }

    /**
     * The fluid-offer button is built once here and reused by every Fluids tab that
     * buildFluidsAdminTab creates.
     */
    protected void onSimulatorInitialization() {
        layer = ((VoidspaceSimulator) simulator()).getGraphicsEngine().getUILayer();
        fuelStoreSetupBtn = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Add fluid offer").withButtonListener(this::openFuelSetupDialog).build();
    }

    /**
     * Unsubscribes every stored monitor and then empties the maps, so later registrations start
     * from nothing. The dialog is closed but its reference is kept, and openDialog checks isOpen
     * before reusing it.
     */
    public void clear() {
        for (UPObjectReference cabinReference : attachmentSubscription.keySet()) {
            unsubscribe(attachmentSubscription.get(cabinReference));
        }
        for (UPObjectReference cabinReference : passengerSubscription.keySet()) {
            unsubscribe(passengerSubscription.get(cabinReference));
        }
        for (UPObjectReference cabinReference : lockSubscription.keySet()) {
            unsubscribe(lockSubscription.get(cabinReference));
        }
        for (UPObjectReference passengerReference : storeSubscription.keySet()) {
            unsubscribe(storeSubscription.get(passengerReference));
        }
        attachmentSubscription.clear();
        passengerSubscription.clear();
        lockSubscription.clear();
        storeSubscription.clear();

        if (currentDialog != null) {
            currentDialog.close();
        }
    }

    public void processStoreItems(ItemTreeData<CategorizedStoreItemData> tree, List<GCStoreListItemData> itemList) {
        if (currentDialog != null) {
            currentDialog.processStoreData(tree, itemList);
        }
    }

    public void processFluidStoreItems(List<GCStoreListItemData> itemList) {
        if (currentDialog != null) {
            // Fluid offers go to the dialog's upper panel together with a fresh CurrencyData.
            currentDialog.processUpPanel(itemList, new CurrencyData());
        }
    }

    /**
     * Makes three subscriptions per cabin: item changes report a passenger change, attachment
     * changes on the object's physical core run service.update, and lock changes run
     * lockStateChanged.
     */
    protected void registerCabin(PassengerCabinAspect cabinAspect) {
        passengerSubscription.put(cabinAspect.getObjectReference(), subscribe(cabinAspect.MONITOR_Items, () -> passengersChanged(cabinAspect.getObjectReference())));
        attachmentSubscription.put(cabinAspect.getObjectReference(), subscribe(cabinAspect.getObject().getAspect(UPPhysicalCoreAspect.class).LINK_Attachments.getMonitor(), service::update));
        lockSubscription.put(cabinAspect.getObjectReference(), subscribe(cabinAspect.MONITOR_IsLocked, this::lockStateChanged));
    }

    public void registerControllable(ControllableAspect controllableAspect) {
        // For a controllable, a change of controller counts as a passenger change and shares the
        // cabin passenger map.
        passengerSubscription.put(controllableAspect.getObjectReference(), subscribe(controllableAspect.LINK_Controller.getMonitor(), () -> passengersChanged(controllableAspect.getObjectReference())));
    }

    protected void passengersChanged(UPObjectReference cabin) {
        service.passengersChanged(cabin);
    }

    /**
     * Resolves the passenger's top parent and asks the inventory service for that root's storage.
     * It then subscribes to the storage's items, so any item change re-registers that passenger's
     * offers. If the root has no storage, nothing is subscribed.
     */
    protected void registerPassengerStore(UPObjectReference passengerReference) {
        UPObjectReference topParentRef = inReturningReadOnlyContext(passengerReference, UPObject::getTopParentReference);

        inReadOnlyContext(topParentRef, root -> {
            UPAspectReference<InventoryStorageAspect> storageReference = SERVICE_Inventory.get().getInventoryReference(topParentRef);
            if (storageReference != null) {
                inReadOnlyContext(storageReference, storage -> storeSubscription.put(passengerReference, subscribe(storage.MONITOR_Items, () -> service.registerOffers(passengerReference))));
            }
        });
    }

    protected void setCabinLockMode(boolean isLocked) {
        if (currentDialog != null) {
            currentDialog.setCabinLockMode(isLocked);
        }
    }

    protected void lockStateChanged() {
        service.lockStateChanged();
    }

    /**
     * Takes effect at the next openDialog call, which hands it to the dialog.
     */
    protected void setAction(GCOperation action) {
        this.buttonAction = action;
    }

    public void clearStore() {
        if (currentDialog != null)
            currentDialog.clearStoreData();
    }

    public boolean isAllowSetFluidPrice() {
        return allowSetFluidPrice;
    }

    /**
     * Resetting fuelType makes the setup window ask for a fuel name again; the Fluids tab is
     * removed only when a dialog exists.
     */
    public void disableFuelSetup() {
        fuelType = "";
        allowSetFluidPrice = false;
        if(currentDialog != null)
            currentDialog.removeTab("Fluids");
    }

    /**
     * Adds the tab only to an existing dialog; a dialog opened later does not get it from this
     * call.
     */
    public void enableFuelSetup(String fuelType) {
        this.fuelType = fuelType;
        allowSetFluidPrice = true;
        if(currentDialog != null)
            currentDialog.addTab("Fluids", this::buildFluidsAdminTab);
    }

    /**
     * Acts only when the dialog exists and its current tab equals "FLUIDS".
     */
    public void updateFuelTab(){
        if (currentDialog != null && currentDialog.getTab().equals("FLUIDS"))
            currentDialog.setTab("Fluids");
    }

    /**
     * Puts the shared setup button at the top left, then a scrollable single-column list with one
     * entry per fluid order from the service.
     */
    public void buildFluidsAdminTab(Table fluidsTab){
        fluidsTab.add(fuelStoreSetupBtn).left().top();
        fluidsTab.top().left();
        fluidsTab.row();
        H5EScrollablePane pane = fluidsTab.add(new H5EScrollablePane(layer)).grow().getActor();
        GCList<GCStoreListItem> adminFuelList = pane.add(new GCList<GCStoreListItem>(layer, 1, true)).grow().getActor();
        Map<String, StoreOrder> orderMap = service.getLocCharFluidOrderMap();
        for(String orderId : orderMap.keySet()){
            StoreOrder order = orderMap.get(orderId);
            // Each order becomes store-item data with category "0", the order key as id and no
            // seller name.
            CategorizedStoreItemData itemData = new CategorizedStoreItemData();
            itemData.parentCategoryId = "0";
            itemData.id = order.getStoreOrderKey();
            itemData.sellerNickname = "";
            Map<String, StoreOrderRequirement> offerRequirement = order.getOfferRequirements();
            // With several offer requirements, each pass overwrites name, amount and icon, so the
            // last one iterated wins. The name joins the requirement name, the order's volume
            // field and "L"; for example Water with volume 50 gives "Water 50L".
            for(StoreOrderRequirement requirement : offerRequirement.values()){
                itemData.name = requirement.getName() + " "+SERVICE_Store.get().getFieldFilterValue(order, "volume", false)+"L";
                // Math.toIntExact throws ArithmeticException when the quantity is outside the int
                // range.
                itemData.sellAmount = Math.toIntExact(requirement.getQuantity());
                itemData.icon = "images/icons/tank1.png";
            }
            Map<String, StoreOrderRequirement> paymentRequirement = order.getPaymentRequirements();
            // As above, the last payment requirement iterated sets the price.
            for(StoreOrderRequirement requirement : paymentRequirement.values()){
                itemData.price = new CurrencyData(requirement.getName(), requirement.getIconName(), requirement.getQuantity());
            }
            int quantity = 1;
            GCStoreListItemData storeItemData = new GCStoreListItemData(itemData, new GCSimpleInventoryItemLike(itemData.sellItemId, itemData.name, itemData.icon, quantity, Rarity.RARE));
            GCStoreListItem storeItem = new GCStoreListItem(layer, null, storeItemData);
            // Deleting removes the order through the service and drops only this entry from the
            // list; the captured orderId and storeItem tie the button to its own order.
            storeItem.enableDeleteButton(() -> {
                service.deleteFluidOrder(orderId);
                adminFuelList.removeItem(storeItem);
            });
            adminFuelList.addItem(storeItem);
        }
    }

    /**
     * Builds a centred setup window. The fuel-name label and input are added only while no
     * fuelType is set. Otherwise the unadded input still holds fuelType, and its text is what gets
     * submitted.
     */
    public void openFuelSetupDialog() {
        GCSimpleWindow fuelDialog = new GCSimpleWindow(layer, "fueldialog", "Setup fluid price", 300, 450, false);

        if(fuelType == null || fuelType.equals("")) {
            fuelDialog.addLabel("Fuel name").left().top();
        }
        fuelDialog.row();
        H5EInputBox fuelTypeField = new H5EInputBox(layer);
        fuelTypeField.setText(fuelType);

        if(fuelType == null || fuelType.equals("")) {
            fuelDialog.add(fuelTypeField).left().top();
        }
        fuelDialog.row();
        fuelDialog.addLabel("Volume").left().top();
        fuelDialog.row();
        H5EInputBox volume = fuelDialog.add(new H5EInputBox(layer)).left().top().getActor();
        fuelDialog.row();
        fuelDialog.addLabel("Payment item").left().top();
        fuelDialog.row();
        H5EInputBox paymentItem = fuelDialog.add(new H5EInputBox(layer)).left().top().getActor();
        fuelDialog.row();
        fuelDialog.addLabel("Item amount").left().top();
        fuelDialog.row();
        H5EInputBox amount = fuelDialog.add(new H5EInputBox(layer)).left().top().getActor();
        fuelDialog.row();
        H5EButton submit = new H5EButton("Set", layer);
        fuelDialog.add(submit).colspan(4).center().bottom();
        // Volume and amount must parse as numbers; otherwise the listener returns without calling
        // the service, and the window stays open. For example, "2.5" and "10" call
        // setFluidPrice(name, 2.5f, item, 10L). The payment item text is passed on as typed.
        submit.addButtonListener(() -> {
            float volumeValue;
            long amountValue;
            try {
                volumeValue = Float.parseFloat(volume.getText());
                amountValue = Long.parseLong(amount.getText());
            } catch (NumberFormatException e) {
                return;
            }
            service.setFluidPrice(fuelTypeField.getText(), volumeValue, paymentItem.getText(), amountValue);
        });
        fuelDialog.positionProportionally(0.5f, 0.5f);
        fuelDialog.open();
    }
}
