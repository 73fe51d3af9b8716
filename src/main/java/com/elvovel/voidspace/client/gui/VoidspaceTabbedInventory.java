/*
 * Wraps a TabbedInventoryComponent and keeps a list of storage aspect references beside it.
 * setDefaultTab looks a reference up in that list to pick the tab index, so the list is expected
 * to follow the order in which tabs are added.
 */
package com.elvovel.voidspace.client.gui;

import com.elvovel.gamecomponents.client.dialogs.inventory.TabbedInventoryComponent;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;

import java.util.List;

public class VoidspaceTabbedInventory {

    public TabbedInventoryComponent tabComp;
    private List<UPAspectReference<InventoryStorageAspect>> inventoryReferenceList;

    public VoidspaceTabbedInventory(H5ELayer layer, List<UPAspectReference<InventoryStorageAspect>> inventoryReferenceList) {
        tabComp = new TabbedInventoryComponent(layer);
        this.inventoryReferenceList = inventoryReferenceList;
    }

    public void add(String image, VoidspaceInventory inventory) {
        tabComp.add(image, inventory);
    }

    public VoidspaceInventory getActiveTabbedInventory() {
        return (VoidspaceInventory) tabComp.getActiveInventory();
    }

    public void addToWindow(GCWindow window) {
        window.add(tabComp).grow();
    }

    public void setDefaultTab(UPAspectReference<InventoryStorageAspect> defaultInventoryReference) {
        tabComp.setDefaultInventory(getMatchingInventoryReferenceIndex(defaultInventoryReference));
    }

    /**
     * Compares with ==, so only the same reference instance matches, not an equal one. If nothing
     * matches, tab 0 is chosen.
     */
    private int getMatchingInventoryReferenceIndex(UPAspectReference<InventoryStorageAspect> defaultReference) {
        for (int i = 0; i < inventoryReferenceList.size(); i++) {
            if (inventoryReferenceList.get(i) == defaultReference) return i;
        }
        return 0;
    }

    /**
     * Clears the list object that was handed in, which the caller may still hold, and removes the
     * component's tabs.
     */
    public void clearInventoriesFromTab() {
        inventoryReferenceList.clear();
        tabComp.clearParts();
    }

    /**
     * Replaces only the list. Tabs already in the component stay as they are.
     */
    public void updateInventoryReferenceList(List<UPAspectReference<InventoryStorageAspect>> newRefList){
        this.inventoryReferenceList = newRefList;
    }
}
