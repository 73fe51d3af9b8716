/*
 * Defines a field that holds a reference to one constructed entity and has two faces, chosen per
 * entity by the inherited isFieldTreatedAsSubEntity check. When that check holds, rendering,
 * setting and parsing go to an embedded-entity-collection helper. The constructor builds that
 * helper over the same field id and name, so the stored value is a list of embedded sub-entity
 * entries. Otherwise the entity-reference behaviour of the parent class applies. During
 * construction, constructSubEntities turns one embedded entry into a new entity, registers it in
 * the pool and the created list, and stores its key in the field. The default value supplies both
 * kinds, split on '|'.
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
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

/**
 * This type is like a normal EntityType field, except with a different rendering. Instead of being a text box to enter
 * an id of another entity, this individual will be an inline subsection for the new subentity type.
 * 
 * The convention for this field type's "defaultValue" is "ResultEntityType|DefinitionEntityType" (ex. "Monster|MonsterSpawn").
 */
public class FieldTypeConstruct extends FieldTypeEntity implements SubEntityCapable<GEFConstruct> {

	/**
	 * Helper that handles the field whenever it is treated as a sub-entity. It is built once in
	 * the constructor and shared by the render, set and parse overrides.
	 */
	FieldTypeEmbeddedEntityCollection definitionVariant = null;
	SchemaField definitionVariantField;
	
