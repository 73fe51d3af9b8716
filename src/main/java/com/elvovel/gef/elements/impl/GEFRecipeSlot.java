package com.elvovel.gef.elements.impl;

import com.elvovel.gef.db.GEFEntityPool;
import com.elvovel.gef.db.GEFEntityRequirement;
import com.elvovel.gef.db.GEFGenericEntityRequirement;
import com.elvovel.gefcommon.shared.elements.RecipeSlot;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one recipe slot from its GER options, pairing each GER with its entity requirement
 * fetched from the pool, which must already hold those entities. The slot takes its name and
 * description from the first option. With no options, both stay null and the option list is empty.
 */
public class GEFRecipeSlot implements RecipeSlot {
    private final String slotId;
    private final List<GEFRecipeSlotOption> options;
    private String name;
    private String description;

    public GEFRecipeSlot(GEFEntityPool pool, List<GEFGenericEntityRequirement> gers, String slotId) {
        this.slotId = slotId;

        options = new ArrayList<>();
        int i = 0;
        for (GEFGenericEntityRequirement ger : gers) {
            if (i == 0) {
                name = ger.getName();
                description = ger.getDescription();
            }
            // The option index is the GER's position in the list, starting at 0.
            options.add(new GEFRecipeSlotOption(ger, (GEFEntityRequirement) pool.get(ger.getEntityRequirement()), i));
            i++;
        }
    }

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
    public List<GEFRecipeSlotOption> getOptions() {
        return options;
    }


}
