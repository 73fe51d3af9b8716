/*
 * Exposes an idea definition, which also acts as a knowledge definition, as typed getters and
 * setters over the inherited cached datastore entity. Each accessor reads or writes one named
 * property, and it often uses a property name that differs from the method name. Scalar and
 * flat-list values are cast straight from the property. Two-dimensional lists and maps are decoded
 * through the FieldType helper classes. The Key-based and EmbeddedEntity-based variants of the
 * same concept live in separate properties. A few getters replace a missing property with a
 * default, such as false or Mode.Inactive, so callers never see null from them.
 */
package com.elvovel.gef.db.defaultimpl;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.db.GEFIdeaDef;
import com.elvovel.gef.db.GEFKnowledgeDef;
import com.elvovel.gef.framework.FieldTypeEmbeddedEntity2DCollection;
import com.elvovel.gef.framework.FieldTypeEntity2DCollection;
import com.elvovel.gef.framework.FieldTypeFieldFilterCollection;
import com.elvovel.gef.framework.FieldTypeStringStringMap;

import java.util.List;
import java.util.Map;

public class IdeaDefEntity extends GEFIdeaDef implements GEFKnowledgeDef {

	public IdeaDefEntity(CachedEntity entity) {
		super(entity);
	}
	
	// ***IdeaDef***
	
	@Override
	public Double getIdeaChance() {
		// The cast is unchecked at run time against the stored type, so a value stored as anything
		// other than a Double raises a ClassCastException here rather than being converted.
		return (Double) entity.getProperty("ideaChance");
	}

