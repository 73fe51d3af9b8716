/*
 * Describes one requirement on either side of a store order: a named object with a uid, an
 * optional icon name and key, a quantity, and optional field filters. The two argument
 * constructors differ only in whether key and iconName are supplied. The getters return each field
 * unchanged.
 */
package com.elvovel.database.framework.shared.store;

import com.elvovel.gefcommon.shared.elements.StoreOrderRequirement;
import com.elvovel.vsdata.shared.RecipeFieldRequirementOptionData;

import java.util.List;

/**
 * POJO for a StoreOrderRequirement
 */
public class StoreOrderRequirementData implements StoreOrderRequirement {

    public String name;
    public String objUid;
    public String iconName;

    public String key;
    public Long quantity;
    /**
     * A null list means no field filters were given.
     */
    public List<RecipeFieldRequirementOptionData> fieldFilters; // If specified, the item or skill requirements

    /**
     * Sets all six fields exactly as passed, with no null checks or copying.
     */
    public StoreOrderRequirementData(String name, String objUid, String iconName, String key, Long quantity, List<RecipeFieldRequirementOptionData> fieldFilters) {
        this.name = name;
        this.objUid = objUid;
        this.iconName = iconName;
        this.key = key;
        this.quantity = quantity;
        this.fieldFilters = fieldFilters;
    }

    /**
     * Sets key and iconName to null explicitly, the same value they would have by default.
     */
    public StoreOrderRequirementData(String name, String objUid, Long quantity, List<RecipeFieldRequirementOptionData> fieldFilters) {
        this.name = name;
        this.objUid = objUid;
        this.quantity = quantity;
        this.fieldFilters = fieldFilters;
        this.key = null;
        this.iconName = null;
    }

    public StoreOrderRequirementData() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getObjUid() {
        return objUid;
    }

    @Override
    public String getIconName() {
        return iconName;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Long getQuantity() {
        return quantity;
    }

    /**
     * Returns a raw List, so the RecipeFieldRequirementOptionData element type is lost and callers
     * read the elements unchecked.
     */
    @Override
    public List getFieldFilters() {
        return fieldFilters;
    }

}
