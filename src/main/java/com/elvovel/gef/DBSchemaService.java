/*
 * Serves one process-wide set of DBSchema objects, each built from three layers: the aspect schema
 * for a definition hash, the schema loaded from the SchemaEntity, SchemaAspect, SchemaField and
 * Schema datastore kinds, and a static schema. The database-driven layer is loaded lazily under
 * the instance lock and passed into each DBSchema built; the per-hash objects sit in a concurrent
 * map. Write methods store their row and then call notifySchemaChanged, which drops both caches
 * and bumps a generation counter, except newSchemaField, which patches the loaded layer in place.
 * The next getSchema call loads again.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.Query;
import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.DatastoreHolder;
import com.elvovel.gef.services.AspectDefinitionService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds and caches the DBSchema instances: the static schema, the schema stored in the
 * datastore (SchemaEntity, SchemaAspect and SchemaField entities, plus the Schema settings
 * entity) and one aspect schema per aspect definition hash. Changes to the stored schema go
 * through here; they drop the cached instances, which are rebuilt on the next request.
 */
public class DBSchemaService {

	/**
	 * Created eagerly; all callers share its caches through getInstance.
	 */
	private static final DBSchemaService instance = new DBSchemaService();

	/**
	 * Passed as the limit to every multi-row schema query here, including the field lookup in
	 * deleteSchemaEntity.
	 */
	private static final int MAX_SCHEMA_ROWS = 100000;

	public static DBSchemaService getInstance() {
		return instance;
	}

	/**
	 * Built once and passed as the last layer of every DBSchema.
	 */
	private final StaticDBSchema staticDBSchema = new StaticDBSchema();
	/**
	 * Filled lazily by getSchema and emptied by notifySchemaChanged.
	 */
	private final Map<String, DBSchema> schemasByAspectDefinition = new ConcurrentHashMap<>();
	/**
	 * Null until first loaded and again after each notifySchemaChanged; volatile so the unlocked
	 * fast path in getDatabaseDrivenSchema sees a fully assigned reference.
	 */
	private volatile DatabaseDrivenDBSchema dbDrivenSchema;
	/** The Schema entity's defaultAspectDefinition, read together with dbDrivenSchema. */
	private volatile String defaultAspectDefinitionHash;
	/** Counts the schema changes; a schema built across a change is not kept in the cache. */
	private volatile long schemaGeneration;

	private CachedDatastoreService getDB() {
		return DatastoreHolder.getDatastore();
	}

	// ***** Schema instances *****

	/**
	 * The schema for the aspect definition set as the default in the Schema entity.
	 */
	public DBSchema getSchema() {
		// Called for its side effect: it loads the stored schema if needed, which also sets the
		// defaultAspectDefinitionHash read on the next line.
		getDatabaseDrivenSchema();
		return getSchema(defaultAspectDefinitionHash);
	}

	/**
	 * The schema for the aspect definition selected in the request's session, or the default one.
	 */
	public DBSchema getSchema(HttpServletRequest request) {
		// getSession(false) never creates a session; a null hash from the service falls back to
		// the default schema.
		String hash = AspectDefinitionService.INSTANCE.getSelectedAspectDefinitionHash(request.getSession(false));
		if (hash == null)
			return getSchema();
		return getSchema(hash);
	}

	public DBSchema getSchema(String aspectDefinitionHash) {
		// ConcurrentHashMap takes no null keys, so the null hash, which gets an empty aspect
		// schema, is cached under the empty string.
		String cacheKey = aspectDefinitionHash == null ? "" : aspectDefinitionHash;
		DBSchema schema = schemasByAspectDefinition.get(cacheKey);
		if (schema == null) {
			// The generation is read before building, so a notifySchemaChanged that runs during
			// the unlocked build is detected afterwards.
			long generation = schemaGeneration;
			schema = new DBSchema(aspectDefinitionHash, loadAspectSchema(aspectDefinitionHash), getDatabaseDrivenSchema(), staticDBSchema);
			// Two threads may build the same schema at once; putIfAbsent keeps the first stored
			// one and a later builder returns that instance.
			DBSchema existing = schemasByAspectDefinition.putIfAbsent(cacheKey, schema);
			// If the generation moved on, the new schema may mix rows from before and after the
			// change, so it is removed again (only if it is still the mapped value) but still
			// returned to this caller.
			if (existing != null)
				schema = existing;
			else if (schemaGeneration != generation)
				schemasByAspectDefinition.remove(cacheKey, schema);
		}
		return schema;
	}

