package com.elvovel.gamecomponents.client.dialogs.inventory;

/**
 * Stand-in item for things shown like items without being one, e.g. a store offer: id, name,
 * icon, quantity and rarity only.
 */
public class GCSimpleInventoryItemLike extends GCSimpleInventoryItem {

    public GCSimpleInventoryItemLike(String uid, String name, String iconSpriteKey, long quantity, Rarity rarity) {
        this.uid = uid;
        this.name = name;
        this.iconSpriteKey = iconSpriteKey;
        this.quantity = quantity;
        this.stackable = true;
        this.rarity = rarity;
        this.description = "";
        this.itemClass = "";
    }
}
