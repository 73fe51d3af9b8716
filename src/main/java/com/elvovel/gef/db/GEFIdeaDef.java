/*
 * Abstract definition of an idea backed by a CachedEntity through PropertyContainerCachedEntity.
 * It declares idea-stage, skill-stage and prototype-stage properties as abstract accessors.
 * Subclasses read and write the underlying entity. The one concrete method, isFocusStyle, combines
 * two of those getters to classify the definition. Most requirement categories come in pairs: a
 * List<List<Key>> form and a List<List<EmbeddedEntity>> Embedded form, each with its own getter
 * and setter.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.framework.FieldTypeFieldFilterCollection;

import java.util.List;
import java.util.Map;

public abstract class GEFIdeaDef extends PropertyContainerCachedEntity {

    public GEFIdeaDef(CachedEntity ideaEntity) {
        super(ideaEntity);
    }

    public abstract Key getCategoryKey();
    public abstract void setCategoryKey(Key key);

    public abstract String getType();
    public abstract void setType(String type);

    public abstract String getName();
    public abstract void setName(String name);

    public abstract String getIcon();
    public abstract void setIcon(String icon);

    public abstract Mode getMode();
    public abstract void setMode(Mode mode);

    /**
     * The three states exchanged through getMode and setMode.
     */
    public static enum Mode {Test, Live, Inactive}

    public abstract String getIdeaDescription();
    public abstract void setIdeaDescription(String s);
    /**
     * Requirements are keyed and valued by strings, while the skill-stage requirements further
     * down are nested Key lists.
     */
    public abstract Map<String, String> getIdeaKnowledgeRequirements();
    public abstract void setIdeaKnowledgeRequirements(Map<String, String> requirements);
    public abstract List<Key> getIdeaCharacterProcessAffectors();
    public abstract void setIdeaCharacterProcessAffectors(List<Key> characterAffectors);
    public abstract List<Key> getIdeaCharacterResultAffectors();
    /**
     * The getter returns a boxed Boolean that may be null, while the setter takes a primitive
     * boolean, so a null cannot be written back through it.
     */
    public abstract Boolean getIdeaKnowledgeIsRequired();
    public abstract void setIdeaKnowledgeIsRequired(boolean value);
    /**
     * Read-only here: no setter is declared for this override.
     */
    public abstract Double getIdeaKnowledgeOverride_ItemClass();
    public abstract void setIdeaChance(Double ideaChance);
    public abstract Double getIdeaChance();
    public abstract Key getConstructDefinition();
    public abstract void setConstructDefinition(Key constructDef);
    /**
     * This setter pairs with getIdeaCharacterResultAffectors above, not with the
     * construct-definition accessors beside it.
     */
    public abstract void setIdeaCharacterResultAffectors(List<Key> characterAffectors);

    public abstract String getSkillDescription();
    public abstract void setSkillDescription(String s);
    public abstract List<List<Key>> getSkillKnowledgeRequirements();
    public abstract void setSkillKnowledgeRequirements(List<List<Key>> keyList);
    public abstract List<Key> getSkillCharacterProcessAffectors();
    public abstract void setSkillCharacterProcessAffectors(List<Key> characterAffectors);
    public abstract List<Key> getSkillCharacterResultAffectors();
    public abstract void setSkillCharacterResultAffectors(List<Key> characterAffectors);

    public abstract List<List<EmbeddedEntity>> getSkillItemFocus();
    public abstract void setSkillItemFocus(List<List<EmbeddedEntity>> keys);
    /**
     * True only when the focus list is non-null and non-empty and no construct definition Key is
     * set. For example, a focus list holding one inner list with a null construct definition gives
     * true. The same list with a construct definition Key gives false. A null or empty focus list
     * gives false whatever the definition. getSkillItemFocus is called twice, so a subclass getter
     * that rebuilds its list pays that cost twice.
     */
    public boolean isFocusStyle(){return getSkillItemFocus() != null && !getSkillItemFocus().isEmpty() && getConstructDefinition() == null;}
    /**
     * The result modifiers are exposed both as Keys and as embedded entities, and neither form has
     * a setter.
     */
    public abstract List<Key> getResultModifierEntityKeys();
    public abstract List<EmbeddedEntity> getResultModifierEmbeddedEntities();
    public abstract boolean isPrototypeDesignOnly();
    public abstract void setPrototypeDesignOnly(boolean prototypeDesignOnly);

    /**
     * Tools and materials, each optional or required, follow the same pattern. The Key form and
     * the Embedded form are separate properties, so setting one does not change the other at this
     * level.
     */
    public abstract List<List<Key>> getSkillToolsOptional();
    public abstract void setSkillToolsOptional(List<List<Key>> keys);
    public abstract List<List<EmbeddedEntity>> getSkillToolsOptionalEmbedded();
    public abstract void setSkillToolsOptionalEmbedded(List<List<EmbeddedEntity>> embedded);

    public abstract List<List<Key>> getSkillToolsRequired();
    public abstract void setSkillToolsRequired(List<List<Key>> keys);
    public abstract List<List<EmbeddedEntity>> getSkillToolsRequiredEmbedded();
    public abstract void setSkillToolsRequiredEmbedded(List<List<EmbeddedEntity>> embedded);

    public abstract List<List<Key>> getSkillMaterialsOptional();
    public abstract void setSkillMaterialsOptional(List<List<Key>> keys);
    public abstract List<List<EmbeddedEntity>> getSkillMaterialsOptionalEmbedded();
    public abstract void setSkillMaterialsOptionalEmbedded(List<List<EmbeddedEntity>> embedded);

    public abstract List<List<Key>> getSkillMaterialsRequired();
    public abstract void setSkillMaterialsRequired(List<List<Key>> keys);
    public abstract List<List<EmbeddedEntity>> getSkillMaterialsRequiredEmbedded();
    public abstract void setSkillMaterialsRequiredEmbedded(List<List<EmbeddedEntity>> embedded);

    /**
     * Construction speed and success rate are Strings at the skill stage but Long and Double at
     * the prototype stage, so values cannot be copied between the two stages without conversion.
     */
    public abstract String getSkillConstructionSpeed();
    public abstract void setSkillConstructionSpeed(String skillConstructionSpeed);
    public abstract String getSkillSuccessRate();
    public abstract void setSkillSuccessRate(String skillSuccessRate);
    public abstract Long getSkillMaxRepeat();
    public abstract void setSkillMaxRepeat(Long maxRepeat);
    public abstract Map<String, String> getSkillExperienceScoreProcessEffects();
    public abstract void setSkillExperienceScoreProcessEffects(Map<String, String> scoreEffects);
    /**
     * The getter returns FieldFilterCollectionEntry objects while the setter takes plain Strings,
     * so a getter result cannot be passed straight back to the setter.
     */
    public abstract List<FieldTypeFieldFilterCollection.FieldFilterCollectionEntry> getSkillExperienceScoreResultEffects();
    public abstract void setSkillExperienceScoreResultEffects(List<String> scoreEffects);
    public abstract EmbeddedEntity getSkillResultFieldChanges();
    public abstract void setSkillResultFieldChanges(EmbeddedEntity embeddedEntity);

    public abstract Double getSkillResultQuantityMultiplier();
    public abstract void setSkillResultQuantityMultiplier(Double skillResultQuantityMultiplier);

    /**
     * Both material percentages are read-only here, with no setter declared.
     */
    public abstract Double getSkillResultMassFromMaterialsPercentage();
    public abstract Double getSkillResultVolumeFromMaterialsPercentage();

    public abstract List<Key> getAdditionalIdeaDefs();


    /**
     * The prototype-stage material and tool lists repeat the skill-stage Key and Embedded pairing
     * under separate properties.
     */
    public abstract List<List<Key>> getPrototypeItemsRequiredMaterials();
    public abstract void setPrototypeItemsRequiredMaterials(List<List<Key>> keys);
    public abstract List<List<EmbeddedEntity>> getPrototypeItemsRequiredMaterialsEmbedded();
    public abstract void setPrototypeItemsRequiredMaterialsEmbedded(List<List<EmbeddedEntity>> embedded);

    public abstract List<List<Key>> getPrototypeItemsRequiredTools();
    public abstract void setPrototypeItemsRequiredTools(List<List<Key>> keys);
    public abstract List<List<EmbeddedEntity>> getPrototypeItemsRequiredToolsEmbedded();
    public abstract void setPrototypeItemsRequiredToolsEmbedded(List<List<EmbeddedEntity>> embedded);

    public abstract List<List<Key>> getPrototypeItemsOptionalMaterials();
    public abstract void setPrototypeItemsOptionalMaterials(List<List<Key>> keys);
    public abstract List<List<EmbeddedEntity>> getPrototypeItemsOptionalMaterialsEmbedded();
    public abstract void setPrototypeItemsOptionalMaterialsEmbedded(List<List<EmbeddedEntity>> embedded);

    public abstract List<List<Key>> getPrototypeItemsOptionalTools();
    public abstract void setPrototypeItemsOptionalTools(List<List<Key>> keys);
    public abstract List<List<EmbeddedEntity>> getPrototypeItemsOptionalToolsEmbedded();
    public abstract void setPrototypeItemsOptionalToolsEmbedded(List<List<EmbeddedEntity>> embedded);
    /**
     * These prototype user configuration lists, like getOtherConstructDefs below, are read-only at
     * this level.
     */
    public abstract List<EmbeddedEntity> getPrototypeUserFieldValueConfigurations();
    public abstract List<EmbeddedEntity> getPrototypeUserDistributionValues();

    public abstract Double getPrototypeSuccessRate();
    public abstract void setPrototypeSuccessRate(Double prototypeSuccessRate);
    public abstract Long getPrototypeMaxRepeat();
    public abstract void setPrototypeMaxRepeat(Long prototypeMaxRepeat);
    public abstract List<EmbeddedEntity> getOtherConstructDefs();
    public abstract Long getPrototypeConstructionSpeed();
    public abstract void setPrototypeConstructionSpeed(Long prototypeConstructionSpeed);
}
