package com.elvovel.gef.elements.impl;

import com.elvovel.gef.db.GEFEntityRequirement;
import com.elvovel.gef.db.GEFGenericEntityRequirement;
import com.elvovel.gef.framework.FieldTypeFieldFilter2DCollection;
import com.elvovel.gef.framework.FieldTypeFieldFilterCollection;
import com.elvovel.gefcommon.shared.elements.RecipeSlotOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Presents one GER and its entity requirement as a selectable slot option. The constructor parses
 * the requirement's field filter value into a 2D list, and each inner list becomes one
 * GEFRecipeFieldRequirement. The other values are read live from the GER or the requirement on
 * each call.
 */
public class GEFRecipeSlotOption implements RecipeSlotOption {
    final GEFGenericEntityRequirement ger;
    final GEFEntityRequirement entityRequirement;
    final int optionIndex;
    final List<GEFRecipeFieldRequirement> fieldRequirements;

    protected GEFRecipeSlotOption(GEFGenericEntityRequirement ger, GEFEntityRequirement entityRequirement, int optionIndex) {
        this.ger = ger;
        this.entityRequirement = entityRequirement;
        this.optionIndex = optionIndex;

        List<List<FieldTypeFieldFilterCollection.FieldFilterCollectionEntry>> fieldFilters = FieldTypeFieldFilter2DCollection.parseValue(entityRequirement.getFieldFilters());
        this.fieldRequirements = new ArrayList<>();
        // A null parse result leaves the field requirement list empty.
        if (fieldFilters != null) {
            for (List<FieldTypeFieldFilterCollection.FieldFilterCollectionEntry> fieldFilterOptions : fieldFilters) {
                fieldRequirements.add(new GEFRecipeFieldRequirement(fieldFilterOptions));
            }
        }
    }

    @Override
    public String getName() {
        return ger.getName();
    }

    @Override
    public int getRequiredQuantity() {
        // A GER with no quantity set counts as needing one unit. intValue keeps only the low 32
        // bits of a larger stored Long.
        Long requiredQuantity = ger.getQuantityUsage();
        if (requiredQuantity == null) {
            return 1;
        }
        return requiredQuantity.intValue();
    }

    @Override
    public Collection<String> getRequiredAspects() {
        return entityRequirement.getRequiredAspects();
    }

    @Override
    public List<GEFRecipeFieldRequirement> getFieldRequirements() {
        return fieldRequirements;
    }

    @Override
    public Float getToolUsageTimeFraction() {

        // The stored value is a percentage, so 25.0 becomes the fraction 0.25. A null value is
        // returned unchanged.
        Double toolUsageTimePercentage = ger.getToolUsageTimePercentage();
        if (toolUsageTimePercentage == null) {
            return null;
        } else {
            return toolUsageTimePercentage.floatValue() / 100.0F;
        }
    }
}
