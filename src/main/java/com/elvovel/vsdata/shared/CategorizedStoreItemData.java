package com.elvovel.vsdata.shared;

/**
 * A store offer placed in a category tree. icon is only used for display on the client and is not
 * sent.
 */
public class CategorizedStoreItemData {
    public String id;
    public String name;
    public String description;
    public String parentCategoryId;
    public String sellItemId;
    public CurrencyData price;
    public String sellerNickname;
    public Integer sellAmount;
    public transient String icon;
}
