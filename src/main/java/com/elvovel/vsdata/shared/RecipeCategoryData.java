package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.RecipeCategory;

import java.util.List;

/**
 * Wire copy of a RecipeCategory. required is boxed on the wire; a missing value counts as not
 * required.
 */
public class RecipeCategoryData implements RecipeCategory {
    public String name;
    public Boolean required;
    public List<RecipeSlotData> slots;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isRequired() {
        return Boolean.TRUE.equals(required);
    }

    @Override
    public List<RecipeSlotData> getSlots() {
        return slots;
    }

    /**
     * The slot type follows the category name: "... Tools" categories hold tools, "Target" holds
     * the focus target, everything else holds materials.
     */
    public RecipeSlotType toSlotType() {
        if (name == null)
            return RecipeSlotType.MATERIAL;
        if (name.endsWith("Tools"))
            return RecipeSlotType.TOOL;
        if (name.equals("Target"))
            return RecipeSlotType.TARGET;
        return RecipeSlotType.MATERIAL;
    }
}
