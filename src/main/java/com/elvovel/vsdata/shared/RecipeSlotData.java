package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.RecipeSlot;

import java.util.List;

/**
 * Wire copy of a RecipeSlot: the options any one of which fills the slot.
 */
public class RecipeSlotData implements RecipeSlot {
    public String slotId;
    public String name;
    public String description;
    public List<RecipeSlotOptionData> options;

    @Override
    public String getSlotId() {
        return slotId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<RecipeSlotOptionData> getOptions() {
        return options;
    }
}
