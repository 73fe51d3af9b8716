package com.elvovel.vsdata.shared;

/**
 * The role of a recipe category's slots: the focus target, materials that are used up, or tools
 * that are only used.
 */
public enum RecipeSlotType {
    TARGET,
    MATERIAL,
    TOOL
}
