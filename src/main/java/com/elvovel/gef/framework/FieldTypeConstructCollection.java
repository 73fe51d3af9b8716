/*
 * Defines a field that holds a list of references to constructed entities and has two faces,
 * chosen by the inherited isFieldTreatedAsSubEntity check. When that check holds, rendering,
 * setting and parsing go to an embedded-entity-collection helper built in the constructor over the
 * same field id and name. Otherwise the entity-list behaviour of the parent class applies.
 * constructSubEntities reads the embedded entries, batch-loads every definition and definition
 * group they name, builds constructs from each chosen entry, and stores the list of their keys in
 * the field. convertToKeyList normalises stored key lists, which may hold Keys or their string
 * forms.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.PropertyContainerBase;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;
import com.elvovel.gef.SchemaFieldType;
import com.elvovel.gef.db.GEFConstruct;
import com.elvovel.gef.db.GEFEntityPool;
import com.elvovel.gef.invention.GEFInventionService;
import com.elvovel.gef.services.ObjectConstructionService;
import com.elvovel.generators.shared.random.RandomDistributionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

/**
 * This type is like a normal EntityTypeCollection field, except with a different rendering. Instead of being a text box to enter
 * a list of ids of another entity, this individual will be an inline subsection for the new subentity type.
 * 
 * The convention for this field type's "defaultValue" is "ResultEntityType|DefinitionEntityType" (ex. "Monster|MonsterSpawn").
 */
public class FieldTypeConstructCollection extends FieldTypeEntityCollection implements SubEntityCapable<List<GEFConstruct>> {

	/**
	 * Helper used whenever the field is treated as a sub-entity. It is created once in the
	 * constructor and shared by the render, set and parse overrides.
	 */
	FieldTypeEmbeddedEntityCollection definitionVariant = null;
	SchemaField definitionVariantField;
	
	public FieldTypeConstructCollection(DBSchema schema, SchemaField field) {
		super(schema, field);
		
		// The shadow field mirrors the real field's entity, id and name, so the helper works on
		// the same stored property. It is typed as an embedded entity collection with the
		// "SubEntity" default.
		definitionVariantField = new SchemaField(schema);
		definitionVariantField.setEntity(field.getEntity());
		definitionVariantField.setId(field.getId());
		definitionVariantField.setType(SchemaFieldType.EmbeddedEntityCollection.toString());
		definitionVariantField.setName(field.getName());
		definitionVariantField.setDefaultValue("SubEntity");
		definitionVariant = new FieldTypeEmbeddedEntityCollection(schema, definitionVariantField);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fullFieldName)
			throws InvalidFieldValueException {
		// The same branch is repeated in the render, set and both parse overrides, so the two
		// faces of the field stay in step.
		if (isFieldTreatedAsSubEntity(entity.getOwningEntity())) {
			return definitionVariant.renderDataFieldUI(request, entity, fullFieldName);
		} else {
			return super.renderDataFieldUI(request, entity, fullFieldName);
		}
	}

	@Override
	public void setValueOnEntity(PropertyContainerEntityBase entity, String fieldName, Object value) {
		if (isFieldTreatedAsSubEntity(entity.getOwningEntity())) {
			definitionVariant.setValueOnEntity(entity, fieldName, value);
		} else {
			super.setValueOnEntity(entity, fieldName, value);
		}
	}	

	@Override
	public Object parseValue(SchemaEntity sEntity, String[] value) throws InvalidFieldValueException {
		if (isFieldTreatedAsSubEntity(sEntity)) {
			return definitionVariant.parseValue(sEntity, value);
		} else {
			return super.parseValue(sEntity, value);
		}
	}
	
	@Override
	public Object parseValue(SchemaEntity sEntity, String value)
			throws InvalidFieldValueException {
		if (isFieldTreatedAsSubEntity(sEntity)) {
			return definitionVariant.parseValue(sEntity, value);
		} else {
			return super.parseValue(sEntity, value);
		}
	}	
	
