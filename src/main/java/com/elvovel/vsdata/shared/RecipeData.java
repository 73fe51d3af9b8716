/*
 * Holds a recipe as public fields that can be set and read directly. The Recipe getters return
 * every field exactly as stored, nulls included.
 */
package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.Recipe;

import java.util.Collections;
import java.util.List;

/**
 * Wire copy of a Recipe. The list fields stay null when the recipe has none; the *Safe getters
 * give an empty list instead.
 */
public class RecipeData implements Recipe {
    public String name;
    public String description;
    /**
     * categories has no Safe getter, so callers of getCategories must handle null themselves.
     */
    public List<RecipeCategoryData> categories;
    public List<UserFieldValueConfigurationData> userFieldValueConfigurations;
    public List<UserFieldDistributionConfigurationData> userFieldDistributionConfigurations;
    public List<UserFieldUpgradeConfigurationData> userFieldUpgradeConfigurations;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<RecipeCategoryData> getCategories() {
        return categories;
    }

    @Override
    public List<UserFieldValueConfigurationData> getUserFieldValueConfigurations() {
        return userFieldValueConfigurations;
    }

    @Override
    public List<UserFieldUpgradeConfigurationData> getUserFieldUpgradeConfigurations() {
        return userFieldUpgradeConfigurations;
    }

    @Override
    public List<UserFieldDistributionConfigurationData> getUserFieldDistributionConfigurations() {
        return userFieldDistributionConfigurations;
    }

    /**
     * When the field is set, this returns the stored list itself, so changes made through the
     * result change the recipe. The fallback, Collections.emptyList(), is immutable, so adding to
     * the result throws UnsupportedOperationException when the field is null.
     */
    public List<UserFieldValueConfigurationData> getUserFieldValueConfigurationsSafe() {
        return userFieldValueConfigurations == null ? Collections.emptyList() : userFieldValueConfigurations;
    }

    /**
     * Same fallback and same sharing as the value configurations, here for the upgrade
     * configurations.
     */
    public List<UserFieldUpgradeConfigurationData> getUserFieldUpgradeConfigurationsSafe() {
        return userFieldUpgradeConfigurations == null ? Collections.emptyList() : userFieldUpgradeConfigurations;
    }

    /**
     * Same fallback and same sharing, here for the distribution configurations.
     */
    public List<UserFieldDistributionConfigurationData> getUserFieldDistributionConfigurationsSafe() {
        return userFieldDistributionConfigurations == null ? Collections.emptyList() : userFieldDistributionConfigurations;
    }
}
