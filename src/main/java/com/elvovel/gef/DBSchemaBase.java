/*
 * Builds and looks up an in-memory schema of entities, aspects and their fields. addSchemaEntity
 * or addSchemaAspect starts an entry at a given id and makes it the target for the addSchemaField
 * calls that follow, each of which takes the next lower id. These builder methods return the
 * schema typed as T so that calls can be chained. Entities and aspects share one list and two
 * lookup maps, keyed by id and by name, and the typed getters filter results by class.
 */
package com.elvovel.gef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A representation of the database schema, important for the editor. Consists of entities, aspects, and fields.
 */
public abstract class DBSchemaBase<T extends DBSchemaBase<T>> {

	// Lookup caches for schema entities/aspects and fields
    protected Map<Long, SchemaEntityBase> schemaEntitiesCacheById = new HashMap<>();
    /**
     * Entities and aspects share this map, so an entity and an aspect with the same name replace
     * each other here, while both stay in schemaEntities.
     */
    protected Map<String, SchemaEntityBase> schemaEntitiesCacheByName = new HashMap<>();
    /**
     * Fields by id, filled by addSchemaField.
     */
    protected Map<Long, SchemaField> schemaFieldsCache = new HashMap<>();
    protected List<SchemaEntityBase> schemaEntities = new ArrayList<>();
	
	/**
	 * Returns the backing list itself, so changes made through it affect the schema but not the
	 * lookup maps.
	 */
	public List<SchemaEntityBase> getSchemaEntities() {
		return this.schemaEntities;
	}
	
    public SchemaEntity getSchemaEntityByName(String schemaEntityName) {
    	SchemaEntityBase schemaEntityBase = schemaEntitiesCacheByName.get(schemaEntityName);
    	// A name that belongs to an aspect yields null here, and likewise an entity name yields
    	// null from getSchemaAspectByName.
    	if (schemaEntityBase instanceof SchemaEntity)
    		return (SchemaEntity) schemaEntityBase;
    	return null;
    }
    
    public SchemaEntity getSchemaEntityById(Long schemaEntityId) {
    	SchemaEntityBase schemaEntityBase = schemaEntitiesCacheById.get(schemaEntityId);
    	if (schemaEntityBase instanceof SchemaEntity)
    		return (SchemaEntity) schemaEntityBase;
    	return null;
    }
	
    public SchemaAspect getSchemaAspectByName(String schemaAspectName) {
    	SchemaEntityBase schemaEntityBase = schemaEntitiesCacheByName.get(schemaAspectName);
    	if (schemaEntityBase instanceof SchemaAspect)
    		return (SchemaAspect) schemaEntityBase;
    	return null;
    }
    
    public SchemaAspect getSchemaAspectById(Long schemaAspectId) {
    	SchemaEntityBase schemaEntityBase = schemaEntitiesCacheById.get(schemaAspectId);
    	if (schemaEntityBase instanceof SchemaAspect)
    		return (SchemaAspect) schemaEntityBase;
    	return null;
    }

	protected Set<String> getAllowedSchemaEntityList() {
		return EditorPermissionService.getInstance().getAllowedSchemaEntityList();
	}
	
	    
    public T addSchemaEntity(int idStart, boolean hidden, String name, String labelFieldName, String description) {
    	// Uses SchemaEntity.KeyMode.ID as the key mode.
    	return addSchemaEntity(idStart, hidden, name, labelFieldName, SchemaEntity.KeyMode.ID, description);
    }

    /**
     * Target of addSchemaField: the entity or aspect most recently added by a builder method.
     */
    private SchemaEntityBase entityBeingBuilt = null;
    /**
     * Next id to hand out; each builder call resets it to idStart and then counts down.
     */
    private long currentId = -100;

    public T addSchemaEntity(int idStart, boolean hidden, String name, String labelFieldName, SchemaEntity.KeyMode mode, String description) {
        currentId = idStart;
    	SchemaEntity sEntity = new SchemaEntity(this, true, hidden);
        sEntity.setDescription(description);
        sEntity.setLabelField(labelFieldName);
        sEntity.setName(name);
        sEntity.setId(currentId);
        sEntity.setKeyMode(mode);
		// The duplicate check comes before anything is stored, so a repeated id throws
		// IllegalArgumentException without adding the entry or changing entityBeingBuilt.
		if (schemaEntitiesCacheById.containsKey(currentId)) {
			throw new IllegalArgumentException("The schema entity/aspect by ID '" + currentId + "' already exists in the schema.");
		}
		schemaEntities.add(sEntity);
		schemaEntitiesCacheByName.put(name, sEntity);
		schemaEntitiesCacheById.put(currentId, sEntity);
    	// Example: idStart -10 gives the entity id -10, and its next two fields get -11 and -12.
    	currentId--;
    	this.entityBeingBuilt  = sEntity;
        // Unchecked cast to the subclass type T, which lets chained calls keep using the
        // subclass's methods.
        return (T) this;
    }

    /**
     * Adds an already built entry without an id check and without changing currentId or
     * entityBeingBuilt, so later addSchemaField calls still go to the previous builder target.
     */
    public void addSchemaEntity(SchemaEntityBase sEntity) {
		schemaEntities.add(sEntity);
		schemaEntitiesCacheByName.put(sEntity.getName(), sEntity);
		schemaEntitiesCacheById.put(sEntity.getId(), sEntity);
    }
        
    public T addSchemaAspect(int idStart, boolean hidden, String name, String labelFieldName, String description) {
        currentId = idStart;
    	SchemaAspect sEntity = new SchemaAspect(this, true, hidden);
        sEntity.setDescription(description);
        sEntity.setLabelField(labelFieldName);
        sEntity.setName(name);
        sEntity.setId(currentId);
		if (schemaEntitiesCacheById.containsKey(currentId)) {
			throw new IllegalArgumentException("The schema entity/aspect by ID '" + currentId + "' already exists in the schema.");
		}
		schemaEntities.add(sEntity);
		schemaEntitiesCacheByName.put(name, sEntity);
		schemaEntitiesCacheById.put(currentId, sEntity);
        currentId--;
        this.entityBeingBuilt = sEntity;
        return (T) this;
    }
    
    public T addSchemaField(String name, SchemaFieldType type, String defaultValue, String description) {
    	// A field needs a target entry, so this throws until an entity or aspect has been added
    	// through a builder method.
    	if (this.entityBeingBuilt == null)
    		throw new IllegalStateException("addSchemaEntity() must be called first");
    	SchemaField field = new SchemaField();
        // The field takes the current id and moves the counter down for the next field.
        field.setId(this.currentId);
        this.schemaFieldsCache.put(currentId, field);
        this.currentId--;
        field.setDescription(description);
        field.setName(name);
        // The type is stored in its string form.
        field.setType(type.toString());
        field.setDefaultValue(defaultValue);
        field.setEntity(entityBeingBuilt);
        entityBeingBuilt.addField(field);
        return (T) this;    	
    }
	
}
