/*
 * Builds the prototype recipe for an idea definition. The constructor loads all eight plain
 * prototype and skill lists into the pool, then registers categories. The skill categories are
 * added only when the idea is not design-only, and they come before the four "Additional"
 * prototype categories, which are always added, embedded ones before plain ones. The name and
 * description come from the idea definition. User field distribution and value configurations are
 * built fresh from the idea definition's embedded entities on each call. No upgrade configurations
 * are returned, although RecipeUpgradeSkill supplies them.
 */
package com.elvovel.gef.elements.impl;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.elvovel.gef.db.GEFConstructDef;
import com.elvovel.gef.db.GEFEntityPool;
import com.elvovel.gef.db.GEFIdeaDef;
import com.elvovel.gefcommon.shared.elements.UserFieldDistributionConfiguration;
import com.elvovel.gefcommon.shared.elements.UserFieldUpgradeConfiguration;
import com.elvovel.gefcommon.shared.elements.UserFieldValueConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RecipePrototype extends GEFRecipeBase {

    /**
     * Category labels shared by the calls below; the "Additional" labels keep the prototype's own
     * lists apart from the skill lists, which use the plain labels.
     */
    public static final String CATEGORY_PROTOTYPE_ADDITIONAL_REQUIRED_MATERIALS = "Additional Required Materials";
    public static final String CATEGORY_PROTOTYPE_ADDITIONAL_OPTIONAL_MATERIALS = "Additional Optional Materials";
    public static final String CATEGORY_PROTOTYPE_ADDITIONAL_REQUIRED_TOOLS = "Additional Required Tools";
    public static final String CATEGORY_PROTOTYPE_ADDITIONAL_OPTIONAL_TOOLS = "Additional Optional Tools";
    public static final String CATEGORY_FOCUS_TARGET = "Target";
    public static final String CATEGORY_REQUIRED_MATERIALS = "Required Materials";
    public static final String CATEGORY_OPTIONAL_MATERIALS = "Optional Materials";
    public static final String CATEGORY_REQUIRED_TOOLS = "Required Tools";
    public static final String CATEGORY_OPTIONAL_TOOLS = "Optional Tools";

    public RecipePrototype(GEFIdeaDef ideaDef, GEFEntityPool pool) {
        super(pool, ideaDef);

        categories = new ArrayList<>();

        // All eight lists go to the pool even for a design-only idea, where the four skill lists
        // are never turned into categories.
        populatePoolWith(ideaDef.getPrototypeItemsRequiredMaterials(), ideaDef.getPrototypeItemsOptionalMaterials(),
                ideaDef.getPrototypeItemsRequiredTools(), ideaDef.getPrototypeItemsOptionalTools(),
                ideaDef.getSkillMaterialsRequired(), ideaDef.getSkillMaterialsOptional(),
                ideaDef.getSkillToolsRequired(), ideaDef.getSkillToolsOptional());

        // A design-only prototype shows only the "Additional" prototype categories below;
        // otherwise the nine skill categories come first, in the same order
        // RecipeConstructItemSkill uses.
        if (!ideaDef.isPrototypeDesignOnly()) {
            addCategoryEmbedded(ideaDef.getSkillItemFocus(), CATEGORY_FOCUS_TARGET, "skillItemFocus", ideaDef, true);
            addCategoryEmbedded(ideaDef.getSkillMaterialsRequiredEmbedded(), CATEGORY_REQUIRED_MATERIALS, "skillMaterialsRequiredEmbedded", ideaDef, true);
            addCategoryEmbedded(ideaDef.getSkillMaterialsOptionalEmbedded(), CATEGORY_OPTIONAL_MATERIALS, "skillMaterialsOptionalEmbedded", ideaDef, false);
            addCategoryEmbedded(ideaDef.getSkillToolsRequiredEmbedded(), CATEGORY_REQUIRED_TOOLS, "skillToolsRequiredEmbedded", ideaDef, true);
            addCategoryEmbedded(ideaDef.getSkillToolsOptionalEmbedded(), CATEGORY_OPTIONAL_TOOLS, "skillToolsOptionalEmbedded", ideaDef, false);

            addCategory(ideaDef.getSkillMaterialsRequired(), CATEGORY_REQUIRED_MATERIALS, "skillMaterialsRequired", ideaDef, true);
            addCategory(ideaDef.getSkillMaterialsOptional(), CATEGORY_OPTIONAL_MATERIALS, "skillMaterialsOptional", ideaDef, false);
            addCategory(ideaDef.getSkillToolsRequired(), CATEGORY_REQUIRED_TOOLS, "skillToolsRequired", ideaDef, true);
            addCategory(ideaDef.getSkillToolsOptional(), CATEGORY_OPTIONAL_TOOLS, "skillToolsOptional", ideaDef, false);
        }

        // The prototype's field names start with "prototype", unlike the getter names
        // (getPrototypeItems...), so the field strings passed here cannot be read off the getter
        // names.
        addCategoryEmbedded(ideaDef.getPrototypeItemsRequiredMaterialsEmbedded(), CATEGORY_PROTOTYPE_ADDITIONAL_REQUIRED_MATERIALS, "prototypeMaterialsRequiredEmbedded", ideaDef, true);
        addCategoryEmbedded(ideaDef.getPrototypeItemsOptionalMaterialsEmbedded(), CATEGORY_PROTOTYPE_ADDITIONAL_OPTIONAL_MATERIALS, "prototypeMaterialsOptionalEmbedded", ideaDef, false);
        addCategoryEmbedded(ideaDef.getPrototypeItemsRequiredToolsEmbedded(), CATEGORY_PROTOTYPE_ADDITIONAL_REQUIRED_TOOLS, "prototypeToolsRequiredEmbedded", ideaDef, true);
        addCategoryEmbedded(ideaDef.getPrototypeItemsOptionalToolsEmbedded(), CATEGORY_PROTOTYPE_ADDITIONAL_OPTIONAL_TOOLS, "prototypeToolsOptionalEmbedded", ideaDef, false);

        addCategory(ideaDef.getPrototypeItemsRequiredMaterials(), CATEGORY_PROTOTYPE_ADDITIONAL_REQUIRED_MATERIALS, "prototypeMaterialsRequired", ideaDef, true);
        addCategory(ideaDef.getPrototypeItemsOptionalMaterials(), CATEGORY_PROTOTYPE_ADDITIONAL_OPTIONAL_MATERIALS, "prototypeMaterialsOptional", ideaDef, false);
        addCategory(ideaDef.getPrototypeItemsRequiredTools(), CATEGORY_PROTOTYPE_ADDITIONAL_REQUIRED_TOOLS, "prototypeToolsRequired", ideaDef, true);
        addCategory(ideaDef.getPrototypeItemsOptionalTools(), CATEGORY_PROTOTYPE_ADDITIONAL_OPTIONAL_TOOLS, "prototypeToolsOptional", ideaDef, false);
    }

    @Override
    public String getName() {
        return ideaDef.getName();
    }

    @Override
    public String getDescription() {
        return ideaDef.getIdeaDescription();
    }

    @Override
    public List<? extends UserFieldDistributionConfiguration> getUserFieldDistributionConfigurations() {
        // Null means the idea defines no distribution values at all, which is a different case
        // from the empty list returned below.
        if (ideaDef.getPrototypeUserDistributionValues() == null)
            return null;

        List<GEFUserDistributionValuesConfiguration> result = new ArrayList<>();
        // The construct definition is looked up in the pool by the key held on the idea
        // definition; each configuration is built against it.
        GEFConstructDef constructDef = (GEFConstructDef)pool.get(ideaDef.getConstructDefinition());

        // When the construct definition is not in the pool, every raw entry is skipped and an
        // empty list is returned, not null; for example, three raw entries with no definition give
        // a list of size 0.
        if (constructDef != null) {
            // Each raw entity becomes exactly one configuration, in the order the idea definition
            // returns them; the list is rebuilt on every call.
            for (EmbeddedEntity configRaw : ideaDef.getPrototypeUserDistributionValues()) {
                GEFUserDistributionValuesConfiguration config = new GEFUserDistributionValuesConfiguration(configRaw, constructDef);
                result.add(config);
            }
        }

        return result;
    }

    @Override
    public List<? extends UserFieldUpgradeConfiguration> getUserFieldUpgradeConfigurations() {
        return null;
    }

    @Override
    public List<? extends UserFieldValueConfiguration> getUserFieldValueConfigurations() {
        // Null is passed through when the idea has no value configurations; an empty stored list
        // gives an empty result.
        if (ideaDef.getPrototypeUserFieldValueConfigurations() == null)
            return null;

        List<GEFUserFieldValueConfiguration> result = new ArrayList<>();

        // Each embedded entity is parsed by GEFUserFieldValueConfiguration, so a bad type name in
        // any one entry makes this whole call throw.
        for (EmbeddedEntity configRaw : ideaDef.getPrototypeUserFieldValueConfigurations()) {
            GEFUserFieldValueConfiguration config = new GEFUserFieldValueConfiguration(configRaw);
            result.add(config);
        }

        return result;
    }
}
