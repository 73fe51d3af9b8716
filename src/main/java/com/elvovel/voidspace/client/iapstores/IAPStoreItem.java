package com.elvovel.voidspace.client.iapstores;

public class IAPStoreItem implements Comparable<IAPStoreItem> {
    public long id; // id of the item
    public String name; // name of the item
    public String description; // description of the item
    public String externalId; // 3rd party id of the item
    public int credits; // Amount of credits received in return
    public int priceInCents; // price in cents
    public int sortingField; // used for ordering the items
    public String imageUrl; // URL to an image of the item
    public int fees; // fees associated to this purchase

    /**
     * Ascending by sortingField only; items with the same sortingField compare equal even when
     * their ids differ.
     */
    @Override
    public int compareTo(IAPStoreItem o) {
        return Integer.compare(sortingField, o.sortingField);
    }


}
