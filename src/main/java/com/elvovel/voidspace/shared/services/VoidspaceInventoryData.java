/*
 * Gathers item references for one inventory view, split into inventory items and equipment items.
 * Every item added also goes into GCInventoryData display data. Instances come from createNew,
 * optionally bound to an InventoryStorageAspect reference. The add methods return this so calls
 * can be chained, and add merges another instance's lists and display data into this one.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.gamecomponents.client.dialogs.GCInventoryData;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.gui.VoidspaceInventoryItem;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;

import java.util.ArrayList;
import java.util.List;

public class VoidspaceInventoryData {
    private final List<UPObjectReference> inventoryObjects = new ArrayList<>();
    private final List<UPObjectReference> equipmentObjects = new ArrayList<>();
    private final GCInventoryData displayData = GCInventoryData.createNew();
    /**
     * This is null when the instance was built through the no-argument createNew.
     */
    private final UPAspectReference<InventoryStorageAspect> inventoryRef;

    VoidspaceInventoryData(UPAspectReference<InventoryStorageAspect> inventoryRef) {
        this.inventoryRef = inventoryRef;
    }

    public static VoidspaceInventoryData createNew() {
        return new VoidspaceInventoryData(null);
    }

    public static VoidspaceInventoryData createNew(UPAspectReference<InventoryStorageAspect> inventoryRef) {
        return new VoidspaceInventoryData(inventoryRef);
    }

    public boolean contains(UPObjectReference obj) {
        // True if the reference appears in either the inventory list or the equipment list.
        return inventoryObjects.contains(obj) || equipmentObjects.contains(obj);
    }

    public UPAspectReference<InventoryStorageAspect> getInventoryRef() {
        return inventoryRef;
    }

    public VoidspaceInventoryData add(VoidspaceInventoryData obj) {
        // Appends without removing duplicates, and leaves this object's inventoryRef unchanged.
        this.inventoryObjects.addAll(obj.inventoryObjects);
        this.equipmentObjects.addAll(obj.equipmentObjects);
        this.displayData.add(obj.displayData);
        return this;
    }
    public VoidspaceInventoryData addForInventory(VoidspaceInventoryItem item) {
        this.inventoryObjects.add(item.getItemReference());
        this.displayData.add(item);
        return this;
    }
    public VoidspaceInventoryData addForEquipment(VoidspaceInventoryItem item) {
        this.equipmentObjects.add(item.getItemReference());
        this.displayData.add(item);
        return this;
    }

    public List<UPObjectReference> getInventoryObjects() {
        // Returns the backing list itself, so changes to it change this object.
        return inventoryObjects;
    }
    public List<UPObjectReference> getEquipmentObjects() {
        return equipmentObjects;
    }
    public GCInventoryData getDisplayData() {
        return displayData;
    }
    public String getInventoryName() {
        // The inventory name is stored only in the display data.
        return getDisplayData().getInventoryName();
    }
    public void setInventoryName(String inventoryName) {
        getDisplayData().setInventoryName(inventoryName);
    }
}
