/*
 * Shows the items held by one storage aspect as a client-side grid, and turns the player's split,
 * move, drop and jettison gestures into network events addressed to that storage object. The
 * constructor binds five event triggers to the inventory's object reference. The can… overrides
 * decide whether a drag is allowed, mostly through the inventory service's acceptsItem check. The
 * on… overrides fire the matching trigger. update rebuilds every slot item inside a read-only
 * context on the storage aspect, refreshes the volume gauge and clears the selection if its key
 * has gone.
 */
package com.elvovel.voidspace.client.gui;

import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventory;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryBase;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryInspector;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItemSlotComponent;
import com.elvovel.gamecomponents.client.dialogs.inventory.InventoryAction;
import com.elvovel.gamecomponents.client.dialogs.inventory.SlotConfig;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.Permissions;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.NetworkEventTrigger1Args;
import com.elvovel.networking.framework.types.NetworkEventTrigger2Args;
import com.elvovel.networking.framework.types.NetworkEventTrigger3Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;
import com.elvovel.voidspace.shared.services.InspectionService;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.ItemCustomizationService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("CodeBlock2Expr")
public class VoidspaceInventory extends GCInventory<VoidspaceInventoryItem> {

    public float distance2;

    /**
     * Field initializers run before the constructor assigns simulator, so these providers take a
     * method reference instead of the value; a lookup made before the constructor body finishes
     * would see null.
     */
    private final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forSimulatorFinder(this::getSimulator, InventoryService.class);
    private final ServiceProvider<InventionUIService> SERVICE_InventionUI = ServiceProvider.forSimulatorFinder(this::getSimulator, InventionUIService.class);
    private final ServiceProvider<InspectionService> SERVICE_Inspection = ServiceProvider.forSimulatorFinder(this::getSimulator, InspectionService.class);
    private final ServiceProvider<ItemCustomizationService> SERVICE_ItemCustomization = ServiceProvider.forSimulatorFinder(this::getSimulator, ItemCustomizationService.class);
    private final ServiceProvider<VoidspacePermissionService> SERVICE_Permission = ServiceProvider.forSimulatorFinder(this::getSimulator, VoidspacePermissionService.class);

    /**
     * Identifies this grid's storage aspect. Equality on it is how same-inventory drags are told
     * apart from cross-inventory ones, and its object reference is the destination passed in
     * transfers.
     */
    private final UPAspectReference<InventoryStorageAspect> inventoryRef;

    private final Simulator simulator;

    /**
     * The argument order is set by the firing sites: split (slot key, amount), move (start key,
     * target key), transfer (start key, destination inventory object, target key), transfer to
     * slot (target key, item reference) and remove (item reference).
     */
    private final NetworkEventTrigger2Args<Integer, Integer> splitStackTrigger;
    private final NetworkEventTrigger2Args<Integer, Integer> moveStacksTrigger;
    private final NetworkEventTrigger3Args<Integer, UPObjectReference, Integer> transferTrigger;
    private final NetworkEventTrigger2Args<Integer, UPObjectReference> transferItemToSlotTrigger;
    private final NetworkEventTrigger1Args<UPObjectReference> removeItemTrigger;

