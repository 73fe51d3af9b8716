/*
 * Binds the generic slot component to itself as its own component type, so a grid inventory can
 * use it directly.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * Slot of a grid inventory, keyed by slot index.
 */
public class GCInventoryItemSlotComponent<K, T extends GCInventoryItem> extends GCInventorySlotBaseComponent<K, T, GCInventoryItemSlotComponent<K, T>> {

    public GCInventoryItemSlotComponent(H5ELayer layer, GCInventoryBase<K, T, GCInventoryItemSlotComponent<K, T>> inventory, K key) {
        super(layer, inventory, key);
    }

    /**
     * Lets the base class hand this slot to its inventory and to drag payloads typed as the
     * concrete class.
     */
    @Override
    protected GCInventoryItemSlotComponent<K, T> self() {
        return this;
    }
}