	/**
	 * True only when the definition kind after the '|' names an entity known to the schema.
	 */
	@Override
	public boolean supportsConstructedSubEntities() {
		String kind = getSubEntityDefinitionKind();
		if (kind == null)
			return false;
		return db.getSchemaEntityByName(kind) != null;
	}	

	/**
	 * Unlike the single-value field, a bad value here throws a RuntimeException that states the
	 * reason. Only a null value returns false.
	 */
	@Override
	public boolean isValidDefaultValue(String defaultValue) {
		// Checks the default value that is passed in, not field.getDefaultValue()
		if (defaultValue == null)
			return false;
		// "Monster|" splits to ["Monster"] because trailing empty strings are dropped, so it fails
		// the two-part check with count 1. "A|B|C" fails with count 3.
		String[] parts = defaultValue.split("[|]");
		if (parts.length != 2) {
			throw new RuntimeException("Need to specify both parts. Was " + parts.length + " needs to be 2: " + Arrays.toString(parts));
		}
		
		SchemaEntity destSEntity = db.getSchemaEntityByName(parts[0]);
		SchemaEntity sourceSEntity = db.getSchemaEntityByName(parts[1]);
		if (destSEntity == null || sourceSEntity == null) {
			throw new RuntimeException("One or more parts were null.");
		}
		if (!sourceSEntity.isDefinitionType()) {
			throw new RuntimeException(sourceSEntity.getName() + " is not a definition type");
		}
		return true;
	}	
	
	@Override
	String schemaFieldUI_DefaultTextboxPlaceholder() {
		return "ResultEntityType|DefinitionEntityType";
	}
	
	@Override
	String schemaFieldUI_DefaultTextboxHint() {
		return "This cannot be blank. The first entity type should be the entity type that will result from construction of the definition entity type. The second entity type is the type used for the definition.";
	}
	
	
	
	
	@Override
	public String getSubEntityKind() {
		// Convention is result|definition
		return ((String) field.getDefaultValue()).split("\\|")[0];
	}
	
	/**
	 * Index 1 of the '|' split. A default without '|' has only index 0, so this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public String getSubEntityDefinitionKind() {
		return ((String) field.getDefaultValue()).split("\\|")[1];
	}

	/**
	 * Normalises the stored list to Keys and wraps them. An unset field yields null rather than an
	 * empty list.
	 */
	@Override
	public List<GEFKey> getSubConstructKeys(GEFConstruct parentConstruct, String fieldName) {
		List<Key> value = convertToKeyList(parentConstruct.getProperty(fieldName));
		if (value == null)
			return null;
		return GEFKey.wrapList(value);
	}	
	
	/**
	 * Fetches all referenced entities from the pool in one call. The raw List cast passes the
	 * pool's result through as constructs.
	 */
	@Override
	public List<GEFConstruct> getSubConstructs(GEFEntityPool pool, ObjectConstructionService ocService, GEFConstruct parentConstruct, String fieldName) {
		List<Key> value = convertToKeyList(parentConstruct.getProperty(fieldName));
		if (value == null)
			return null;
		return (List) pool.get(value);
	}
	
	/**
	 * Returns null for null input, and returns the same list object when it is empty or its first
	 * element is a Key; only the first element is inspected for that shortcut. Otherwise it builds
	 * a new list element by element. Keys are kept, strings are decoded with
	 * KeyFactory.stringToKey, nulls stay as null entries, and any other type throws
	 * IllegalArgumentException. For example, one key string followed by a null becomes a Key
	 * followed by null.
	 */
	private static List<Key> convertToKeyList(Object listObj) {
		if (listObj == null) return null;
		// If it isn't a list of keys, convert it to one
		List<?> list = (List<?>) listObj;
		if (list.isEmpty()) return (List<Key>) listObj;
		Object first = list.get(0);
		if (first instanceof Key) {
			return (List<Key>) listObj;
		}
		List<Key> result = new ArrayList<>();
		for(Object item: list) {
			if (item instanceof Key) {
				result.add((Key)item);
			} else if (item instanceof String) {
				result.add(KeyFactory.stringToKey((String) item));
			} else if (item != null) {
				throw new IllegalArgumentException("Unexpected type in key list: " + item.getClass().getName());
			} else {
				result.add(null);
			}
		}
		return result;
	}
	
