/*
 * One way to fill a slot, setting a quantity, required aspects, field requirements and a tool
 * usage time fraction.
 */
package com.elvovel.gefcommon.shared.elements;

import java.util.Collection;

public interface RecipeSlotOption {

    String getName();

    int getRequiredQuantity();

    Float getToolUsageTimeFraction();

    Collection<String> getRequiredAspects();

    Collection<? extends RecipeFieldRequirement> getFieldRequirements();

}
