/*
 * Schema aspect record: holds a set of other aspects it requires and maps its numeric id to a
 * datastore key of kind SchemaAspect.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;

import java.util.HashSet;
import java.util.Set;

public class SchemaAspect extends SchemaEntityBase {

	private final Key parentEntity = null;
	Set<SchemaAspect> requiredAspects = new HashSet<SchemaAspect>();
	
	public SchemaAspect() {
	}

	public SchemaAspect(DBSchemaBase schema) {
		super(schema);
	}

	public SchemaAspect(DBSchemaBase schema, boolean hardCoded, boolean hidden) {
		super(schema);
	}

	public void addRequiredAspect(SchemaAspect aspect) {
		requiredAspects.add(aspect);
	}

	public Key getParentEntity() {
		return parentEntity;
	}

	/**
	 * getId() is unboxed for createKey, so the id must be set before this is called.
	 */
	@Override
	public Key getEntityKey() {
		return KeyFactory.createKey("SchemaAspect", getId());
	}

	
}
