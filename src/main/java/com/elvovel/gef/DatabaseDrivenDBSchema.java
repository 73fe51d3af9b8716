/*
 * Builds an in-memory schema from datastore records in three passes: entities, then aspects, then
 * fields. Each entity and aspect goes into the shared schemaEntities list and into caches keyed by
 * name and by id. Each field is attached to its owner by looking up the owner's id in the id
 * cache. loadSchemaFields therefore has to run after the other two loaders, or its fields are
 * skipped with a warning. Missing optional properties get defaults, and baseImageUrl and timestamp
 * are public fields set from outside.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedEntity;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatabaseDrivenDBSchema extends DBSchemaBase<DatabaseDrivenDBSchema> {
	
	/**
	 * Matches the whole string, for example "SchemaAspect(42)", and captures the digits in group
	 * 1.
	 */
	private static final Pattern ENTITY_KEY_PATTERN = Pattern.compile("(?:SchemaEntity|SchemaAspect)\\((\\d+)\\)");
	
	public String baseImageUrl;
	
	public Date timestamp;
	
	public void loadSchemaEntities(List<CachedEntity> entities)
	{
		/* ***** Load schema entities ***** */
		for (CachedEntity entity : entities) {			
			Long id = entity.getKey().getId();
			String name = (String) entity.getProperty("name");
			String description = (String) entity.getProperty("description");
			String labelField = (String) entity.getProperty("labelField");
			// A missing keyMode defaults to ID. An unrecognised string makes valueOf throw, which
			// ends the whole load, and entities added before that point stay in place.
			String keyModeString = (String) entity.getProperty("keyMode");
			if (keyModeString==null)
				keyModeString = SchemaEntity.KeyMode.ID.toString();
			SchemaEntity.KeyMode keyMode = SchemaEntity.KeyMode.valueOf(keyModeString);
			String keyNameRegex = (String) entity.getProperty("keyNameRegex");
			// A missing definitionType or modifyType property is read as false.
			Boolean definitionType = (Boolean) entity.getProperty("definitionType");
			if (definitionType==null)
				definitionType = false;
			Boolean modifyType = (Boolean) entity.getProperty("modifyType");
			if (modifyType==null)
				modifyType = false;
			
			SchemaEntity sEntity = new SchemaEntity(this);
			sEntity.setName(name);
			sEntity.setId(id);
			sEntity.setDescription(description);
			sEntity.setLabelField(labelField);
			sEntity.setKeyMode(keyMode);
			sEntity.setKeyNameRegex(keyNameRegex);
			sEntity.setDefinitionType(definitionType);
			sEntity.setModifyType(modifyType);

			// A repeated name or id replaces the earlier entry in that cache, but both entries
			// stay in the list.
			schemaEntities.add(sEntity);
			schemaEntitiesCacheByName.put(name, sEntity);
			schemaEntitiesCacheById.put(id, sEntity);						
		}
		// Sorts by the natural ordering of schema entries, so list order does not follow datastore
		// order.
		Collections.sort(schemaEntities);
	}
	
	/**
	 * Aspects share the list and both caches with entities. An aspect and an entity with the same
	 * id or name therefore collide in the cache, and whichever is loaded later wins.
	 */
	public void loadSchemaAspects(List<CachedEntity> aspects)
	{
		/* ***** Load schema aspects ***** */
		for (CachedEntity entity : aspects) {			
			Long id = entity.getKey().getId();
			String name = (String) entity.getProperty("name");
			String description = (String) entity.getProperty("description");
			
			SchemaAspect sEntity = new SchemaAspect(this);
			sEntity.setName(name);
			sEntity.setId(id);
			sEntity.setDescription(description);

			schemaEntities.add(sEntity);
			schemaEntitiesCacheByName.put(name, sEntity);
			schemaEntitiesCacheById.put(id, sEntity);						
		}
		Collections.sort(schemaEntities);
	}
		
	
	/**
	 * Expects the entity and aspect caches to be filled already, because owners are found only
	 * through schemaEntitiesCacheById.
	 */
	public void loadSchemaFields(List<CachedEntity> fields)
	{				        
		/* ***** Load schema entity fields ***** */
		for (CachedEntity field : fields) {
			Long id = field.getKey().getId();
			Object entityKeyObj = field.getProperty("entity");
			String name = (String) field.getProperty("name");
			String type = (String) field.getProperty("type");
			String description = (String) field.getProperty("description");
			Object defaultValue = field.getProperty("defaultValue");
			Boolean isRequired = (Boolean)field.getProperty("requiredField");				
			if (isRequired == null)
				isRequired = false;
			Boolean isUnindexed = (Boolean)field.getProperty("unindexedField");				
			if (isUnindexed == null)
				isUnindexed = false;

			// Handle different key formats - could be Key object or string representation
			Long entityId;
			if (entityKeyObj instanceof Key) {
				// Direct Key object from GAE datastore - get the ID
				entityId = ((Key) entityKeyObj).getId();
			} else if (entityKeyObj instanceof String) {
				// String representation - may be just key string like "SchemaEntity(1311)" or a full key string
				String keyStr = (String) entityKeyObj;
				// matches() needs the whole string to fit the pattern. Anything else is tried as
				// an encoded datastore key, and if that fails the field is logged and skipped.
				Matcher matcher = ENTITY_KEY_PATTERN.matcher(keyStr);
				if (matcher.matches()) {
					// Extract just the numeric ID
					entityId = Long.parseLong(matcher.group(1));
				} else {
					// Try to parse as full key string
					try {
						Key key = KeyFactory.stringToKey(keyStr);
						entityId = key.getId();
					} catch (Exception e) {
						System.err.println("[SCHEMA-WARN] Could not parse entity key: " + keyStr + " for field: " + name);
						continue;
					}
				}
			} else if (entityKeyObj != null) {
				// Some other type - log and skip
				System.err.println("[SCHEMA-WARN] Unexpected entity key type: " + entityKeyObj.getClass().getName() + " for field: " + name);
				continue;
			} else {
				// Null entity key - skip this field
				continue;
			}

			SchemaField sField = new SchemaField();
			// Only the numeric id is used for the lookup, so the kind named in a key string plays
			// no part: "SchemaAspect(5)" resolves to whatever entry has id 5.
			SchemaEntityBase schemaEntity = schemaEntitiesCacheById.get(entityId);
			
			// Skip fields with missing schema entities to prevent NPE
			if (schemaEntity == null) {
				System.err.println("[SCHEMA-WARN] Schema entity not found for ID: " + entityId + " for field: " + name);
				continue;
			}
			
			sField.setId(id);
			sField.setEntity(schemaEntity);
			sField.setName(name);			
			// A type string that setType rejects is stored as "RawData" instead of failing the
			// load.
			try {
				sField.setType(type);
			} catch (Exception e) {
				sField.setType("RawData");
			}
			sField.setDescription(description);
			sField.setDefaultValue(defaultValue);
			sField.setRequiredField(isRequired);				
			sField.setUnindexedField(isUnindexed);				
			
			// Fields are cached by their own id across all owners, and only after the owner has
			// been found.
			schemaFieldsCache.put(id, sField);
			schemaEntity.addField(sField);				
		}
		
		// Sort the fields within each entity for convenience
		for (SchemaEntityBase entity : schemaEntities) {
			// Runs once after every field has been attached, so each owner's field list ends up in
			// natural order.
			Collections.sort(entity.fields);
		}						
	}

}