	/**
	 * Forgets every loaded schema; the next request reads the schema from the datastore again.
	 */
	public void notifySchemaChanged() {
		// The null-out and the counter bump take the same lock getDatabaseDrivenSchema loads
		// under, so a load in progress finishes first and is then discarded.
		synchronized (this) {
			dbDrivenSchema = null;
			schemaGeneration++;
		}
		// Cleared outside the lock; a schema whose build straddled the bump removes itself through
		// the generation check in getSchema.
		schemasByAspectDefinition.clear();
	}

	private AspectDBSchema loadAspectSchema(String aspectDefinitionHash) {
		// A null hash means no aspect definition, giving an empty AspectDBSchema.
		if (aspectDefinitionHash == null)
			return new AspectDBSchema();
		try {
			// Checked exceptions become unchecked so getSchema needs no throws clause: an unknown
			// hash surfaces as IllegalArgumentException, an unparsable stored definition as
			// IllegalStateException.
			return AspectDefinitionService.INSTANCE.loadAspectDefinitions(getDB(), aspectDefinitionHash);
		} catch (EntityNotFoundException e) {
			throw new IllegalArgumentException("The aspect definition '" + aspectDefinitionHash + "' is not in the database.", e);
		} catch (com.elvovel.json.shared.parser.ParseException e) {
			throw new IllegalStateException("The aspect definition '" + aspectDefinitionHash + "' could not be parsed: " + e.getMessage(), e);
		}
	}

	private DatabaseDrivenDBSchema getDatabaseDrivenSchema() {
		// Double-checked loading: the volatile read skips the lock once loaded; inside the lock
		// the field is read again because another thread may have finished loading meanwhile.
		DatabaseDrivenDBSchema schema = dbDrivenSchema;
		if (schema != null)
			return schema;
		synchronized (this) {
			if (dbDrivenSchema != null)
				return dbDrivenSchema;
			CachedDatastoreService ds = getDB();
			schema = new DatabaseDrivenDBSchema();
			schema.loadSchemaEntities(ds.fetchAsList(new Query("SchemaEntity"), MAX_SCHEMA_ROWS));
			schema.loadSchemaAspects(ds.fetchAsList(new Query("SchemaAspect"), MAX_SCHEMA_ROWS));
			schema.loadSchemaFields(ds.fetchAsList(new Query("SchemaField"), MAX_SCHEMA_ROWS));
			// Only the first Schema entity is read; with none, baseImageUrl stays unset and the
			// default hash is null, so getSchema() uses the empty aspect schema.
			List<CachedEntity> settings = ds.fetchAsList(new Query("Schema"), 1);
			String defaultHash = null;
			if (!settings.isEmpty()) {
				schema.baseImageUrl = (String) settings.get(0).getProperty("baseImageUrl");
				defaultHash = (String) settings.get(0).getProperty("defaultAspectDefinition");
			}
			schema.timestamp = new Date();
			// The hash is published before dbDrivenSchema, so a thread that sees the new schema on
			// the fast path also sees its hash.
			defaultAspectDefinitionHash = defaultHash;
			dbDrivenSchema = schema;
			return schema;
		}
	}

	// ***** Schema entities and aspects *****

	public CachedEntity newSchemaEntity(String name, String description, String labelField) {
		return newSchemaRow("SchemaEntity", name, description, labelField);
	}

	public CachedEntity newSchemaAspect(String name, String description, String labelField) {
		return newSchemaRow("SchemaAspect", name, description, labelField);
	}