    public VoidspaceInventory(H5ELayer layer, InventoryService inventoryService, UPAspectReference<InventoryStorageAspect> inventoryRef,
                              int gridColumns, Float baseVolume, Float maxVolume)
    {
        super(layer, gridColumns, baseVolume, maxVolume);
        this.inventoryRef = inventoryRef;
        this.simulator = inventoryService.getServiceSimulator();

        UPObjectReference inventoryObjRef = inventoryRef.getObjectReference();
        // Every trigger targets this inventory's own object, so each event fired here is delivered
        // to this storage and not to the other side of a drag.
        this.splitStackTrigger = new NetworkEventTrigger2Args<>(inventoryService.simulator, inventoryObjRef, StorageBaseAspect.EVENTTYPE_InputSplitStack);
        this.moveStacksTrigger = new NetworkEventTrigger2Args<>(inventoryService.simulator, inventoryObjRef, StorageBaseAspect.EVENTTYPE_InputMoveItem);
        this.transferTrigger = new NetworkEventTrigger3Args<>(inventoryService.simulator, inventoryObjRef, StorageBaseAspect.EVENTTYPE_InputTransferItem);
        this.transferItemToSlotTrigger = new NetworkEventTrigger2Args<>(inventoryService.simulator, inventoryObjRef, StorageBaseAspect.EVENTTYPE_InputTransferItemToSlot);
        this.removeItemTrigger = new NetworkEventTrigger1Args<>(inventoryService.simulator, inventoryObjRef, StorageBaseAspect.EVENTTYPE_InputRemoveItem);
    }

    private Simulator getSimulator() {
        return simulator;
    }

    public UPAspectReference<InventoryStorageAspect> getInventoryRef() {
        return inventoryRef;
    }

    @Override
    protected void onStackSplit(Integer key, VoidspaceInventoryItem item, int amountToSplit) {
        // Only the slot key and amount are sent; the item argument is not needed because the key
        // identifies the stack.
        splitStackTrigger.fireEvent(key, amountToSplit);
    }

    @Override
    protected List<InventoryAction> getActions(Integer key) {
        // No slot offers context actions, whatever the key.
        return Collections.emptyList();
    }

