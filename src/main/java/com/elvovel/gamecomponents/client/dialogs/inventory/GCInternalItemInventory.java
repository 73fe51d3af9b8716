/*
 * Contract for an inventory nested inside an item: it checks whether an item is accepted, reports
 * the auto-unlink flag, and moves an item in from another inventory.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

public interface GCInternalItemInventory {
    <I extends GCInventoryItem> boolean canAcceptItem(I item);

    boolean canAutoUnlink();

    <KS, I extends GCInventoryItem> void moveItemToHere(GCInventoryBase<KS, ?, ?> source, KS key, I item);
}