	/**
	 * Entities and aspects share one name space: the name must pass the reserved-word check, be
	 * non-blank and be unused by any entity or aspect of the default schema.
	 */
	private CachedEntity newSchemaRow(String kind, String name, String description, String labelField) {
		// The reserved-word check runs before the blank test, so it receives the raw name,
		// possibly null.
		DBSchema.checkSchemaEntityNameForReservedWordsChars(name);
		if (name == null || name.trim().isEmpty())
			throw new IllegalArgumentException("A schema entity needs a name.");
		DBSchema schema = getSchema();
		if (schema.getSchemaEntityByName(name) != null || schema.getSchemaAspectByName(name) != null)
			throw new IllegalArgumentException("A schema entity or aspect named '" + name + "' already exists.");

		CachedEntity entity = new CachedEntity(kind);
		entity.setProperty("name", name);
		entity.setProperty("description", description);
		entity.setProperty("labelField", labelField);
		// Only entities get a keyMode, starting in ID mode; aspects have none.
		if (kind.equals("SchemaEntity"))
			entity.setProperty("keyMode", SchemaEntity.KeyMode.ID.toString());
		getDB().put(entity);
		notifySchemaChanged();
		return entity;
	}

	public void updateSchemaEntity(Long entityId, String description, String labelField, String keyMode, String keyNameRegex, boolean definitionType, boolean modifyType) {
		// valueOf is called only to reject an unknown key mode with IllegalArgumentException
		// before anything is written; a null keyMode is stored as null.
		if (keyMode != null)
			SchemaEntity.KeyMode.valueOf(keyMode);
		// Rows of the static schema have no stored row, so getStoredSchemaRow throws for them.
		CachedEntity entity = getStoredSchemaRow(KeyFactory.createKey("SchemaEntity", entityId));
		entity.setProperty("description", description);
		entity.setProperty("labelField", labelField);
		entity.setProperty("keyMode", keyMode);
		entity.setProperty("keyNameRegex", keyNameRegex);
		entity.setProperty("definitionType", definitionType);
		entity.setProperty("modifyType", modifyType);
		getDB().put(entity);
		notifySchemaChanged();
	}

	public void updateSchemaAspect(Long entityId, String description, String labelField) {
		CachedEntity entity = getStoredSchemaRow(KeyFactory.createKey("SchemaAspect", entityId));
		entity.setProperty("description", description);
		entity.setProperty("labelField", labelField);
		getDB().put(entity);
		notifySchemaChanged();
	}

	/**
	 * Deletes the stored schema entity or aspect with this id, together with its fields. The
	 * data entities of that kind stay.
	 */
	public void deleteSchemaEntity(Long entityId) {
		// The id alone does not give the kind: it is taken as an aspect when the loaded schema has
		// an aspect with that id, else as an entity, so an id used by both resolves to the aspect.
		String kind = getDatabaseDrivenSchema().getSchemaAspectById(entityId) != null ? "SchemaAspect" : "SchemaEntity";
		Key key = KeyFactory.createKey(kind, entityId);
		List<Key> keys = new ArrayList<>();
		keys.add(key);
		// Ancestor query: every SchemaField stored under this key, up to MAX_SCHEMA_ROWS.
		for (CachedEntity field : getDB().fetchAsList(new Query("SchemaField", key), MAX_SCHEMA_ROWS))
			keys.add(field.getKey());
		// One batch delete of the row and its fields; the data entities of the kind are not
		// touched.
		getDB().delete(keys);
		notifySchemaChanged();
	}

	public void deleteSchemaField(Long entityId, Long fieldId) {
		// Field keys are children of their owner's key, so the owner kind and id are both needed
		// to address one.
		getDB().delete(KeyFactory.createKey(KeyFactory.createKey("SchemaEntity", entityId), "SchemaField", fieldId));
		notifySchemaChanged();
	}

	public void deleteSchemaAspectField(Long entityId, Long fieldId) {
		getDB().delete(KeyFactory.createKey(KeyFactory.createKey("SchemaAspect", entityId), "SchemaField", fieldId));
		notifySchemaChanged();
	}

	// ***** Schema fields *****

