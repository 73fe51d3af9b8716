/*
 * Runs a fluid transfer dialog in which tank items fill several source slots and one target slot;
 * transfers, recipe lookups and closing are delegated to the FluidService. Each source slot must
 * hold a tank with a non-null fluid type that no other source slot holds, and the target slot is
 * exempt from that rule. The recipe target type, the ratios and reverse-transfer permission all
 * come from the set of source fluid types, plus the target tank's type for the first two. Storage
 * updates received from the network refresh the slot item that holds the matching object.
 */
package com.elvovel.voidspace.client.gui;

import com.elvovel.gamecomponents.client.dialogs.inventory.GCFluidTransfer;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInternalTank;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryBase;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.aspects.FluidStorageAspect;
import com.elvovel.voidspace.shared.services.FluidService;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VoidspaceFluidTransfer extends GCFluidTransfer<VoidspaceInventoryItem> {
    private final FluidService service;
    /**
     * Defaults to true and only narrows the service's decision, never widens it.
     */
    private boolean allowReverseTransfer = true;

    public VoidspaceFluidTransfer(H5ELayer layer, FluidService service) {
        super(layer);
        this.service = service;
        updateComponents();
    }

    public VoidspaceFluidTransfer(H5ELayer layer, List<Slot> slots, FluidService service) {
        super(layer, slots, true);
        this.service = service;
        updateComponents();
    }

    public void onFluidStorageUpdate(UPAspectReference<FluidStorageAspect> reference) {
        // The aspect reference is reduced to its object, and updates for objects held in no slot
        // are ignored.
        var slot = findSlot(reference.getObjectReference());
        if (slot == null)
            return;
        getItem(slot).update();
        updateTankChanges();
    }

    /**
     * Linear scan over all slots; returns the first slot whose item has this object reference, or
     * null.
     */
    private Slot findSlot(UPObjectReference reference) {
        for (Slot slot : getSlots()) {
            var item = getItem(slot);
            if (item != null && item.getItemReference().equals(reference))
                return slot;
        }
        return null;
    }

    @Override
    protected void executeTransfer(Map<VoidspaceInventoryItem, Float> sourceTankDeltas, VoidspaceInventoryItem targetTank, float targetDelta) {
        service.triggerTransfer(sourceTankDeltas, targetTank, targetDelta);
    }

    @Override
    protected void executePaidTransfer(Map<VoidspaceInventoryItem, Float> sourceTankDeltas, VoidspaceInventoryItem targetTank, float targetDelta) {
        service.triggerPaidTransfer(sourceTankDeltas, targetTank, targetDelta);
    }

    @Override
    protected <KS, I extends GCInventoryItem> boolean canCrossInventoryDropToHere(GCInventoryBase<KS, ?, ?> startInventory, KS startKey, I item, Slot targetKey) {
        // If the dropped item isn't a fluid tank, it's not valid
        GCInternalTank internalTank = item.getInternalTank();
        // A dropped item without an internal tank is rejected.
        if (internalTank == null)
            return false;
        if (!(item instanceof VoidspaceInventoryItem))
            return false;
        String fluidType = item.getInternalTank().getFluidType();
        // A source tank needs a fluid type that no other source tank already has
        if (targetKey != Slot.TARGET) {
            if (fluidType == null)
                return false;
            for (Slot sourceSlot : sourceSlots) {
                if (sourceSlot == targetKey)
                    continue;
                var otherItem = getItem(sourceSlot);
                if (otherItem != null && fluidType.equals(otherItem.getInternalTank().getFluidType()))
                    return false;
            }
        }
        // Only items coming from the inventory or the equipment dialog are accepted
        if (!(startInventory instanceof VoidspaceInventory) && !(startInventory instanceof VoidspaceEquipmentDialog))
            return false;
        return true;
    }

    @Override
    protected boolean canSameInventoryDrop(Slot startKey, VoidspaceInventoryItem item, Slot targetKey) {
        // We can't move the item within the same slot
        if (startKey == targetKey)
            return false;
        // A source tank needs a fluid type that no other source tank already has
        if (targetKey != Slot.TARGET) {
            String fluidType = item.getInternalTank().getFluidType();
            if (fluidType == null)
                return false;
            for (Slot sourceSlot : sourceSlots) {
                if (sourceSlot == targetKey)
                    continue;
                var otherItem = getItem(sourceSlot);
                if (otherItem != null && fluidType.equals(otherItem.getInternalTank().getFluidType()))
                    return false;
            }
        }
        return true;
    }

    @Override
    protected String determineCurrentRecipeTargetType() {
        // Returns null when there is no target tank; otherwise the service decides from the source
        // types and the target's fluid type.
        var sourceTypes = collectSourceTypes();
        if (getTargetTank() == null)
            return null;
        return service.getFluidTransferResultFor(sourceTypes, getTargetTank().getInternalTank().getFluidType());
    }

    private Set<String> collectSourceTypes() {
        // Empty slots, items without a tank and tanks with a null fluid type are skipped, and the
        // set drops repeated types.
        Set<String> sourceTypes = new HashSet<>();
        for (Slot slot : sourceSlots) {
            var item = getItem(slot);
            if (item == null || item.getInternalTank() == null)
                continue;
            String fluidType = item.getInternalTank().getFluidType();
            if (fluidType != null)
                sourceTypes.add(fluidType);
        }
        return sourceTypes;
    }

    @Override
    protected void onCancel() {
        service.closeFluidTransferDialog();
    }

    @Override
    protected Map<String, Float> determineCurrentRecipeRatios() {
        Set<String> sourceTypes = collectSourceTypes();
        // Unlike determineCurrentRecipeTargetType, this reads the target tank without a null
        // check.
        return service.getFluidTransferRatiosFor(sourceTypes, getTargetTank().getInternalTank().getFluidType());
    }

    public void setAllowReverseTransfer(boolean allowReverseTransfer) {
        this.allowReverseTransfer = allowReverseTransfer;
    }

    @Override
    protected boolean isReverseTransferAllowed() {
        var sourceTypes = collectSourceTypes();
        // Allowed only when both the local flag and the service permit reverse transfer for the
        // current source types.
        return allowReverseTransfer && service.allowReverseTransferFor(sourceTypes);
    }

}
