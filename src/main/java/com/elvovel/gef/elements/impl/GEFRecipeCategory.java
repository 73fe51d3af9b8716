package com.elvovel.gef.elements.impl;

import com.elvovel.gefcommon.shared.elements.RecipeCategory;

import java.util.List;

/**
 * Holds a named recipe category, its required flag and its slots. The slot list is kept by
 * reference, so later changes the caller makes to it show through getSlots.
 */
public class GEFRecipeCategory implements RecipeCategory {
    final String name;
    final boolean isRequired;
    final List<GEFRecipeSlot> slots;

    public GEFRecipeCategory(String name, boolean isRequired, List<GEFRecipeSlot> slots) {
        this.name = name;
        this.isRequired = isRequired;
        this.slots = slots;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isRequired() {
        return isRequired;
    }

    @Override
    public List<GEFRecipeSlot> getSlots() {
        return slots;
    }
}
