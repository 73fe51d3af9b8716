package com.elvovel.vsdata.shared;

/**
 * An item placed in a category tree under the category with id parentCategoryId.
 */
public class CategoryItemData {
    public String id;
    public String icon;
    public String name;
    public String description;
    public String parentCategoryId;
}
