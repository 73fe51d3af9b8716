/*
 * Builds the recipe for constructing an item with a skill from an idea definition. The constructor
 * first hands the four skill material and tool lists to the pool, then registers categories in a
 * fixed order: the item focus target, the four embedded skill lists, and then the four plain skill
 * lists. The name comes from the skill and the description from the idea definition. This recipe
 * offers no user field value, distribution or upgrade configurations; all three getters return
 * null.
 */
package com.elvovel.gef.elements.impl;

import com.elvovel.gef.db.GEFConstructItemSkill;
import com.elvovel.gef.db.GEFEntityPool;
import com.elvovel.gef.db.GEFIdeaDef;
import com.elvovel.gefcommon.shared.elements.UserFieldDistributionConfiguration;
import com.elvovel.gefcommon.shared.elements.UserFieldUpgradeConfiguration;
import com.elvovel.gefcommon.shared.elements.UserFieldValueConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RecipeConstructItemSkill extends GEFRecipeBase {

    /**
     * Used only for the recipe name; the category content comes from the idea definition.
     */
    private final GEFConstructItemSkill skill;

    public RecipeConstructItemSkill(GEFConstructItemSkill skill, GEFIdeaDef ideaDef, GEFEntityPool pool) {
        super(pool, ideaDef);
        this.skill = skill;

        // The category list is created here before any addCategory call, because the base
        // constructor does not set it in the shown code.
        categories = new ArrayList<>();

        // Runs before the categories are added and receives the same four plain skill lists that
        // addCategory uses below.
        populatePoolWith(ideaDef.getSkillMaterialsRequired(), ideaDef.getSkillMaterialsOptional(),
                ideaDef.getSkillToolsRequired(), ideaDef.getSkillToolsOptional());

        // The focus target is the only embedded category built from a single source and is marked
        // required; the boolean argument marks required categories as true and optional ones as
        // false throughout.
        addCategoryEmbedded(ideaDef.getSkillItemFocus(), "Target", "skillItemFocus", ideaDef, true);
        addCategoryEmbedded(ideaDef.getSkillMaterialsRequiredEmbedded(), "Required Materials", "skillMaterialsRequiredEmbedded", ideaDef, true);
        addCategoryEmbedded(ideaDef.getSkillMaterialsOptionalEmbedded(), "Optional Materials", "skillMaterialsOptionalEmbedded", ideaDef, false);
        addCategoryEmbedded(ideaDef.getSkillToolsRequiredEmbedded(), "Required Tools", "skillToolsRequiredEmbedded", ideaDef, true);
        addCategoryEmbedded(ideaDef.getSkillToolsOptionalEmbedded(), "Optional Tools", "skillToolsOptionalEmbedded", ideaDef, false);

        // Plain and embedded lists share the labels "Required Materials" and the like, so each
        // label can be passed to addCategory twice, each time with a different field name.
        addCategory(ideaDef.getSkillMaterialsRequired(), "Required Materials", "skillMaterialsRequired", ideaDef, true);
        addCategory(ideaDef.getSkillMaterialsOptional(), "Optional Materials", "skillMaterialsOptional", ideaDef, false);
        addCategory(ideaDef.getSkillToolsRequired(), "Required Tools", "skillToolsRequired", ideaDef, true);
        addCategory(ideaDef.getSkillToolsOptional(), "Optional Tools", "skillToolsOptional", ideaDef, false);
    }

    @Override
    public String getName() {
        return skill.getName();
    }

    @Override
    public String getDescription() {
        return ideaDef.getSkillDescription();
    }

    /**
     * A null return rather than an empty list signals that this recipe has none of these
     * configurations.
     */
    @Override
    public List<? extends UserFieldValueConfiguration> getUserFieldValueConfigurations() {
        return null;
    }

    @Override
    public List<? extends UserFieldDistributionConfiguration> getUserFieldDistributionConfigurations() {
        return null;
    }

    @Override
    public List<? extends UserFieldUpgradeConfiguration> getUserFieldUpgradeConfigurations() {
        return null;
    }
}
