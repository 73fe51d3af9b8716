/*
 * Callback contract that takes an item, either to customize it or to start an experiment on it.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

public interface InventoryAux<T extends GCInventoryItem> {
    void onCustomize(T item);
    void onStartExperiment(T item);
}