	/**
	 * Makes two passes over the entries. The first only queues keys and the second builds, so the
	 * pool can fetch all definitions and groups in one batch.
	 */
	@Override
	public void constructSubEntities(
			GEFInventionService<?> service,
			Random rnd,
			PropertyContainerBase destinationEntity, 
			String destinationFieldName,
			List<PropertyContainerCachedEntity> createdEntities,
			boolean doNotSolveCurves,
			boolean preallocateIds) {
		System.out.println("[SPAWN-DEBUG] FieldTypeConstructCollection.constructSubEntities: START for field=" + destinationFieldName);
		// The seed is drawn from rnd before any check, so rnd advances even when the field is
		// empty. Def-group construction later uses this seed rather than rnd itself.
		long rndSeed = rnd.nextLong();
		Object rawProp = destinationEntity.getProperty(destinationFieldName);
		System.out.println("[SPAWN-DEBUG]   rawProp=" + rawProp + " (class=" + (rawProp != null ? rawProp.getClass().getName() : "null") + ")");
		List list = (List) rawProp;
		
		// if list is null or empty, quit early
		if ((list == null) || list.isEmpty()) {
			// Important to note the weird thing here, that we _DON'T_ store null into this field. We just don't touch it.
			System.out.println("[SPAWN-DEBUG]   list is null or empty, RETURNING EARLY");
			return;
		}
		
		// Embedded containers are refused before any definitions are queued or loaded.
		if ((!(destinationEntity instanceof PropertyContainerCachedEntity)))
			throw new RuntimeException("You cannot use an EntityList on an embedded entity.");

		System.out.println("[SPAWN-DEBUG]   list.size()=" + list.size());
		List<Key> generatedList = new ArrayList<>();
		PropertyContainerCachedEntity parentEntity = (PropertyContainerCachedEntity)destinationEntity;
		for(int i = 0; i < list.size(); i++) {
			EmbeddedEntity ee = (EmbeddedEntity) list.get(i);
			// An entry is a sub-entity when its key kind is "SubEntity" or it has a
			// subentityDefKey. The second pass repeats this test, so both passes agree on which
			// entries count.
			boolean isSubEntity = (ee.getKey() != null && "SubEntity".equals(ee.getKey().getKind())) || (ee.getProperty("subentityDefKey") != null);
			if (isSubEntity) {
				List<Key> subentityDefGroupKeys = convertToKeyList(ee.getProperty("subentityDefGroupKeys"));
				
				Object subentityDefKeyProp = ee.getProperty("subentityDefKey");
				Key subentityDefKey = subentityDefKeyProp instanceof Key ? (Key)subentityDefKeyProp : (subentityDefKeyProp != null ? KeyFactory.stringToKey(subentityDefKeyProp.toString()) : null);
				
				// Queue the definitions and def groups so they are all loaded in one batch below
				service.getPool().addToQueue(subentityDefKey);
				service.getPool().addToQueue(subentityDefGroupKeys);
			}
		}
		
		// One batch load resolves everything queued in the first pass, so the pool.get calls below
		// read from what was just loaded.
		service.getPool().loadEntities();
		
		for(int i = 0; i < list.size(); i++) {
			EmbeddedEntity ee = (EmbeddedEntity) list.get(i);
			boolean isSubEntity = (ee.getKey() != null && "SubEntity".equals(ee.getKey().getKind())) || (ee.getProperty("subentityDefKey") != null);
			if (isSubEntity) {
				// Unlike the single-value field, every chosen entry contributes, in stored order
				// and without shuffling. The loop does not stop at the first construct.
				if (service.getConstructService().isSubentityToCreate(rnd, ee)) {
					
					String subentityKind = this.getSubEntityKind();
					List<Key> subentityDefGroupKeys = convertToKeyList(ee.getProperty("subentityDefGroupKeys"));
					Object subentityDefKeyProp = ee.getProperty("subentityDefKey");
					Key subentityDefKey = subentityDefKeyProp instanceof Key ? (Key)subentityDefKeyProp : (subentityDefKeyProp != null ? KeyFactory.stringToKey(subentityDefKeyProp.toString()) : null);
	
					String quantityCurve = (String)ee.getProperty("quantity");
					Long quantity = null;
					try {
						// Rounded half up, so a curve solving to 2.5 gives quantity 3. A null
						// result leaves setQuantity uncalled for this construct.
						Double dbl = service.getConstructService().solvePropertyToDouble(rnd, quantityCurve);
						if (dbl != null) {
							quantity = Math.round(dbl);
						}
					} catch (RandomDistributionFactory.ParseException e) {
						throw new RuntimeException("Parse exception on field " + destinationFieldName + ". '" + quantityCurve + "' is an invalid curve function.");
					}
					
					PropertyContainerCachedEntity subentityDef = service.getPool().get(subentityDefKey);
					// A missing definition only skips the direct construct; this entry's def
					// groups below are still used.
					if (subentityDef != null) {
						CachedEntity cachedEntity;
						if(preallocateIds){
							cachedEntity = new CachedEntity(subentityKind, db.getDB().getPreallocatedIdFor(subentityKind));
						} else {
							cachedEntity = new CachedEntity(subentityKind);
						}
						PropertyContainerCachedEntity construct = service.getCore().getQuery().wrap(cachedEntity);
						
						service.performGEFConstructFromDef(rnd, subentityKind, subentityDef, construct, createdEntities, parentEntity.getKey(), doNotSolveCurves);
						
						GEFConstruct gefConstruct = (GEFConstruct)construct;
						if (quantity != null) {
							gefConstruct.setQuantity(quantity);
						}
						createdEntities.add(construct);
						service.getPool().addEntityDirectly(construct);
						generatedList.add(construct.getEntityKey());
					}
	
					// This variation of the field allows you to specify a def group, which is potentially a list of defs.
					if (subentityDefGroupKeys != null && !subentityDefGroupKeys.isEmpty()) {
						Collection<PropertyContainerEntityBase> defGroups = (Collection) service.getPool().get(subentityDefGroupKeys);
						// The seed grows by the entry index each time a group is used, so entries
						// get different seeds. With seed S, groups at indexes 1 and 3 use S+1 and
						// then S+4.
						rndSeed += i;
						
						// Each def group may yield several constructs. They are added to the pool
						// and createdEntities here, and their keys are appended after any direct
						// construct from this entry.
						Collection<PropertyContainerCachedEntity> newConstructs = (Collection) service.performGEFConstructFromDefGroups(rndSeed, subentityKind, defGroups, createdEntities, parentEntity.getKey(), doNotSolveCurves);
						service.getPool().addEntityDirectly(newConstructs);
						createdEntities.addAll(newConstructs);
						newConstructs.stream().forEach(c -> generatedList.add(c.getEntityKey()));
					}
				}
			}
			
		}
		
		// place the new construct list into the destination field. For Construct _collections_ we only make
		// a list, we don't need to pick just one.
		System.out.println("[SPAWN-DEBUG]   generatedList.size()=" + generatedList.size() + ", generatedList=" + generatedList);
		// An empty result stores null and clears the field. A null or empty input list returned
		// early instead, leaving the field untouched.
		destinationEntity.setProperty(destinationFieldName, (generatedList.isEmpty() ? null : generatedList));
	}

	@Override
	public String getKindInUse(CachedEntity owningEntity) {
		// The "Kind in use" for constructs depends on whether the owning entity is a definition or not.
		// A definition entity holds the "SubEntity" kind; any other entity holds the "result" kind.
		SchemaEntity sEntity = db.getSchemaEntityByName(owningEntity.getKind());
		// The owning entity's kind must exist in the schema; otherwise sEntity is null and this
		// call throws NullPointerException.
		boolean isDefinition = sEntity.isDefinitionType();
		if (isDefinition) {
			return "SubEntity";
		} else {
			return getSubEntityKind();
		}
	}
	
}
