/*
 * Wraps one generic entity requirement stored as an EmbeddedEntity inside an owning entity, giving
 * typed access to its fields. Simple fields are read by property name and cast. The two affector
 * lists are instead rebuilt on each call as GenericAffectorEmbeddedEntity wrappers, each given the
 * same owning entity and a path formed from this requirement's path plus the list name and index.
 * The Shared variants return plain key lists instead of wrappers.
 */
package com.elvovel.gef.db.defaultimpl;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerEmbeddedEntity;
import com.elvovel.gef.db.GEFGenericAffector;
import com.elvovel.gef.db.GEFGenericEntityRequirement;

import java.util.ArrayList;
import java.util.List;

public class GenericEntityRequirementEmbeddedEntity extends PropertyContainerEmbeddedEntity implements GEFGenericEntityRequirement {
	private static final long serialVersionUID = 9180900827641222921L;

	/**
	 * Takes only a placeholder name; what the wrapper holds then is set up by the base class.
	 */
	public GenericEntityRequirementEmbeddedEntity(String placeholderName) {
		super(placeholderName);
	}

	/**
	 * The embedded field name path locates this requirement within the owning entity and becomes
	 * the prefix for the paths of its affectors.
	 */
	public GenericEntityRequirementEmbeddedEntity(CachedEntity owningEntity, EmbeddedEntity entity, String embeddedEntityKind, String embeddedFieldNamePath) {
		super(owningEntity, entity, embeddedEntityKind, embeddedFieldNamePath);
	}

	@Override
	public String getDescription() {
		return (String) entity.getProperty("description");
	}

	@Override
	public void setDescription(String description) {
		entity.setProperty("description", description);
	}

	@Override
	public Double getDurabilityUsageMultiplier() {
		return (Double) entity.getProperty("durabilityUsageMultiplier");
	}

	@Override
	public void setDurabilityUsageMultiplier(Double durabilityUsageMultiplier) {
		entity.setProperty("durabilityUsageMultiplier", durabilityUsageMultiplier);
	}

	@Override
	public String getEditorName() {
		return (String) entity.getProperty("editorName");
	}

	@Override
	public void setEditorName(String editorName) {
		entity.setProperty("editorName", editorName);
	}

	@Override
	public EmbeddedEntity getEntityFieldChanges() {
		// Returns the nested EmbeddedEntity as stored, without wrapping it.
		return (EmbeddedEntity) entity.getProperty("entityFieldChanges");
	}

	@Override
	public void setEntityFieldChanges(EmbeddedEntity entityFieldChanges) {
		entity.setProperty("entityFieldChanges", entityFieldChanges);
	}

	@Override
	public Key getEntityRequirement() {
		return (Key) entity.getProperty("entityRequirement");
	}

	@Override
	public void setEntityRequirement(Key entityRequirement) {
		entity.setProperty("entityRequirement", entityRequirement);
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
	public List<GEFGenericAffector> getProcessAffectors() {
		// The list is allocated first, but a missing property returns null, not an empty list, so
		// callers must tell absent from empty; a stored empty list yields an empty result.
		List<GEFGenericAffector> list = new ArrayList<>();
		
		// Unchecked cast: a non-list value throws here, while a wrongly typed element throws only
		// when the loop reaches it.
		List<EmbeddedEntity> rawList = (List<EmbeddedEntity>) entity.getProperty("processAffectors");
		if (rawList==null)
			return null;
		int i=0;
		for(EmbeddedEntity ee:rawList) {
			// The element's path is appended to the parent's path. For the first element the
			// parent's path gets "@processAffectors[0]".
			String embeddedFieldNamePath = getKey().embeddedEntityDataPath+"@processAffectors["+i+"]";
			// Every element shares this requirement's owning entity and the kind
			// "EmbeddedEntityCollection"; only the path tells them apart, so it depends on i
			// matching the element's position.
			GenericAffectorEmbeddedEntity wrapped = new GenericAffectorEmbeddedEntity(getOwningEntity(),ee,"EmbeddedEntityCollection", embeddedFieldNamePath);
			list.add(wrapped);
			i++;
		}

		return list;
	}

	@Override
	public void setProcessAffectors(List<GEFGenericAffector> processAffectors) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public Long getQuantityUsage() {
		// Quantity is stored as Long, while the multiplier and percentage fields are Double.
		return (Long) entity.getProperty("quantityUsage");
	}

	@Override
	public void setQuantityUsage(Long quantityUsage) {
		entity.setProperty("quantityUsage", quantityUsage);
	}

	@Override
	public List<GEFGenericAffector> getResultingFieldAffectors() {
		List<GEFGenericAffector> list = new ArrayList<>();
		
		List<EmbeddedEntity> rawList = (List<EmbeddedEntity>) entity.getProperty("resultingFieldAffectors");
		if (rawList==null)
			return null;
		int i=0;
		for(EmbeddedEntity ee:rawList) {
			// The path grows the same way, for example "@resultingFieldAffectors[2]" for the third
			// element.
			String embeddedFieldNamePath = getKey().embeddedEntityDataPath+"@resultingFieldAffectors["+i+"]";
			GenericAffectorEmbeddedEntity wrapped = new GenericAffectorEmbeddedEntity(getOwningEntity(),ee,"EmbeddedEntityCollection", embeddedFieldNamePath);
			list.add(wrapped);
			i++;
		}
		
		return list;
	}

	@Override
	public void setResultingFieldAffectors(List<GEFGenericAffector> resultingFieldAffectors) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public List<String> getSourceEntityLimiters() {
		return (List<String>) entity.getProperty("sourceEntityLimiters");
	}

	@Override
	public void setSourceEntityLimiters(List<String> sourceEntityLimiters) {
		entity.setProperty("sourceEntityLimiters", sourceEntityLimiters);
	}

	@Override
	public List<String> getProcessVariableLimiters() {
		return (List<String>) entity.getProperty("processVariableLimiters");
	}
	
	@Override
	public void setProcessVariableLimiters(List<String> processVariableLimiters) {
		entity.setProperty("processVariableLimiters", processVariableLimiters);
	}

	@Override
	public Object getKeyString() {
		// Declared as Object but returns the key's text.
		return getKey().toString();
	}

	@Override
	public Double getToolUsageTimePercentage() {
		return (Double) entity.getProperty("toolUsageTimePercentage");
	}

	@Override
	public List<Key> getResultingFieldAffectorsShared() {
		// Returns keys only; unlike getResultingFieldAffectors, nothing is wrapped or given a
		// path.
		return (List<Key>) entity.getProperty("resultingFieldAffectorsShared");
	}

	@Override
	public List<Key> getProcessAffectorsShared() {
		return (List<Key>) entity.getProperty("processAffectorsShared");
	}
	
	@Override
	public String toString() {
		// Name and key text joined by a colon; a missing name shows as "null".
		return getName()+":"+getKeyString();
	}
}
