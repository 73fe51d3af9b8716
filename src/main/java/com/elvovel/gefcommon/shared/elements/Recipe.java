/*
 * A named recipe of slot categories plus lists configuring user field values, upgrades and
 * distributions, typed with wildcards so implementations can return their own subtypes.
 */
package com.elvovel.gefcommon.shared.elements;

import java.util.List;

public interface Recipe {

    String getName();

    String getDescription();

    List<? extends RecipeCategory> getCategories();

    List<? extends UserFieldValueConfiguration> getUserFieldValueConfigurations();

    List<? extends UserFieldUpgradeConfiguration> getUserFieldUpgradeConfigurations();

    List<? extends UserFieldDistributionConfiguration> getUserFieldDistributionConfigurations();

}
