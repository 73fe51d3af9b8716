/*
 * Wraps a cached datastore entity as an idea instance, with typed accessors that each read or
 * write one named property. The property names "name", "icon", "type", "ideaDescription",
 * "parentKnowledgeDef" and "categoryKey" match the ones IdeaDefEntity uses. The parent category is
 * exposed as a numeric id and rebuilt into a Key on write. One flag lives only on the Java object
 * and is never stored.
 */
package com.elvovel.gef.db.defaultimpl;

import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.db.GEFIdea;
import com.elvovel.gefcommon.shared.elements.SkillType;

import java.util.Date;
import java.util.List;

public class IdeaEntity extends GEFIdea{
	
	/**
	 * The flag is kept only on this object and never written to the entity, so it is lost when the
	 * entity is reloaded. It is null until setClassUnrelated is called.
	 */
	Boolean classWasUnrelated;

	public IdeaEntity(CachedEntity entity) {
		super(entity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Key> getKnowledgeChainCache() {
		return (List<Key>) entity.getProperty("knowledgeChainCache");
	}

	@Override
	public void setKnowledgeChainCache(List<Key> knowledgeChainCache) {
		entity.setProperty("knowledgeChainCache", knowledgeChainCache);
	}

	@Override
	public Object getCharacterKey() {
		return entity.getProperty("characterKey");
	}

	@Override
	public void setCharacterKey(Object characterKey) {
		entity.setProperty("characterKey", characterKey);
	}

	@Override
	public Key getIdeaDef() {
		return (Key) entity.getProperty("_definitionKey");
	}

	@Override
	public void setIdeaDef(Key definitionKey) {
		entity.setProperty("_definitionKey", definitionKey);
	}

	@Override
	public Date getCreatedDate() {
		return (Date) entity.getProperty("createdDate");
	}

	@Override
	public void setCreatedDate(Date value) {
		entity.setProperty("createdDate", value);		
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
	public String getDescription() {
		// The description is read from "ideaDescription", the same property
		// IdeaDefEntity.getIdeaDescription uses.
		return (String) entity.getProperty("ideaDescription");
	}

	@Override
	public void setDescription(String value) {
		entity.setProperty("ideaDescription", value);
	}

	@Override
	public String getName() {
		return (String) entity.getProperty("name");
	}

	@Override
	public void setName(String value) {
		entity.setProperty("name", value);
	}

	@Override
	public Key getParentKnowledgeDef() {
		return (Key) entity.getProperty("parentKnowledgeDef");
	}

	@Override
	public void setParentKnowledgeDef(Key parentKnowledgeDef) {
		entity.setProperty("parentKnowledgeDef",parentKnowledgeDef);
	}

	@Override
	public Long getParentCategoryId() {
		Key parentKey = (Key) entity.getProperty("categoryKey");
		// An absent category is reported as -1 instead of null, so callers compare against -1 to
		// detect "no category".
		if(parentKey==null)return -1L;
		return parentKey.getId();
	}
	
	@Override
	public Boolean getClassUnrelated(){
		return classWasUnrelated;
	}
	
	@Override
	public void setParentCategoryId(Long newParentId) {
		if (newParentId==null){
			entity.setProperty("categoryKey", null);
		}else{
			// Builds a Key of kind "ConstructItemIdeaCategory". For example,
			// setParentCategoryId(42L) stores that key, and getParentCategoryId then returns 42.
			// Passing null clears the category.
			entity.setProperty("categoryKey", KeyFactory.createKey("ConstructItemIdeaCategory", newParentId));
		}
	}

	@Override
	public Long getPrototypeConstructionSpeed() {
		return (Long) entity.getProperty("prototypeConstructionSpeed");
	}

	@Override
	public void setPrototypeConstructionSpeed(Long value) {
		entity.setProperty("prototypeConstructionSpeed", value);
	}

	@Override
	public void setType(final String type) {
		entity.setProperty("type", type);
	}
	
	@Override
	public String getType() {
		return (String)entity.getProperty("type");
	}

	@Override
	public void setClassUnrelated(boolean value) {
		classWasUnrelated = value;
	}
	
	@Override
	public SkillType getSkillType() {
		final String type = getType();
		if( type==null ) return null;
		// Each call returns a new anonymous SkillType whose name() is the stored type string, so
		// identity comparison between two results never matches.
		return new SkillType() {
			@Override
			public String name() {
				return type;
			}
		};
	}

	@Override
	public Long getId() {
		return entity.getId();
	}	
}