	public FieldTypeConstruct(DBSchema schema, SchemaField field) {
		super(schema, field);
		
		// The shadow field copies the real field's entity, id and name, so the helper reads and
		// writes the same stored property. It is declared as an embedded entity collection whose
		// default value is the "SubEntity" kind.
		definitionVariantField = new SchemaField(schema);
		definitionVariantField.setEntity(field.getEntity());
		definitionVariantField.setId(field.getId());
		definitionVariantField.setType(SchemaFieldType.EmbeddedEntityCollection.toString());
		definitionVariantField.setName(field.getName());
		definitionVariantField.setDefaultValue("SubEntity");

		definitionVariant = new FieldTypeEmbeddedEntityCollection(schema, definitionVariantField);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName) {
		// The same branch appears in the render, set and both parse overrides, so the two faces of
		// the field stay consistent. Here the check takes the owning entity, but in parseValue it
		// takes the schema entity.
		if (isFieldTreatedAsSubEntity(dataEntity.getOwningEntity())) {
			return definitionVariant.renderDataFieldUI(request, dataEntity, fullFieldName);
		} else {
			return super.renderDataFieldUI(request, dataEntity, fullFieldName);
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
	 * Index 1 of the '|' split, so "Monster|MonsterSpawn" gives "MonsterSpawn". A default with no
	 * '|' splits to a one-element array, so this index throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public String getSubEntityDefinitionKind() {
		return ((String) field.getDefaultValue()).split("\\|")[1];
	}

	/**
	 * The second part of the default is the definition kind, not a search filter.
	 */
	@Override
	public String getFilter() {
		return "";
	}

	@Override
	String schemaFieldUI_DefaultTextboxPlaceholder() {
		return "ResultEntityType|DefinitionEntityType";
	}

	/**
	 * True only when the second part of the default value names an entity known to the schema.
	 */
	@Override
	public boolean supportsConstructedSubEntities() {
		String kind = getSubEntityDefinitionKind();
		if (kind == null)
			return false;
		return db.getSchemaEntityByName(kind) != null;
	}

	/**
	 * Validates the candidate value passed in and returns false rather than throwing. "Monster|"
	 * splits to one part because trailing empty strings are dropped, and "A|B|C" splits to three,
	 * so both fail. Two parts pass only if both kinds exist and the second is a definition type.
	 */
	@Override
	public boolean isValidDefaultValue(String defaultValue) {
		if (defaultValue == null)
			return false;
		String[] parts = defaultValue.split("\\|");
		if (parts.length != 2)
			return false;

		SchemaEntity destSEntity = db.getSchemaEntityByName(parts[0]);
		SchemaEntity sourceSEntity = db.getSchemaEntityByName(parts[1]);
		if (destSEntity == null || sourceSEntity == null) {
			return false;
		}
		if (!sourceSEntity.isDefinitionType()) {
			return false;
		}
		return true;
	}

	/**
	 * Reads the stored Key from the parent construct and returns the pooled entity for it, or null
	 * when the field is unset. The cast assumes the property holds a Key, not the embedded list
	 * used on the sub-entity side.
	 */
	@Override
	public GEFConstruct getSubConstructs(GEFEntityPool pool, ObjectConstructionService ocService, GEFConstruct parentConstruct, String fieldName) {
		Key value = (Key) parentConstruct.getProperty(fieldName);
		if (value == null)
			return null;
		
		return (GEFConstruct) pool.get(value);
	}

	/**
	 * Returns a one-element list wrapping the stored key, or null rather than an empty list when
	 * the field is unset.
	 */
	@Override
	public List<GEFKey> getSubConstructKeys(GEFConstruct parentConstruct, String fieldName) {
		Key value = (Key) parentConstruct.getProperty(fieldName);
		if (value == null) return null;
		List<GEFKey> result = new ArrayList<>();
		result.add(GEFKey.newCachedEntityKey(value));
		return result;
	}
	
	/**
	 * Builds at most one construct from the embedded list. The first entry that passes
	 * isSubentityToCreate and whose definition is found ends the method.
	 */
	@Override
	public void constructSubEntities(GEFInventionService<?> service,
			Random rnd,
			PropertyContainerBase destinationEntity,
			String destinationFieldName,
			List<PropertyContainerCachedEntity> createdEntities,
			boolean doNotSolveCurves, boolean preallocateIds) {
		
		List<EmbeddedEntity> list = (List<EmbeddedEntity>) destinationEntity.getProperty(destinationFieldName);
		
		// if list is null or empty, quit early
		if ((list == null) || list.isEmpty())
			// Important to note the weird thing here, that we _DON'T_ store null into this field. We just don't touch it.
			return;
		
		// Only a cached entity has an owning entity whose property can receive the new key, so
		// embedded containers are refused once there is something to build.
		if ((!(destinationEntity instanceof PropertyContainerCachedEntity)))
			throw new RuntimeException("You cannot use an EntityList on an embedded entity.");

		PropertyContainerCachedEntity parentEntity = (PropertyContainerCachedEntity) destinationEntity;
		// Shuffling the list returned by getProperty puts the candidates in random order, so the
		// winning entry is not fixed by stored position.
		Collections.shuffle(list);
		for(int i = 0; i < list.size(); i++) {
			EmbeddedEntity ee = list.get(i);
			// An entry counts as a sub-entity if its key kind is "SubEntity" or it carries a
			// subentityDefKey property. All other entries are skipped.
			boolean isSubEntity = (ee.getKey() != null && "SubEntity".equals(ee.getKey().getKind())) || (ee.getProperty("subentityDefKey") != null);
			if (isSubEntity) {
				if (service.getConstructService().isSubentityToCreate(rnd, ee)) {
					
					String subentityKind = this.getKind();
					Object subentityDefKeyProp = ee.getProperty("subentityDefKey");
					// The definition key may be stored as a Key or as its string form, which
					// KeyFactory.stringToKey decodes. A missing property yields null.
					Key subentityDefKey = subentityDefKeyProp instanceof Key ? (Key)subentityDefKeyProp : (subentityDefKeyProp != null ? KeyFactory.stringToKey(subentityDefKeyProp.toString()) : null);
					
					String quantityCurve = (String)ee.getProperty("quantity");
					Long quantity = null;
					try {
						// The quantity curve is solved to a double and rounded half up, so 2.5
						// becomes 3 and 2.4 becomes 2. If no double comes back, quantity stays
						// null and setQuantity is not called.
						Double dbl = service.getConstructService().solvePropertyToDouble(rnd, quantityCurve);
						if (dbl != null) {
							quantity = Math.round(dbl);
						}
					} catch (RandomDistributionFactory.ParseException e) {
						throw new RuntimeException("Parse exception on field " + destinationFieldName + ". '" + quantityCurve + "' is an invalid curve function.");
					}
							
					// Loads the definition only when the pool lacks it, then reads it back. If the
					// definition still cannot be found, this entry is skipped and the loop moves
					// on.
					if (!service.getPool().contains(subentityDefKey)) {
						service.getPool().loadEntities(subentityDefKey);
					}
					PropertyContainerCachedEntity subentityDef = service.getPool().get(subentityDefKey);
					if (subentityDef != null) {
						CachedEntity cachedEntity;
						// With preallocateIds, the new entity gets an id reserved for its kind up
						// front; otherwise it is created without one.
						if(preallocateIds){
							cachedEntity = new CachedEntity(subentityKind, db.getDB().getPreallocatedIdFor(subentityKind));
						} else {
							cachedEntity = new CachedEntity(subentityKind);
						}
						PropertyContainerCachedEntity construct = service.getCore().getQuery().wrap(cachedEntity);
						// Fills the construct from the definition, passing the parent's key and
						// the shared createdEntities list. Quantity is applied afterwards, so a
						// solved curve value is set last.
						service.performGEFConstructFromDef(rnd, subentityKind, subentityDef, construct, createdEntities, parentEntity.getKey(), doNotSolveCurves);
						GEFConstruct gefConstruct = (GEFConstruct)construct;
						if (quantity != null) {
							gefConstruct.setQuantity(quantity);
						}
						// Registering the construct in both createdEntities and the pool lets
						// later lookups by its key, such as getSubConstructs, find it.
						createdEntities.add(construct);
						service.getPool().addEntityDirectly(construct);
						// place the new construct into the destination field
						((PropertyContainerCachedEntity)destinationEntity).getOwningEntity().setProperty(destinationFieldName, construct.getEntityKey());
						return;
					}
				}
			}
		}
		
		// After all the iterations, if there is no appropriate construct, then the destination field is cleared.
		((PropertyContainerCachedEntity)destinationEntity).getOwningEntity().setProperty(destinationFieldName, null);
	}

	/**
	 * Index 0 of the '|' split, so "Monster|MonsterSpawn" gives "Monster".
	 */
	@Override
	public String getSubEntityKind() {
		// Convention is result|definition
		return ((String) field.getDefaultValue()).split("\\|")[0];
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
