/*
 * Presents three schema sources, static, database-driven and aspect, as one CachedSchema. Lookups
 * by name or id try the static source first, then the database-driven one, then the aspect one, so
 * when two sources hold the same name or id the earlier one wins. Listing methods concatenate the
 * three sources in that same order. Permission questions are passed to the EditorPermissionService
 * singleton and schema edits to the DBSchemaService singleton. The only state written here is the
 * base image URL, which lives on the shared database-driven schema object.
 */
package com.elvovel.gef;

import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.CachedSchema;
import com.elvovel.cacheddatastore.DatastoreHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DBSchemaV2 implements CachedSchema {
	
	String aspectDefinitionHash;
	AspectDBSchema aspectDBSchema;
	DatabaseDrivenDBSchema dbDrivenSchema;
	StaticDBSchema staticDBSchema;
	
	public DBSchemaV2(String aspectDefinitionHash, AspectDBSchema aspectDBSchema, DatabaseDrivenDBSchema dbDrivenSchema, StaticDBSchema staticDBSchema) {
		this.aspectDefinitionHash = aspectDefinitionHash;
		this.aspectDBSchema = aspectDBSchema;
		this.dbDrivenSchema = dbDrivenSchema;
		this.staticDBSchema = staticDBSchema;
	}

	/**
	 * Writes straight into the held DatabaseDrivenDBSchema, so any other holder of that same
	 * object sees the new value, and getBaseImageUrl reads it back from there.
	 */
	protected void updateBaseImageUrl(String images) {
		this.dbDrivenSchema.baseImageUrl = images;
	}

	/**
	 * Returns the datastore held by DatastoreHolder, not one owned by this schema.
	 */
	public CachedDatastoreService getDB() {
		return DatastoreHolder.getDatastore();
	}
	
	/**
	 * An unknown kind or an unknown field yields false, so both are reported as indexed.
	 */
	public boolean isFieldUnindexed(String entityKind, String fieldName) {
		SchemaEntity sEntity = getSchemaEntityByName(entityKind);
		if (sEntity == null)
			return false;
		SchemaField sField = sEntity.getFieldByName(fieldName);
		if (sField == null)
			return false;
	
		return sField.isUnindexed();		
	}
	
	public void notifySchemaChanged() {
		DBSchemaService.getInstance().notifySchemaChanged();
	}

	public String getBaseImageUrl() {
		return this.dbDrivenSchema.baseImageUrl;
	}
	
	/**
	 * Builds a new list on each call, in the order static, database-driven, aspect. A name present
	 * in two sources appears twice, unlike getSchemaEntityByName, which returns only one of them.
	 */
	public List<SchemaEntityBase> getSchemaEntities() {
		List<SchemaEntityBase> output = new ArrayList<>();
		output.addAll(this.staticDBSchema.schemaEntities);
		output.addAll(this.dbDrivenSchema.schemaEntities);
		output.addAll(this.aspectDBSchema.schemaEntities);
		return output;
	}

	/**
	 * An admin gets every SchemaEntity; anyone else gets only those whose name is in the allowed
	 * set. SchemaAspect entries are dropped by the instanceof test. The admin flag and the set are
	 * fetched once, before the loop.
	 */
	public List<SchemaEntity> getSchemaEntitiesByPermission() {
		boolean isAdmin = EditorPermissionService.getInstance().isAdmin();
		Set<String> allowedSchemaEntityList = getAllowedSchemaEntityList();
		List<SchemaEntity> result = new ArrayList<SchemaEntity>();
		for (SchemaEntityBase e : getSchemaEntities())
			if ( (e instanceof SchemaEntity) && (isAdmin || allowedSchemaEntityList.contains(e.getName())) )
				result.add((SchemaEntity)e);
		return result;
	}
	
	/**
	 * Mirrors getSchemaEntitiesByPermission but keeps only SchemaAspect entries, filtered by the
	 * same allowed-name set.
	 */
	public List<SchemaAspect> getSchemaAspectsByPermission() {
		boolean isAdmin = EditorPermissionService.getInstance().isAdmin();
		Set<String> allowedSchemaEntityList = getAllowedSchemaEntityList();
		List<SchemaAspect> result = new ArrayList<SchemaAspect>();
		for (SchemaEntityBase e : getSchemaEntities())
			if ( (e instanceof SchemaAspect) && (isAdmin || allowedSchemaEntityList.contains(e.getName())) )
				result.add((SchemaAspect)e);
		return result;
	}
	
	public Set<String> getAllowedSchemaEntityList() {
		return EditorPermissionService.getInstance().getAllowedSchemaEntityList();
	}

	/**
	 * If "Item" is defined both statically and in the database, the static definition is returned.
	 * Returns null when no source has the name.
	 */
	public SchemaEntity getSchemaEntityByName(String name) {
		SchemaEntity staticEntity = this.staticDBSchema.getSchemaEntityByName(name);
		if (staticEntity != null)
			return staticEntity;
		SchemaEntity dbEntity = this.dbDrivenSchema.getSchemaEntityByName(name);
		if (dbEntity != null)
			return dbEntity;
		return this.aspectDBSchema.getSchemaEntityByName(name);
	}

	/**
	 * Uses the same static, then database-driven, then aspect priority as the lookup by name.
	 */
	public SchemaEntity getSchemaEntityById(Long id) {
		SchemaEntity staticEntity = this.staticDBSchema.getSchemaEntityById(id);
		if (staticEntity != null)
			return staticEntity;
		SchemaEntity dbEntity = this.dbDrivenSchema.getSchemaEntityById(id);
		if (dbEntity != null)
			return dbEntity;
		return this.aspectDBSchema.getSchemaEntityById(id);
	}

	public SchemaAspect getSchemaAspectByName(String name) {
		SchemaAspect staticEntity = this.staticDBSchema.getSchemaAspectByName(name);
		if (staticEntity != null)
			return staticEntity;
		SchemaAspect dbEntity = this.dbDrivenSchema.getSchemaAspectByName(name);
		if (dbEntity != null)
			return dbEntity;
		return this.aspectDBSchema.getSchemaAspectByName(name);
	}

	public SchemaAspect getSchemaAspectById(Long id) {
		SchemaAspect staticEntity = this.staticDBSchema.getSchemaAspectById(id);
		if (staticEntity != null)
			return staticEntity;
		SchemaAspect dbEntity = this.dbDrivenSchema.getSchemaAspectById(id);
		if (dbEntity != null)
			return dbEntity;
		return this.aspectDBSchema.getSchemaAspectById(id);
	}

	/**
	 * Takes the keys of each source's name cache. The database-driven loader also puts aspects
	 * into that cache, so aspect names appear here too, and a name held by two sources is listed
	 * twice.
	 */
	public List<String> getKinds() {
		List<String> output = new ArrayList<>();
		output.addAll(this.staticDBSchema.schemaEntitiesCacheByName.keySet());
		output.addAll(this.dbDrivenSchema.schemaEntitiesCacheByName.keySet());
		output.addAll(this.aspectDBSchema.schemaEntitiesCacheByName.keySet());
		return output;
	}

	/**
	 * Returns null for an unknown kind or field; otherwise returns the text form of the field's
	 * type.
	 */
	@Override
	public String getFieldTypeName(String entityKind, String fieldName) {
		SchemaEntity sEntity = getSchemaEntityByName(entityKind);
		if (sEntity == null)
			return null;
		SchemaField sField = sEntity.getFieldByName(fieldName);
		if (sField == null)
			return null;
	
		return sField.getType().toString();
	}

	/**
	 * These permission answers come from the EditorPermissionService singleton, not from the
	 * schema data held here.
	 */
	public boolean isAllowedInSimulator() {
		return EditorPermissionService.getInstance().isAllowedInSimulator();
	}

	public boolean isAllowedInDataEditor() {
		return EditorPermissionService.getInstance().isAllowedInDataEditor();
	}

	public boolean isAllowedInSchemaEditor() {
		return EditorPermissionService.getInstance().isAllowedInSchemaEditor();
	}

	public boolean isAllowedInImageManagement() {
		return EditorPermissionService.getInstance().isAllowedInImageManagement();
	}

	public String getAdminUserEmail() {
		return EditorPermissionService.getInstance().getAdminUserEmail();
	}

	public boolean hasEditorEntityPermissionsFor(String entityType) {
		return EditorPermissionService.getInstance().hasEditorEntityPermissionsFor(entityType);
	}
	
	/**
	 * Creation, update and delete calls are all handed to DBSchemaService, and none of them
	 * modifies the three schemas held by this object.
	 */
	public CachedEntity newSchemaEntity(String name, String description, String labelField) {
		return DBSchemaService.getInstance().newSchemaEntity(name, description, labelField);
	}

	public CachedEntity newSchemaAspect(String name, String description, String labelField) {
		return DBSchemaService.getInstance().newSchemaAspect(name, description, labelField);
	}

	public void updateSchemaEntity(Long entityId, String description, String labelField, String keyMode, String keyNameRegex, boolean definitionType, boolean modifyType) {
		DBSchemaService.getInstance().updateSchemaEntity(entityId, description, labelField, keyMode, keyNameRegex, definitionType, modifyType);	
	}

	public void updateSchemaAspect(Long entityId, String description, String labelField) {
		DBSchemaService.getInstance().updateSchemaAspect(entityId, description, labelField);	
	}

	public void deleteSchemaEntity(Long entityId) {
		DBSchemaService.getInstance().deleteSchemaEntity(entityId);	
	}

	public void deleteSchemaAspect(Long entityId) {
		DBSchemaService.getInstance().deleteSchemaEntity(entityId);	
	}

	public void deleteSchemaField(Long entityId, Long fieldId) {
		DBSchemaService.getInstance().deleteSchemaField(entityId, fieldId);	
	}

	public void deleteSchemaAspectField(Long entityId, Long fieldId) {
		DBSchemaService.getInstance().deleteSchemaAspectField(entityId, fieldId);	
	}

}