	/**
	 * Stores a new field under the schema entity or aspect key and adds it to the loaded schema
	 * at once.
	 */
	public CachedEntity newSchemaField(Key schemaEntityKey, String name, SchemaFieldType type, Object defaultValue,
			String description, boolean requiredField, boolean unindexedField) {
		DBSchema.checkSchemaFieldNameForReservedWordsChars(name);
		if (name == null || name.trim().isEmpty())
			throw new IllegalArgumentException("A schema field needs a name.");
		if (type == null)
			throw new IllegalArgumentException("A schema field needs a type.");

		CachedDatastoreService ds = getDB();
		// The id is preallocated so the key is complete before the put and the in-memory
		// SchemaField can take the same id.
		CachedEntity entity = new CachedEntity(KeyFactory.createKey(schemaEntityKey, "SchemaField", ds.getPreallocatedIdFor("SchemaField")));
		// The owner key is stored as a property as well as being the parent of the key.
		entity.setProperty("entity", schemaEntityKey);
		entity.setProperty("name", name);
		entity.setProperty("type", type.toString());
		entity.setProperty("defaultValue", defaultValue);
		entity.setProperty("description", description);
		entity.setProperty("requiredField", requiredField);
		entity.setProperty("unindexedField", unindexedField);
		ds.put(entity);

		// Read once into a local because a concurrent notifySchemaChanged may null the field; with
		// nothing loaded, the next load reads the field from the datastore. The cached DBSchema
		// objects are not dropped here.
		DatabaseDrivenDBSchema loaded = dbDrivenSchema;
		if (loaded != null)
			new NewSchemaFieldConsumer(schemaEntityKey, entity, name, type, defaultValue, description, requiredField, unindexedField).accept(loaded);
		return entity;
	}

	/**
	 * Adds the newly stored field to a loaded database-driven schema. A field whose owner is not
	 * in that schema is left for the next load.
	 */
	static void addFieldToLoadedSchema(Key schemaEntityKey, CachedEntity entity, String name, SchemaFieldType type,
			Object defaultValue, String description, boolean requiredField, boolean unindexedField, DatabaseDrivenDBSchema schema) {
		// Locks the schema object so concurrent additions to the same owner's list and the shared
		// maps do not interleave.
		synchronized (schema) {
			// The owner, entity or aspect, is found by its key's id alone in
			// schemaEntitiesCacheById.
			SchemaEntityBase owner = schema.schemaEntitiesCacheById.get(schemaEntityKey.getId());
			if (owner == null)
				return;
			SchemaField sField = new SchemaField();
			sField.setId(entity.getKey().getId());
			sField.setEntity(owner);
			sField.setName(name);
			sField.setType(type.toString());
			sField.setDescription(description);
			sField.setDefaultValue(defaultValue);
			sField.setRequiredField(requiredField);
			sField.setUnindexedField(unindexedField);
			schema.schemaFieldsCache.put(sField.getId(), sField);
			owner.addField(sField);
			// Re-sorted after each addition so the list keeps the order SchemaField's natural
			// ordering defines.
			java.util.Collections.sort(owner.fields);
		}
	}

	/**
	 * Updates the stored field of that name on the schema entity or aspect.
	 */
	public void updateSchemaField(SchemaEntityBase sEntityBase, String name, SchemaFieldType type, Object defaultValue,
			String description, boolean requiredField, boolean unindexedField) {
		// The field is found by name on the given object, which may come from an older load; its
		// id then addresses the stored row.
		SchemaField sField = sEntityBase.getFieldByName(name);
		if (sField == null)
			throw new IllegalArgumentException("The field '" + name + "' is not on " + sEntityBase.getName() + ".");
		// The key nests the field under its owner's entity key, as newSchemaField stores it; the
		// name and owner stay unchanged.
		CachedEntity entity = getStoredSchemaRow(KeyFactory.createKey(sEntityBase.getEntityKey(), "SchemaField", sField.getId()));
		entity.setProperty("type", type.toString());
		entity.setProperty("defaultValue", defaultValue);
		entity.setProperty("description", description);
		entity.setProperty("requiredField", requiredField);
		entity.setProperty("unindexedField", unindexedField);
		getDB().put(entity);
		notifySchemaChanged();
	}

	private CachedEntity getStoredSchemaRow(Key key) {
		// A missing row, such as one of the static schema's entities, becomes an
		// IllegalArgumentException naming the key.
		CachedEntity entity = getDB().getIfExists(key);
		if (entity == null)
			throw new IllegalArgumentException("The schema row " + key + " is not in the database (hard-coded schema entities cannot be edited).");
		return entity;
	}
}
