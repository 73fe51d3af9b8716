package com.elvovel.gamecomponents.client.dialogs.station.store;

import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.vsdata.shared.CategorizedStoreItemData;

/**
 * A store offer as listed: the offer's data and the item shown for it.
 */
public class GCStoreListItemData {
    private final CategorizedStoreItemData data;
    private final GCInventoryItem item;

    public GCStoreListItemData(CategorizedStoreItemData data, GCInventoryItem item) {
        this.data = data;
        this.item = item;
    }

    public CategorizedStoreItemData getData() {
        return data;
    }

    public GCInventoryItem getItem() {
        return item;
    }
}
