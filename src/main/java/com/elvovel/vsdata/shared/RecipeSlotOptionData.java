/*
 * Holds one way of filling a recipe slot: how many objects it needs, the aspects they must have,
 * field requirements and the tool usage fraction. Every getter returns its field as stored, except
 * getRequiredQuantity.
 */
package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.RecipeSlotOption;

import java.util.List;

/**
 * Wire copy of a RecipeSlotOption. requiredQuantity is boxed on the wire; a missing value counts
 * as zero.
 */
public class RecipeSlotOptionData implements RecipeSlotOption {
    public String name;
    public Integer requiredQuantity;
    public List<String> requiredAspects;
    public List<RecipeFieldRequirementData> fieldRequirements;
    public Float toolUsageTimeFraction;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getRequiredQuantity() {
        // The null check is needed because unboxing a null Integer throws NullPointerException.
        // For example, null gives 0 and 3 gives 3.
        return requiredQuantity == null ? 0 : requiredQuantity;
    }

    @Override
    public Float getToolUsageTimeFraction() {
        return toolUsageTimeFraction;
    }

    @Override
    public List<String> getRequiredAspects() {
        return requiredAspects;
    }

    /**
     * Stores the given list itself rather than a copy.
     */
    public void setRequiredAspects(List<String> requiredAspects) {
        this.requiredAspects = requiredAspects;
    }

    @Override
    public List<RecipeFieldRequirementData> getFieldRequirements() {
        return fieldRequirements;
    }

    /**
     * Stores the given list itself, like setRequiredAspects.
     */
    public void setFieldRequirements(List<RecipeFieldRequirementData> fieldRequirements) {
        this.fieldRequirements = fieldRequirements;
    }
}