	@Override
	public void setIdeaChance(Double ideaChance) {
		entity.setProperty("ideaChance", ideaChance);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Key> getIdeaCharacterProcessAffectors() {
		// Returns the stored list itself, or null when the property is absent, which is why
		// callers must null-check before iterating.
		return (List<Key>) entity.getProperty("ideaCharacterProcessAffectors");
	}

	@Override
	public void setIdeaCharacterProcessAffectors(List<Key> ideaCharacterProcessAffectors) {
		entity.setProperty("ideaCharacterProcessAffectors", ideaCharacterProcessAffectors);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Key> getIdeaCharacterResultAffectors() {
		return (List<Key>)entity.getProperty("ideaCharacterResultAffectors");
	}

	@Override
	public void setIdeaCharacterResultAffectors(List<Key> ideaCharacterResultAffectors) {
		entity.setProperty("ideaCharacterResultAffectors", ideaCharacterResultAffectors);
	}

	@Override
	public String getIdeaDescription() {
		return (String) entity.getProperty("ideaDescription");
	}

	@Override
	public void setIdeaDescription(String ideaDescription) {
		entity.setProperty("ideaDescription", ideaDescription);
	}

	@Override
	public Boolean getIdeaKnowledgeIsRequired() {
		// An absent property is read as false, so ideas with no stored flag behave as if knowledge
		// is not required.
		Boolean value = (Boolean) entity.getProperty("ideaKnowledgeIsRequired");
		if (value==null){
			value = false;
		}
		return value;
	}

	@Override
	public void setIdeaKnowledgeIsRequired(boolean value) {
		// The parameter is a primitive boolean, so once this is called the stored property can
		// never be null again.
		entity.setProperty("ideaKnowledgeIsRequired", value);
	}

	@Override
	public Map<String, String> getIdeaKnowledgeRequirements() {
		// The map is decoded by FieldTypeStringStringMap rather than cast, and the setter below
		// encodes through the same helper. Keep both sides on that helper so the stored format
		// round-trips.
		return FieldTypeStringStringMap.valueOf(entity, "ideaKnowledgeRequirements");
	}

	@Override
	public void setIdeaKnowledgeRequirements(Map<String, String> ideaKnowledgeRequirements) {
		FieldTypeStringStringMap.setValue(entity,"ideaKnowledgeRequirements",ideaKnowledgeRequirements);
	}

	@Override
	public Key getConstructDefinition() {
		// The stored property is named "constructDef", not "constructDefinition", so any raw query
		// or other code touching this field must use that name.
		return (Key) entity.getProperty("constructDef");
	}

	@Override
	public void setConstructDefinition(Key constructDefinition) {
		entity.setProperty("constructDef", constructDefinition);
	}

	@Override
	public Mode getMode() {
		// An idea with no stored mode is treated as Inactive instead of failing in valueOf.
		if (entity.getProperty("mode") == null) return Mode.Inactive;
		// Enum.valueOf throws IllegalArgumentException when the stored string matches no Mode
		// constant, for example after a constant is renamed.
		return Mode.valueOf((String) entity.getProperty("mode"));
	}

	@Override
	public void setMode(Mode mode) {
		// The mode must not be null, or toString() throws. The stored text is parsed back by
		// getMode through valueOf, so the round trip holds only while toString returns the
		// constant's name.
		entity.setProperty("mode", mode.toString());
	}

	@Override
	public String getName() {
		return (String) entity.getProperty("name");
	}

	@Override
	public void setName(String name) {
		entity.setProperty("name", name);
	}

	@Override
	public String getIcon() {
		return (String) entity.getProperty("icon");
	}

	@Override
	public void setIcon(String icon) {
		entity.setProperty("icon", icon);
	}

	@Override
	public Long getPrototypeConstructionSpeed() {
		return (Long) entity.getProperty("prototypeConstructionSpeed");
	}

	@Override
	public void setPrototypeConstructionSpeed(Long prototypeConstructionSpeed) {
		entity.setProperty("prototypeConstructionSpeed", prototypeConstructionSpeed);
	}

	@Override
	public List<List<Key>> getPrototypeItemsRequiredMaterials() {
		// The method name says "ItemsRequiredMaterials", but the property is
		// "prototypeMaterialsRequired". The getter decodes it through FieldTypeEntity2DCollection
		// instead of casting it directly.
		return FieldTypeEntity2DCollection.getFieldValueAs2DKeyList(entity, "prototypeMaterialsRequired");
	}

	@Override
	public void setPrototypeItemsRequiredMaterials(List<List<Key>> prototypeItemsRequiredMaterials) {
		// The setter stores the nested list as given, while the getter reads it through the 2D
		// helper. The same pattern applies to the optional materials and the tool lists below.
		entity.setProperty("prototypeMaterialsRequired", prototypeItemsRequiredMaterials);
	}

	@Override
	public List<List<Key>> getPrototypeItemsOptionalMaterials() {
		return FieldTypeEntity2DCollection.getFieldValueAs2DKeyList(entity, "prototypeMaterialsOptional");
	}

	@Override
	public void setPrototypeItemsOptionalMaterials(List<List<Key>> prototypeItemsOptionalMaterials) {
		entity.setProperty("prototypeMaterialsOptional", prototypeItemsOptionalMaterials);
	}

	@Override
	public List<List<Key>> getPrototypeItemsRequiredTools() {
		return FieldTypeEntity2DCollection.getFieldValueAs2DKeyList(entity, "prototypeToolsRequired");
	}

	@Override
	public void setPrototypeItemsRequiredTools(List<List<Key>> prototypeItemsRequiredTools) {
		entity.setProperty("prototypeToolsRequired", prototypeItemsRequiredTools);
	}

	@Override
	public List<List<Key>> getPrototypeItemsOptionalTools() {
		return FieldTypeEntity2DCollection.getFieldValueAs2DKeyList(entity, "prototypeToolsOptional");
	}

	@Override
	public void setPrototypeItemsOptionalTools(List<List<Key>> prototypeItemsOptionalTools) {
		entity.setProperty("prototypeToolsOptional", prototypeItemsOptionalTools);
	}
	
	// Embedded Implementations

	@Override
	public List<List<EmbeddedEntity>> getPrototypeItemsRequiredMaterialsEmbedded() {
		// The Embedded variants use their own "...Embedded" properties. Setting the Key-based list
		// therefore leaves the embedded list unchanged, and the reverse also holds.
		return FieldTypeEmbeddedEntity2DCollection.getFieldValueAs2DEmbeddedEntityList(entity, "prototypeMaterialsRequiredEmbedded");
	}
	@Override
	public void setPrototypeItemsRequiredMaterialsEmbedded(List<List<EmbeddedEntity>> prototypeItemsRequiredMaterialsEmbedded) {
		entity.setProperty("prototypeMaterialsRequiredEmbedded",prototypeItemsRequiredMaterialsEmbedded);
	}
	@Override
	public List<List<EmbeddedEntity>> getPrototypeItemsOptionalMaterialsEmbedded() {
		return FieldTypeEmbeddedEntity2DCollection.getFieldValueAs2DEmbeddedEntityList(entity, "prototypeMaterialsOptionalEmbedded");
	}
	@Override
	public void setPrototypeItemsOptionalMaterialsEmbedded(List<List<EmbeddedEntity>> prototypeItemsOptionalMaterialsEmbedded) {
		entity.setProperty("prototypeMaterialsOptionalEmbedded",prototypeItemsOptionalMaterialsEmbedded);
	}
	@Override
	public List<List<EmbeddedEntity>> getPrototypeItemsRequiredToolsEmbedded() {
		return FieldTypeEmbeddedEntity2DCollection.getFieldValueAs2DEmbeddedEntityList(entity, "prototypeToolsRequiredEmbedded");
	}
	@Override
	public void setPrototypeItemsRequiredToolsEmbedded(List<List<EmbeddedEntity>> prototypeItemsRequiredToolsEmbedded) {
		entity.setProperty("prototypeToolsRequiredEmbedded",prototypeItemsRequiredToolsEmbedded);
	}
	@Override
	public List<List<EmbeddedEntity>> getPrototypeItemsOptionalToolsEmbedded() {
		return FieldTypeEmbeddedEntity2DCollection.getFieldValueAs2DEmbeddedEntityList(entity, "prototypeToolsOptionalEmbedded");
	}
	@Override
	public void setPrototypeItemsOptionalToolsEmbedded(List<List<EmbeddedEntity>> prototypeItemsOptionalToolsEmbedded) {
		entity.setProperty("prototypeToolsOptionalEmbedded",prototypeItemsOptionalToolsEmbedded);
	}	
	
	@Override
	public Long getPrototypeMaxRepeat() {
		return (Long) entity.getProperty("prototypeMaxRepeat");
	}

	@Override
	public void setPrototypeMaxRepeat(Long prototypeMaxRepeat) {
		entity.setProperty("prototypeMaxRepeat", prototypeMaxRepeat);
	}

	@Override
	public Double getPrototypeSuccessRate() {
		// The prototype success rate is a Double here, while getSkillSuccessRate further down
		// stores a String. The two are read and written with different types.
		return (Double) entity.getProperty("prototypeSuccessRate");
	}

	@Override
	public void setPrototypeSuccessRate(Double prototypeSuccessRate) {
		entity.setProperty("prototypeSuccessRate", prototypeSuccessRate);
	}

	@Override
	public List<Key> getSkillCharacterProcessAffectors() {
		// The same unchecked cast as the idea affector lists, kept in its own property so skill
		// and idea affectors never overwrite each other.
		return (List<Key>) entity.getProperty("skillCharacterProcessAffectors");
	}

	@Override
	public void setSkillCharacterProcessAffectors(List<Key> skillCharacterProcessAffectors) {
		entity.setProperty("skillCharacterProcessAffectors", skillCharacterProcessAffectors);
	}

	@Override
	public List<Key> getSkillCharacterResultAffectors() {
		return (List<Key>)entity.getProperty("skillCharacterResultAffectors");
	}

	@Override
	public void setSkillCharacterResultAffectors(List<Key> skillCharacterResultAffectors) {
		entity.setProperty("skillCharacterResultAffectors", skillCharacterResultAffectors);
	}

	@Override
	public String getSkillConstructionSpeed() {
		// The skill construction speed is kept as text, unlike the Long prototype construction
		// speed, so callers pass and receive a String.
		return (String) entity.getProperty("skillConstructionSpeed");
	}

	@Override
	public void setSkillConstructionSpeed(String skillConstructionSpeed) {
		entity.setProperty("skillConstructionSpeed", skillConstructionSpeed);
	}

	@Override
	public String getSkillDescription() {
		return (String) entity.getProperty("skillDescription");
	}

	@Override
	public void setSkillDescription(String skillDescription) {
		entity.setProperty("skillDescription", skillDescription);
	}

	@Override
	public Map<String, String> getSkillExperienceScoreProcessEffects() {
		return FieldTypeStringStringMap.valueOf(entity, "skillExperienceScoreProcessEffects");
	}

	@Override
	public void setSkillExperienceScoreProcessEffects(Map<String, String> skillExperienceScoreProcessEffects) {
		FieldTypeStringStringMap.setValue(entity,"skillExperienceScoreProcessEffects",skillExperienceScoreProcessEffects);
	}

	@Override
	public List<FieldTypeFieldFilterCollection.FieldFilterCollectionEntry> getSkillExperienceScoreResultEffects() {
		// The getter returns parsed FieldFilterCollectionEntry objects, while the setter takes
		// plain strings. The helper converts between the two forms.
		return FieldTypeFieldFilterCollection.getFieldValue(entity, "skillExperienceScoreResultEffects");
	}

	@Override
	public void setSkillExperienceScoreResultEffects(List<String> skillExperienceScoreResultEffects) {		
		// The setter hands the helper a PropertyContainerCachedEntity wrapper around the entity,
		// whereas the getter passes the entity itself.
		FieldTypeFieldFilterCollection.setFieldValue(new PropertyContainerCachedEntity(entity), "skillExperienceScoreResultEffects", skillExperienceScoreResultEffects);
	}

	@Override
	public List<List<EmbeddedEntity>> getSkillItemFocus() {
		// Stored and read with the same 2D embedded-entity helper as the embedded material and
		// tool lists.
		return FieldTypeEmbeddedEntity2DCollection.getFieldValueAs2DEmbeddedEntityList(entity, "skillItemFocus");
	}

	@Override
	public void setSkillItemFocus(List<List<EmbeddedEntity>> skillItemFocus) {
		entity.setProperty("skillItemFocus", skillItemFocus);
	}

	@Override
	public List<List<Key>> getSkillKnowledgeRequirements() {
		// The property name matches the method name here, unlike the prototype lists, but the
		// value is still decoded through the 2D Key helper on read.
		return FieldTypeEntity2DCollection.getFieldValueAs2DKeyList(entity, "skillKnowledgeRequirements");
	}

	@Override
	public void setSkillKnowledgeRequirements(List<List<Key>> skillKnowledgeRequirements) {
		entity.setProperty("skillKnowledgeRequirements", skillKnowledgeRequirements);
	}

	@Override
	public List<List<Key>> getSkillMaterialsRequired() {
		return FieldTypeEntity2DCollection.getFieldValueAs2DKeyList(entity, "skillMaterialsRequired");
	}

	@Override
	public void setSkillMaterialsRequired(List<List<Key>> skillMaterialsRequired) {
		entity.setProperty("skillMaterialsRequired", skillMaterialsRequired);
	}

	@Override
	public List<List<Key>> getSkillMaterialsOptional() {
		return FieldTypeEntity2DCollection.getFieldValueAs2DKeyList(entity, "skillMaterialsOptional");
	}

	@Override
	public void setSkillMaterialsOptional(List<List<Key>> skillMaterialsOptional) {
		entity.setProperty("skillMaterialsOptional", skillMaterialsOptional);
	}

	@Override
	public List<List<Key>> getSkillToolsRequired() {
		return FieldTypeEntity2DCollection.getFieldValueAs2DKeyList(entity, "skillToolsRequired");
	}

	@Override
	public void setSkillToolsRequired(List<List<Key>> skillToolsRequired) {
		entity.setProperty("skillToolsRequired", skillToolsRequired);
	}

	@Override
	public List<List<Key>> getSkillToolsOptional() {
		return FieldTypeEntity2DCollection.getFieldValueAs2DKeyList(entity, "skillToolsOptional");
	}

	@Override
	public void setSkillToolsOptional(List<List<Key>> skillToolsOptional) {
		entity.setProperty("skillToolsOptional", skillToolsOptional);
	}
	
	//Embedded methods
	@Override
	public List<List<EmbeddedEntity>> getSkillMaterialsRequiredEmbedded() {
		// These skill embedded lists mirror the prototype embedded lists: separate "...Embedded"
		// properties, read through the helper and written unchanged.
		return FieldTypeEmbeddedEntity2DCollection.getFieldValueAs2DEmbeddedEntityList(entity, "skillMaterialsRequiredEmbedded");
	}

	@Override
	public void setSkillMaterialsRequiredEmbedded(List<List<EmbeddedEntity>> skillMaterialsRequiredEmbedded) {
		entity.setProperty("skillMaterialsRequiredEmbedded",skillMaterialsRequiredEmbedded);
	}

	@Override
	public List<List<EmbeddedEntity>> getSkillMaterialsOptionalEmbedded() {
		return FieldTypeEmbeddedEntity2DCollection.getFieldValueAs2DEmbeddedEntityList(entity, "skillMaterialsOptionalEmbedded");
	}

	@Override
	public void setSkillMaterialsOptionalEmbedded(List<List<EmbeddedEntity>> skillMaterialsOptionalEmbedded) {
		entity.setProperty("skillMaterialsOptionalEmbedded",skillMaterialsOptionalEmbedded);
	}

	@Override
	public List<List<EmbeddedEntity>> getSkillToolsRequiredEmbedded() {
		return FieldTypeEmbeddedEntity2DCollection.getFieldValueAs2DEmbeddedEntityList(entity, "skillToolsRequiredEmbedded");
	}

	@Override
	public void setSkillToolsRequiredEmbedded(List<List<EmbeddedEntity>> skillToolsRequiredEmbedded) {
		entity.setProperty("skillToolsRequiredEmbedded",skillToolsRequiredEmbedded);
	}

	@Override
	public List<List<EmbeddedEntity>> getSkillToolsOptionalEmbedded() {
		return FieldTypeEmbeddedEntity2DCollection.getFieldValueAs2DEmbeddedEntityList(entity, "skillToolsOptionalEmbedded");
	}

	@Override
	public void setSkillToolsOptionalEmbedded(List<List<EmbeddedEntity>> skillToolsOptionalEmbedded) {
		entity.setProperty("skillToolsOptionalEmbedded",skillToolsOptionalEmbedded);
	}
	

	@Override
	public Double getSkillResultMassFromMaterialsPercentage() {
		// Only a getter exists in this class for this percentage and the volume one below, so
		// these values are set through some other path.
		return (Double) entity.getProperty("skillResultMassFromMaterialsPercentage");
	}

	@Override
	public Double getSkillResultVolumeFromMaterialsPercentage() {
		return (Double) entity.getProperty("skillResultVolumeFromMaterialsPercentage");
	}

	@Override
	public String getType() {
		return (String) entity.getProperty("type");
	}

	@Override
	public void setType(String type) {
		entity.setProperty("type", type);
	}

	@Override
	public Long getSkillMaxRepeat() {
		return (Long) entity.getProperty("skillMaxRepeat");
	}

	@Override
	public void setSkillMaxRepeat(Long skillMaxRepeat) {
		entity.setProperty("skillMaxRepeat", skillMaxRepeat);
	}

	@Override
	public Double getSkillResultQuantityMultiplier() {
		return (Double) entity.getProperty("skillResultQuantityMultiplier");
	}

	@Override
	public void setSkillResultQuantityMultiplier(Double skillResultQuantityMultiplier) {
		entity.setProperty("skillResultQuantityMultiplier", skillResultQuantityMultiplier);
	}

	@Override
	public String getSkillSuccessRate() {
		// The success rate is held as a String, so any numeric use requires the caller to parse
		// it.
		return (String) entity.getProperty("skillSuccessRate");
	}

	@Override
	public void setSkillSuccessRate(String skillSuccessRate) {
		entity.setProperty("skillSuccessRate", skillSuccessRate);
	}

	// *******IdeaKnowledgeDef*********
	@Override
	public Key getParentKnowledgeDefKey() {
		// The getter is named ...Key but shares the "parentKnowledgeDef" property with
		// setParentKnowledgeDef below. IdeaEntity reads the same property name.
		return (Key) entity.getProperty("parentKnowledgeDef");
	}

	@Override
	public void setParentKnowledgeDef(Key parentKnowledgeDef) {
		entity.setProperty("parentKnowledgeDef", parentKnowledgeDef);
	}

	@Override
	public String getDescription() {
		// The knowledge description is stored under "knowledgeDescription", separate from
		// "ideaDescription" and "skillDescription". This object therefore carries three
		// independent description texts.
		return (String) entity.getProperty("knowledgeDescription");
	}

	@Override
	public void setDescription(String description) {
		entity.setProperty("knowledgeDescription", description);
	}

	@Override
	public void setMaxExperience(Double maxExperience) {
		entity.setProperty("maxExperience", maxExperience);
	}

	@Override
	public Double getMaxExperience() {
		return (Double) entity.getProperty("maxExperience");
	}

	@Override
	public String getUniqueNameForKnowledgeLeaf() {
		// The result is built from the stored name, so a name of "Hammer" gives "Construct Item
		// Skill: Hammer". A missing name gives "Construct Item Skill: null" through string
		// concatenation.
		return "Construct Item Skill: " + this.getName();
	}
	
	// *******Prototype-specific methods*********
	@Override
	public boolean isPrototypeDesignOnly() {
		// As with the knowledge-required flag, an absent property reads as false.
		Boolean value = (Boolean) entity.getProperty("prototypeDesignOnly");
		if (value==null){
			value = false;
		}
		return value;
	}

	@Override
	public void setPrototypeDesignOnly(boolean value) {
		entity.setProperty("prototypeDesignOnly", value);
	}

	// *******Skill-specific methods*********
	@Override
	public List<EmbeddedEntity> getOtherConstructDefs() {
		// Returns the raw stored list, or null when unset. Elements are assumed to be
		// EmbeddedEntity instances, and a wrong element type only fails when a caller uses it.
		return (List<EmbeddedEntity>) entity.getProperty("otherConstructDefs");
	}

	@Override
	public EmbeddedEntity getSkillResultFieldChanges() {
		return (EmbeddedEntity) entity.getProperty("skillResultFieldChanges");
	}

	@Override
	public void setSkillResultFieldChanges(EmbeddedEntity value) {
		entity.setProperty("skillResultFieldChanges", value);
	}

	@Override
	public List<Key> getResultModifierEntityKeys() {
		// The Key form of the result modifiers is read from "skillResultModifier", and the
		// embedded form below from "skillResultModifierEmbedded".
		return (List<Key>)entity.getProperty("skillResultModifier");
	}
	@Override
	public List<EmbeddedEntity> getResultModifierEmbeddedEntities() {
		return (List<EmbeddedEntity>)entity.getProperty("skillResultModifierEmbedded");
	}	

	@Override
	public List<Key> getAdditionalIdeaDefs() {
		return (List<Key>) entity.getProperty("additionalIdeaDefs");
	}

	@Override
	public List<EmbeddedEntity> getPrototypeUserFieldValueConfigurations() {
		return (List<EmbeddedEntity>) entity.getProperty("prototypeUserFieldValues");
	}

	@Override
	public List<EmbeddedEntity> getPrototypeUserDistributionValues() {
		return (List<EmbeddedEntity>) entity.getProperty("prototypeUserDistributionValues");
	}

	@Override
	public Double getIdeaKnowledgeOverride_ItemClass() {
		// The value is stored as a Long but exposed as a Double: a stored 3 is returned as 3.0,
		// and an absent property is returned as null.
		Object obj = entity.getProperty("ideaKnowledgeOverride_ItemClass");
		if (obj == null)
			return null;
		// The cast to Long means a value stored as a Double would throw a ClassCastException.
		return ((Long)obj).doubleValue();
	}

	@Override
	public Key getCategoryKey() {
		// IdeaEntity reads the same "categoryKey" property when it derives a parent category id.
		return (Key) entity.getProperty("categoryKey");
	}

	@Override
	public void setCategoryKey(Key key) {
		entity.setProperty("categoryKey", key);
	}
	
	/**
	 * The short name is kept in "nameShort", separate from "name", so setting one never changes
	 * the other.
	 */
	public void setNameShort(String shortName){
		this.entity.setProperty("nameShort", shortName);
	}

	public String getNameShort() {
		return (String) entity.getProperty("nameShort");
	}
	
}
