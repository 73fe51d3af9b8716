package com.elvovel.gef.elements.impl;

import com.elvovel.gef.framework.FieldTypeFieldFilterCollection;
import com.elvovel.gefcommon.shared.elements.RecipeFieldRequirement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Groups alternative field conditions for one requirement, turning each filter entry into one
 * GEFRecipeFieldRequirementOption in input order.
 */
public class GEFRecipeFieldRequirement implements RecipeFieldRequirement {
    final List<GEFRecipeFieldRequirementOption> options = new ArrayList<>();

    public GEFRecipeFieldRequirement(List<FieldTypeFieldFilterCollection.FieldFilterCollectionEntry> data) {
        // A null entry list gives an empty option collection rather than an error.
        if (data != null) {
            for (FieldTypeFieldFilterCollection.FieldFilterCollectionEntry entry : data) {
                options.add(new GEFRecipeFieldRequirementOption(entry));
            }
        }
    }


    @Override
    public Collection<GEFRecipeFieldRequirementOption> getFieldOptions() {
        return options;
    }
}
