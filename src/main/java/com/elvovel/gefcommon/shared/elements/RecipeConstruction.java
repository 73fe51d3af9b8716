/*
 * Choices for building a recipe: objects per slot, an improvement skill id, and user field
 * distributions, upgrades and values.
 */
package com.elvovel.gefcommon.shared.elements;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface RecipeConstruction {

    Long getImprovementSkillId();

    Collection<? extends RecipeConstructionSlot> getSlotData();

    Map<String, Double> getUserFieldDistributions();

    List<String> getFieldsToUpgrade();

    Map<String, String> getUserFieldValues();

}
