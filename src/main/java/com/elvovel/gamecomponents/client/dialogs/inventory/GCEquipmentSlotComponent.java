package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.vsdata.shared.SlotLockState;

/**
 * Slot of an equipment dialog, described by the {@link GCEquipmentDialog.SlotData} it was built
 * from.
 */
public class GCEquipmentSlotComponent<K, T extends GCInventoryItem> extends GCInventorySlotBaseComponent<EquipmentSlotKey<K>, T, GCEquipmentSlotComponent<K, T>> {
    private final GCEquipmentDialog.SlotData<T> slotData;

    public GCEquipmentSlotComponent(H5ELayer layer, GCEquipmentDialog<K, T> dialog, EquipmentSlotKey<K> key, GCEquipmentDialog.SlotData<T> slotData) {
        super(layer, dialog, key);
        this.slotData = slotData;
        setSlotConfig(slotData.slotConfig);
    }

    @Override
    protected GCEquipmentSlotComponent<K, T> self() {
        return this;
    }

    @Override
    protected boolean canStartDrag() {
        if (isRemovalLocked()) {
            ((GCEquipmentDialog<K, T>) inventory).showLockedSlotWarning();
            return false;
        }
        return true;
    }

    public GCEquipmentDialog.SlotData<T> getSlotData() {
        return slotData;
    }

    /**
     * An empty locked slot takes one item that can't be taken out again, so it asks before an
     * item goes in.
     */
    public boolean needsSetOnlyCheck() {
        return slotData.lockState == SlotLockState.LOCKED && getItem() == null;
    }

    /**
     * Items can't be taken out of a locked slot.
     */
    public boolean isRemovalLocked() {
        return slotData.lockState == SlotLockState.LOCKED;
    }
}