    /**
     * Drags out of this grid are allowed into a different VoidspaceInventory and into equipment,
     * trade and fluid transfer dialogs; any other target type is refused.
     */
    @Override
    protected <KT> boolean canCrossInventoryDropFromHere(Integer startKey, VoidspaceInventoryItem item, GCInventoryBase<KT, ?, ?> targetInventory) {
        // Moving from this inventory into another location
        if (targetInventory instanceof VoidspaceInventory) {

            // disallow same-inventory moves, those are handled elsewhere
            return !Objects.equals(((VoidspaceInventory) targetInventory).inventoryRef, inventoryRef);

        } else if (targetInventory instanceof VoidspaceEquipmentDialog
                || targetInventory instanceof VoidspaceTradeInventory
                || targetInventory instanceof VoidspaceFluidTransfer
        ) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected <KT> void onCrossInventoryDropFromHere(Integer startKey, VoidspaceInventoryItem item,
                                                     GCInventoryBase<KT, ?, ?> targetInventory, boolean willBeUnlinkedLater)
    {
        // Do not delete the item if:
        //  - starting from an inventory that is going to be unlinked right away -- the parent inventory removal deletes the item
        //  - unless the target is an equipment dialog
        if (targetInventory instanceof VoidspaceEquipmentDialog || !willBeUnlinkedLater) {
            // If the target is another VoidspaceInventory and willBeUnlinkedLater is true, no
            // remove event fires. With an equipment dialog as target, the remove event fires
            // whatever the flag says.
            removeItemTrigger.fireEvent(item.getItemReference());
        }

    }

    @Override
    protected <KS, I extends GCInventoryItem> boolean canCrossInventoryDropToHere(GCInventoryBase<KS, ?, ?> startInventoryBase,
                                                                                  KS startKey, I itemBase, Integer targetKey)
    {
        // Sanity check; disallow transfers coming from dropping in the same inventory
        if (startInventoryBase instanceof VoidspaceInventory && Objects.equals(((VoidspaceInventory) startInventoryBase).inventoryRef, this.inventoryRef)) {
            return false;
        }

        // Starting from another inventory
        if (!(startInventoryBase instanceof VoidspaceInventory)
                && !(startInventoryBase instanceof VoidspaceEquipmentDialog)
                && !(startInventoryBase instanceof VoidspaceTradeInventory)) {
            return false;
        }

        // Sanity check; Prohibit drops on components that already have an item -- doing so could be mistaken for a valid slot.
        if ((startInventoryBase instanceof VoidspaceEquipmentDialog
            || startInventoryBase instanceof VoidspaceTradeInventory)
            && getItem(targetKey) != null) {
            return false;
        }

        // The cast depends on the source checks above, which only let VoidspaceInventory,
        // equipment and trade sources reach this point.
        VoidspaceInventoryItem item = (VoidspaceInventoryItem) itemBase;

        // The final decision passes this inventory, the item reference and the target slot to the
        // inventory service.
        return canSlotAcceptItem(item, targetKey);
    }

    @Override
    protected <KS, I extends GCInventoryItem> void onCrossInventoryDropToHere(GCInventoryBase<KS, ?, ?> startInventoryBase,
                                                                              KS startKey, I item, Integer targetKey)
    {
        if (startInventoryBase instanceof VoidspaceInventory) {

            VoidspaceInventory startInventory = (VoidspaceInventory) startInventoryBase;
            if (this.inventoryRef != startInventory.getInventoryRef() || startKey != targetKey) {
                // The transfer is fired through the source grid's trigger, so the event goes to
                // the source storage object and names this inventory's object and targetKey as the
                // destination.
                startInventory.triggerTransfer((Integer) startKey, inventoryRef.getObjectReference(), targetKey);
            }

        } else if (startInventoryBase instanceof VoidspaceEquipmentDialog){

            // For equipment and trade sources, this storage receives the item reference and pulls
            // the item into targetKey; no event is sent to the source.
            transferItemToSlotTrigger.fireEvent(targetKey, ((VoidspaceInventoryItem) item).getItemReference());

        } else if (startInventoryBase instanceof VoidspaceTradeInventory){

            transferItemToSlotTrigger.fireEvent(targetKey, ((VoidspaceInventoryItem) item).getItemReference());
        }

    }

    /**
     * Public so that a destination VoidspaceInventory can fire the transfer from the source side,
     * as the cross-inventory drop above does.
     */
    public void triggerTransfer(Integer startKey, UPObjectReference invRef, Integer endKey){
        transferTrigger.fireEvent(startKey, invRef, endKey);
    }

    @Override
    protected boolean canSameInventoryDrop(Integer startKey, VoidspaceInventoryItem item, Integer targetKey) {
        // Can only same-inventory drop if the slot accepts it
        return canSlotAcceptItem(item, targetKey);
    }

    /**
     * This one service check is shared by same-inventory and cross-inventory drops, so both use
     * the same slot rules.
     */
    private boolean canSlotAcceptItem(VoidspaceInventoryItem item, Integer slotId) {
        return SERVICE_Inventory.get().acceptsItem(this.inventoryRef, item.getItemReference(), slotId);
    }

    @Override
    protected void onSameInventoryDrop(Integer startKey, VoidspaceInventoryItem item, Integer targetKey) {
        // A same-inventory move sends only the two slot keys, never the item itself.
        moveStacksTrigger.fireEvent(startKey, targetKey);
    }

    @Override
    protected void jettison(Integer startKey, VoidspaceInventoryItem item){
        // Jettison sends the same remove event that a cross-inventory drop out of this grid uses.
        removeItemTrigger.fireEvent(item.getItemReference());
    }

    @Override
    protected boolean canJettison(Integer startKey, VoidspaceInventoryItem item) {
        return SERVICE_Inventory.get().canJettison(item);
    }

    /**
     * Merge-all fires no event here.
     */
    @Override
    protected void onMergeAll(VoidspaceInventoryItem item) {
    }

    @Override
    public void onStartExperiment(VoidspaceInventoryItem item) {
        SERVICE_InventionUI.get().onItemBeginExperimentButtonPressed(item.getItemReference());
    }

    @Override
    public void onCustomize(VoidspaceInventoryItem item){
        SERVICE_ItemCustomization.get().onCustomize(item.getItemReference());
    }

    @Override
    public void update() {
        // The selected key is captured before clearItems, which discards the slot items, so that
        // the selection can be checked against the rebuilt set.
        GCInventoryItemSlotComponent<Integer, VoidspaceInventoryItem> selectedComponent = getSelectedComponent();
        final Integer selectedKey = selectedComponent != null ? selectedComponent.getKey() : null;

        clearItems();

        // The lambda returns whether the selected key was rebuilt. Without ACCESS_INVENTORY it
        // returns false before adding items or touching the gauge, so the grid stays empty and any
        // selection is cleared below.
        boolean keyFound = SERVICE_Inventory.get().inReturningReadOnlyContext(inventoryRef, (storageAspect) -> {
            if( !SERVICE_Permission.get().hasAccess(storageAspect.getObject(), Permissions.ACCESS_INVENTORY) ) {
                return false;
            }

            boolean keyFound_inner = false;

            Map<Integer, UPAspectReference<UPPhysicalCoreAspect>> itemMap = storageAspect.getItemMap();
            for (Map.Entry<Integer, UPAspectReference<UPPhysicalCoreAspect>> entry : itemMap.entrySet()) {
                UPObjectReference itemRef = entry.getValue().getObjectReference();
                // Entries with a null key are skipped, and only items the service reports as
                // simulating get a grid entry.
                if (entry.getKey()!=null) {
                    boolean isSimulating
                            = SERVICE_Inventory.get().isSimulating(itemRef);
                    if (isSimulating) {
                        VoidspaceInventoryItem item = new VoidspaceInventoryItem(SERVICE_Inventory.get(), itemRef);
                        addItem(entry.getKey(), item);
                        // Example: with selectedKey 3 and simulating items at keys 1 and 3, the
                        // flag ends true and the selection is kept.
                        keyFound_inner |= entry.getKey().equals(selectedKey);
                    }
                }
            }

            // Update the dialog volume gauge (header area)
            float usedCapacity = storageAspect.getUsedCapacity();
            float capacity = storageAspect.getCapacity();

            volumeGauge.show();
            volumeGauge.setValue(usedCapacity, capacity);
            // The label shows free volume as capacity minus used. For example, a capacity of 1000
            // with 250 used passes 750 to ccToHumanReadable.
            volumeGauge.setLabel("Inventory Volume (" + UPUtils.ccToHumanReadable(capacity - usedCapacity) + " free)");

            return keyFound_inner;
        });

        // Each item is updated only after the whole map has been added.
        forEachItem(VoidspaceInventoryItem::update);

        // Selection is cleared only when something was selected and its key was not rebuilt; no
        // selection means nothing changes.
        if(selectedKey != null && !keyFound) {
            select(null);
        }

        invalidateItems();
    }

    @Override
    protected SlotConfig getSlotConfig(Integer key) {
        // Each slot's configuration is read fresh from the storage aspect inside a read-only
        // context.
        return SERVICE_Inventory.get().inReturningReadOnlyContext(inventoryRef, storageAspect -> {
            return storageAspect.getSlotConfiguration(key);
        });
    }

    @Override
    protected void onSelected(GCInventoryItemSlotComponent<Integer, VoidspaceInventoryItem> component) {
        // The base handling runs first. A null component means the selection was cleared, so the
        // inspector is unregistered from the inspection service and dropped.
        super.onSelected(component);

        // Close the inspector when the selection is cleared
        if (component==null) {
            SERVICE_Inspection.get().removeInspectorFromInspectorList(getInspector());
            this.setInspector(null);
        }

    }

    @Override
    protected GCInventoryInspector<VoidspaceInventoryItem> createInspector() {
        GCInventoryInspector<VoidspaceInventoryItem> inspector = super.createInspector();
        // Registration here pairs with the removal in onSelected, so the inspection service's list
        // holds the current inspector while a selection exists.
        SERVICE_Inspection.get().addInspectorToInspectorList(inspector);
        return inspector;
    }
}
