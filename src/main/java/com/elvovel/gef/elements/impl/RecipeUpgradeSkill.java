/*
 * Builds the upgrade-skill recipe: it reuses RecipePrototype's constructor, so its categories and
 * pool setup are those of a prototype, but it swaps which user field configurations it offers. It
 * returns one upgrade configuration per rarity property passed in at construction, and null for
 * both the distribution and the value configurations.
 */
package com.elvovel.gef.elements.impl;

import com.elvovel.gef.db.GEFEntityPool;
import com.elvovel.gef.db.GEFIdeaDef;
import com.elvovel.gef.db.defaultimpl.ConstructItemSkillEntity;
import com.elvovel.gefcommon.shared.elements.UserFieldDistributionConfiguration;
import com.elvovel.gefcommon.shared.elements.UserFieldUpgradeConfiguration;
import com.elvovel.gefcommon.shared.elements.UserFieldValueConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecipeUpgradeSkill extends RecipePrototype {
    /**
     * Kept as passed in; only its values are read, so the string keys have no effect on the
     * result.
     */
    private final Map<String, ConstructItemSkillEntity.RarityProperty> rarityPropertyMap;

    public RecipeUpgradeSkill(GEFIdeaDef ideaDef, GEFEntityPool pool, Map<String, ConstructItemSkillEntity.RarityProperty> rarityPropertyMap) {
        super(ideaDef, pool);
        this.rarityPropertyMap = rarityPropertyMap;
    }

    @Override
    public List<? extends UserFieldUpgradeConfiguration> getUserFieldUpgradeConfigurations() {
        if (rarityPropertyMap == null)
            return null;

        // A null map gives null; an empty map gives an empty list.
        List<GEFUserFieldUpgradeConfiguration> result = new ArrayList<>();

        // The result follows the map's iteration order, so a HashMap gives no fixed order while a
        // LinkedHashMap keeps its insertion order.
        for (Map.Entry<String, ConstructItemSkillEntity.RarityProperty> rarityPropertyEntry : rarityPropertyMap.entrySet()) {
            GEFUserFieldUpgradeConfiguration configuration = new GEFUserFieldUpgradeConfiguration(rarityPropertyEntry.getValue());
            result.add(configuration);
        }

        return result;
    }

    /**
     * Overrides the prototype behaviour, so any distribution or value configurations stored on the
     * idea definition are ignored for this recipe.
     */
    @Override
    public List<? extends UserFieldDistributionConfiguration> getUserFieldDistributionConfigurations() {
        return null;
    }

    @Override
    public List<? extends UserFieldValueConfiguration> getUserFieldValueConfigurations() {
        return null;
    }
}
