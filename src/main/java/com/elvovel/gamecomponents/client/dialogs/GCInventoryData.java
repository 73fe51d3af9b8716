package com.elvovel.gamecomponents.client.dialogs;

import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Items of one inventory as shown in lists (invention slots, experiments, store offers), numbered
 * in the order added, with the inventory's name.
 */
public class GCInventoryData {
    private final Map<Integer, GCInventoryDataItem> itemsByIndex = new LinkedHashMap<>();
    private String inventoryName;

    public static GCInventoryData createNew() {
        return new GCInventoryData();
    }

    /**
     * One listed item; exactMatch is false when it only partly fits what it was searched for.
     */
    public static class GCInventoryDataItem {
        public final int index;
        public final GCInventoryItem item;
        public final boolean exactMatch;

        public GCInventoryDataItem(int index, GCInventoryItem item, boolean exactMatch) {
            this.index = index;
            this.item = item;
            this.exactMatch = exactMatch;
        }

        @Override
        public String toString() {
            return "GCInventoryDataItem{" + index + ", " + item + "}";
        }
    }

    public GCInventoryData add(GCInventoryItem item) {
        return add(item, true);
    }

    public GCInventoryData add(GCInventoryItem item, boolean exactMatch) {
        int index = itemsByIndex.size();
        itemsByIndex.put(index, new GCInventoryDataItem(index, item, exactMatch));
        return this;
    }

    /**
     * Appends the other data's items, renumbered after these.
     */
    public GCInventoryData add(GCInventoryData other) {
        for (GCInventoryDataItem dataItem : other.itemsByIndex.values()) add(dataItem.item, dataItem.exactMatch);
        return this;
    }

    public Map<Integer, GCInventoryDataItem> getItemsByIndex() {
        return Collections.unmodifiableMap(itemsByIndex);
    }

    /**
     * The first listed item with this uid, or null.
     */
    public GCInventoryDataItem findByUid(String uid) {
        for (GCInventoryDataItem dataItem : itemsByIndex.values()) {
            if (dataItem.item.getUid() != null && dataItem.item.getUid().equals(uid)) return dataItem;
        }
        return null;
    }

    public int size() {
        return itemsByIndex.size();
    }

    public boolean isEmpty() {
        return itemsByIndex.isEmpty();
    }

    public String getInventoryName() {
        return inventoryName;
    }

    public void setInventoryName(String inventoryName) {
        this.inventoryName = inventoryName;
    }
}
