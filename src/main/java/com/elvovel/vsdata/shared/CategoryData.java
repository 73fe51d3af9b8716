package com.elvovel.vsdata.shared;

import java.util.List;

/**
 * A node of a category tree; listOfSubcategories may be null for a leaf.
 */
public class CategoryData {
    public String id;
    public String name;
    public List<CategoryData> listOfSubcategories;

    public CategoryData() {
    }

    public CategoryData(String id, String name, List<CategoryData> listOfSubcategories) {
        this.id = id;
        this.name = name;
        this.listOfSubcategories = listOfSubcategories;
    }
}
