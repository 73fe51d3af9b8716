package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.RecipeFieldRequirement;

import java.util.List;

/**
 * Wire copy of a RecipeFieldRequirement: any one of its options satisfies it.
 */
public class RecipeFieldRequirementData implements RecipeFieldRequirement {
    public List<RecipeFieldRequirementOptionData> fieldOptions;

    @Override
    public List<RecipeFieldRequirementOptionData> getFieldOptions() {
        return fieldOptions;
    }
}
