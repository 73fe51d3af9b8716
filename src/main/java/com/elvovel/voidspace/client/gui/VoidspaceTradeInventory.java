/*
 * Shows the contents of a trade container as a client-side inventory grid. Each split, in-grid
 * move, drop in or out, and jettison is reported to the server as a network event aimed at the
 * trade object rather than being changed here. The constructor binds the five event triggers to
 * that object's reference, and the drop hooks choose among them by the type of the other
 * inventory. update rebuilds the grid from the trade aspect's item map and clears the selection if
 * the selected slot no longer holds an item.
 */
package com.elvovel.voidspace.client.gui;

import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventory;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryBase;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItemSlotComponent;
import com.elvovel.gamecomponents.client.dialogs.inventory.InventoryAction;
import com.elvovel.gamecomponents.client.dialogs.inventory.SlotConfig;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.types.NetworkEventTrigger1Args;
import com.elvovel.networking.framework.types.NetworkEventTrigger2Args;
import com.elvovel.networking.framework.types.NetworkEventTrigger3Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SlotConfiguration;
import com.elvovel.voidspace.shared.aspects.TradeAspect;
import com.elvovel.voidspace.shared.services.TradeService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class VoidspaceTradeInventory extends GCInventory<VoidspaceInventoryItem> {
    private final TradeService tradeService;
    private final UPAspectReference<TradeAspect> tradeInventoryRef;

    /**
     * Event triggers for the storage actions. Each one is tied to one event type, and its type
     * parameters match the arguments the hooks below pass.
     */
    private final NetworkEventTrigger2Args<Integer, Integer> splitStackTrigger;
    private final NetworkEventTrigger2Args<Integer, Integer> moveStacksTrigger;
    private final NetworkEventTrigger3Args<Integer, UPObjectReference, Integer> transferTrigger;
    private final NetworkEventTrigger2Args<Integer, UPObjectReference> transferItemToSlotTrigger;
    private final NetworkEventTrigger1Args<UPObjectReference> removeItemTrigger;

    public VoidspaceTradeInventory(H5ELayer rootLayer, TradeService tradeService,
                                   UPAspectReference<TradeAspect> tradeInventoryRef, int inventorySize) {
        super(rootLayer, inventorySize, null, null);
        this.tradeService = tradeService;
        this.tradeInventoryRef = tradeInventoryRef;

        // All five triggers address the same object, the one that owns the trade aspect.
        var tradeInventoryObjRef = tradeInventoryRef.getObjectReference();
        splitStackTrigger    = new NetworkEventTrigger2Args<>(tradeService.simulator, tradeInventoryObjRef, StorageBaseAspect.EVENTTYPE_InputSplitStack);
        moveStacksTrigger    = new NetworkEventTrigger2Args<>(tradeService.simulator, tradeInventoryObjRef, StorageBaseAspect.EVENTTYPE_InputMoveItem);
        transferTrigger      = new NetworkEventTrigger3Args<>(tradeService.simulator, tradeInventoryObjRef, StorageBaseAspect.EVENTTYPE_InputTransferItem);
        transferItemToSlotTrigger    = new NetworkEventTrigger2Args<>(tradeService.simulator, tradeInventoryObjRef, StorageBaseAspect.EVENTTYPE_InputTransferItemToSlot);
        removeItemTrigger  = new NetworkEventTrigger1Args<>(tradeService.simulator, tradeInventoryObjRef, StorageBaseAspect.EVENTTYPE_InputRemoveItem);
    }

    public UPAspectReference<TradeAspect> getInventoryRef() {
        return tradeInventoryRef;
    }

    @Override
    protected SlotConfig getSlotConfig(Integer key) {
        // Every slot gets the same shared configuration, whatever its key.
        return SlotConfiguration.EMPTY_CONFIG;
    }

    @Override
    protected void onStackSplit(Integer key, VoidspaceInventoryItem item, int amountToSplit) {
        // Only the slot key and the amount are sent. The item argument is not used.
        splitStackTrigger.fireEvent(key, amountToSplit);
    }

    @Override
    protected List<InventoryAction> getActions(Integer key) {
        // No slot offers any context actions.
        return Collections.emptyList();
    }

    @Override
    protected <KT> void onCrossInventoryDropFromHere(Integer startKey, VoidspaceInventoryItem item,
                                                      GCInventoryBase<KT, ?, ?> targetInventory, boolean willBeUnlinkedLater) {
        // Fires a removal of the item from this trade object for every target type, and ignores
        // willBeUnlinkedLater.
        removeItemTrigger.fireEvent(item.getItemReference());
    }

    @Override
    protected <KS, I extends GCInventoryItem> void onCrossInventoryDropToHere(
            GCInventoryBase<KS, ?, ?> startInventoryBase, KS startKey, I item, Integer targetKey) {

        // From another trade inventory, the transfer is fired through the source's trigger. The
        // event is therefore addressed to the source trade object and carries the source slot,
        // this object's reference and the target slot. For example, dragging from slot 2 there to
        // slot 5 here sends (2, this ref, 5).
        if ( startInventoryBase instanceof VoidspaceTradeInventory ) {
            VoidspaceTradeInventory startInventory = (VoidspaceTradeInventory) startInventoryBase;
            //noinspection unchecked
            startInventory.transferTrigger.fireEvent((Integer)startKey, tradeInventoryRef.getObjectReference(), targetKey);
        } else if ( startInventoryBase instanceof VoidspaceEquipmentDialog || startInventoryBase instanceof VoidspaceInventory ) {
            //--- Tell the server to move the given item into the target slot
            transferItemToSlotTrigger.fireEvent(targetKey, ((VoidspaceInventoryItem) item).getItemReference());
        }
    }

    @Override
    protected void onSameInventoryDrop(Integer startKey, VoidspaceInventoryItem item, Integer targetKey) {
        // Only the two slot keys are sent. What happens to an item already in the target slot is
        // not decided here.
        moveStacksTrigger.fireEvent(startKey, targetKey);
    }

    @Override
    protected <KT> boolean canCrossInventoryDropFromHere(Integer startKey, VoidspaceInventoryItem item,
                                                          GCInventoryBase<KT, ?, ?> targetInventory) {
        // Items may leave for another trade inventory, the equipment dialog or the player
        // inventory. Every other target is refused.
        return (targetInventory instanceof VoidspaceTradeInventory) ||
                (targetInventory instanceof VoidspaceEquipmentDialog) ||
                (targetInventory instanceof VoidspaceInventory);
    }

    @Override
    protected <KS, I extends GCInventoryItem> boolean canCrossInventoryDropToHere(
            GCInventoryBase<KS, ?, ?> startInventoryBase, KS startKey, I itemBase, Integer targetKey) {

        // Another trade inventory may drop onto any slot, even one that is occupied.
        if ( startInventoryBase instanceof VoidspaceTradeInventory ) {
            return true;
        } else if ( startInventoryBase instanceof VoidspaceEquipmentDialog || startInventoryBase instanceof VoidspaceInventory ) {
            // Equipment and player inventory items may only land on an empty slot. For example, if
            // slot 3 already holds an item, the drop onto slot 3 is refused.
            VoidspaceInventoryItem existingItem = getItem(targetKey);
            return existingItem == null;
        } else {
            return false;
        }
    }

    @Override
    protected boolean canSameInventoryDrop(Integer startKey, VoidspaceInventoryItem item, Integer targetKey) {
        // Any rearrangement within the grid is allowed, including onto occupied slots.
        return true;
    }

    @Override
    protected void jettison(Integer startKey, VoidspaceInventoryItem item) {
        //--- Ask the server to remove this item
        removeItemTrigger.fireEvent(item.getItemReference());
    }

    @Override
    protected boolean canJettison(Integer startKey, VoidspaceInventoryItem item) {
        // The decision is delegated to the trade service for the given item.
        return tradeService.canJettison(item);
    }

    /**
     * Merging, experiments and customizing are no-ops in a trade inventory.
     */
    @Override
    protected void onMergeAll(VoidspaceInventoryItem item) {
    }

    @Override
    public void onStartExperiment(VoidspaceInventoryItem item) {
    }

    @Override
    public void onCustomize(VoidspaceInventoryItem item) {
    }

    @Override
    public void update() {
        //--- Get selected slot before clearing items
        @SuppressWarnings("unchecked")
        GCInventoryItemSlotComponent<Integer, VoidspaceInventoryItem> selectedComponent = getSelectedComponent();
        // selectedKey stays null when nothing is selected. In that case no deselect happens after
        // the rebuild.
        Integer selectedKey = selectedComponent != null ? selectedComponent.getKey() : null;

        clearItems();

        boolean keyFound;
        // The try-with-resources closes the read-only context once the map has been read, even if
        // reading throws.
        try ( var storageAspect = tradeService.enterReadOnlyContext(tradeInventoryRef) ) {
            // The lambda returns whether the previously selected key is still present in the trade
            // item map.
            keyFound = VoidspacePermissionService.withInternalPermissions(storageAspect, () -> {
                boolean found = false;
                //noinspection ConstantConditions
                Map<Integer, UPAspectReference<UPPhysicalCoreAspect>> itemMap = VoidspacePermissionService.withInternalPermissions(storageAspect,
                    storageAspect::getItemMap);
                // Map keys become slot keys unchanged. For example, entry 4 fills slot 4.
                for ( var entry : itemMap.entrySet() ) {
                    // Items are updated after all of them have been added
                    var item = new VoidspaceInventoryItem(tradeService, entry.getValue().getObjectReference(), false);
                    addItem(entry.getKey(), item);
                    // Integer.equals(null) is false, so found stays false when nothing was
                    // selected.
                    found |= entry.getKey().equals(selectedKey);
                }
                forEachItem(VoidspaceInventoryItem::update);
                return found;
            });
        }

        // Deselects only when there was a selection and its key is missing from the new map.
        if (selectedKey != null && !keyFound) {
            //--- The previously selected item has disappeared - unselect
            select(null);
        }

        // Called last so that it runs on the rebuilt, and possibly deselected, grid.
        invalidateItems();
    }
}
