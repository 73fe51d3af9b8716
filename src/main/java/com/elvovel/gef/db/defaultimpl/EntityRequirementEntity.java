/*
 * Typed accessor over a CachedEntity of kind EntityRequirement, which EntityQuery.wrap creates for
 * that kind. Each getter reads one named property and casts it to the declared type, and each
 * setter writes the same property name back, so a property stored with another type makes its
 * getter throw ClassCastException.
 */
package com.elvovel.gef.db.defaultimpl;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.db.GEFEntityRequirement;
import com.elvovel.gef.framework.FieldTypeFieldFilter2DCollection;

import java.util.List;
import java.util.Set;

public class EntityRequirementEntity extends GEFEntityRequirement {

	public EntityRequirementEntity(CachedEntity entity) {
		super(entity);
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
	public List<String> getRequiredAspects() {
		return (List<String>) entity.getProperty("requiredAspects");
	}

	@Override
	public void setRequiredAspects(Set<String> requiredAspects) {
		entity.setProperty("requiredAspects", requiredAspects);
	}

	@Override
	public String getEntityKind() {
		return (String) entity.getProperty("entityKind");
	}

	@Override
	public void setEntityKind(String entityKind) {
		entity.setProperty("entityKind", entityKind);
	}

	@Override
	public Key getDefinitionEntityKey() {
		return (Key) entity.getProperty("definitionEntityKey");
	}

	@Override
	public void setDefinitionEntityKey(Key definitionEntityKey) {
		entity.setProperty("definitionEntityKey", definitionEntityKey);
	}

	@Override
	public List<List<String>> getFieldFilters() {
		// Field filters are read from the underlying raw entity and converted by
		// FieldTypeFieldFilter2DCollection into a list of string lists rather than cast directly.
		return FieldTypeFieldFilter2DCollection.getFieldValueAs2DStringList(entity.getEntity(), "fieldFilters");
	}

	@Override
	public void setFieldFilters(List<String> fieldFilters) {
		throw new IllegalAccessError("Not implemented yet.");
	}

}
