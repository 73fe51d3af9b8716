/*
 * Handles a collection field whose schema default value names two kinds,
 * "ResultKind|DefinitionKind", and turns definition entries into separately stored constructed
 * entities. When isFieldTreatedAsSubEntity holds for the owner, rendering, setting and parsing go
 * to a delegate embedded collection whose kind is "SubEmbeddedEntity"+DefinitionKind. Otherwise
 * they use the inherited collection behaviour. During construction, constructSubEntities reads
 * those meta entries and has the invention service build one CachedEntity of the result kind for
 * each selected entry. It registers each new entity in createdEntities and the pool, then
 * overwrites the field with their keys. getKindInUse tells which of the two kinds a given owner
 * holds.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.PropertyContainerBase;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.PropertyContainerEmbeddedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;
import com.elvovel.gef.SchemaFieldType;
import com.elvovel.gef.db.GEFConstruct;
import com.elvovel.gef.db.GEFEntityPool;
import com.elvovel.gef.db.defaultimpl.ConstructEmbeddedEntity;
import com.elvovel.gef.invention.GEFInventionService;
import com.elvovel.gef.services.ObjectConstructionService;
import com.elvovel.generators.shared.random.RandomDistributionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeEmbeddedDefToConstructCollection extends FieldTypeEmbeddedEntityCollection implements SubEntityCapable<List<GEFConstruct>> {
	
	/**
	 * Delegate used whenever the owner is treated as a sub-entity; it sees the field as a plain
	 * embedded collection of the meta kind instead of the pipe-separated pair.
	 */
	FieldTypeEmbeddedEntityCollection definitionVariant = null;
	SchemaField definitionVariantField;
	
	/**
	 * The field's default value must already hold "Result|Definition", because building the
	 * delegate calls getSubEntityDefinitionKind, which indexes the second part; a value without a
	 * pipe throws here. The shadow field copies entity, id and name so the delegate addresses the
	 * same stored property; with "Item|ItemDef" its default becomes "SubEmbeddedEntityItemDef".
	 */
	public FieldTypeEmbeddedDefToConstructCollection(DBSchema schema, SchemaField field) {
		super(schema, field);
		
		definitionVariantField = new SchemaField(schema);
		definitionVariantField.setEntity(field.getEntity());
		definitionVariantField.setId(field.getId());
		definitionVariantField.setType(SchemaFieldType.EmbeddedDefToConstructCollection.toString());
		definitionVariantField.setName(field.getName());
		definitionVariantField.setDefaultValue("SubEmbeddedEntity"+this.getSubEntityDefinitionKind());
		
		definitionVariant = new FieldTypeEmbeddedEntityCollection(schema, definitionVariantField);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fullFieldName)
			throws InvalidFieldValueException {
		if (isFieldTreatedAsSubEntity(entity.getOwningEntity()))
			return definitionVariant.renderDataFieldUI(request, entity, fullFieldName);
		
		return super.renderDataFieldUI(request, entity, fullFieldName);
	}

	@Override
	public void setValueOnEntity(PropertyContainerEntityBase entity, String fieldName, Object value) {
		if (isFieldTreatedAsSubEntity(entity.getOwningEntity()))
			definitionVariant.setValueOnEntity(entity, fieldName, value);
		else
			super.setValueOnEntity(entity, fieldName, value);
	}

	@Override
	public Object parseValue(SchemaEntity sEntity, String[] value) throws InvalidFieldValueException {
		if (isFieldTreatedAsSubEntity(sEntity))
			return definitionVariant.parseValue(sEntity, value);
		return super.parseValue(sEntity, value);
	}

	@Override
	public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
		if (isFieldTreatedAsSubEntity(sEntity))
			return definitionVariant.parseValue(sEntity, value);
		return super.parseValue(sEntity, value);
	}

	/**
	 * True only when the definition kind names an entity in the schema.
	 */
	@Override
	public boolean supportsConstructedSubEntities() {
		String kind = getSubEntityDefinitionKind();
		if (kind == null) return false;
		return db.getSchemaEntityByName(kind) != null;
	}

	@Override
	public boolean isValidDefaultValue(String defaultValue) {
		// Null is rejected by returning false, but a malformed value throws instead. Example:
		// "Item|ItemDef" passes only if both kinds exist in the schema and ItemDef is a definition
		// type; "Item" alone splits into one part and throws.
		if (defaultValue == null) return false;
		String[] parts = defaultValue.split("[|]");
		if (parts.length != 2)
			throw new RuntimeException("Need to specify both parts. Was "+parts.length+" needs to be 2: "+parts);
		SchemaEntity destSEntity = db.getSchemaEntityByName(parts[0]);
		SchemaEntity sourceSEntity = db.getSchemaEntityByName(parts[1]);
		if (destSEntity == null || sourceSEntity == null)
			throw new RuntimeException("One or more parts were null.");
		if (!sourceSEntity.isDefinitionType())
			throw new RuntimeException(sourceSEntity.getName() + " is not a definition type");
		return true;
	}
	
	@Override
	String schemaFieldUI_DefaultTextboxPlaceholder() {
		return "ResultEntityType|DefinitionEntityType";
	}
	
	@Override
	String schemaFieldUI_DefaultTextboxHint() {
		return "This cannot be blank. The first entity type should be the entity type that will result from construction of the "
				+ "definition entity type. The second entity type is the type used for the definition.";
	}

	/**
	 * Part before the pipe, so "Item|ItemDef" yields "Item"; the default value must be a non-null
	 * String.
	 */
	@Override
	public String getSubEntityKind() {
		return ((String)field.getDefaultValue()).split("\\|")[0];
	}

	/**
	 * Part after the pipe, so "Item|ItemDef" yields "ItemDef"; a value with no pipe throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public String getSubEntityDefinitionKind() {
		return ((String)field.getDefaultValue()).split("\\|")[1];
	}

	@Override
	public List<GEFKey> getSubConstructKeys(GEFConstruct parentConstruct, String fieldName) {
		return null;
	}

	@Override
	public List<GEFConstruct> getSubConstructs(GEFEntityPool pool, ObjectConstructionService ocService, GEFConstruct parentConstruct, String fieldName) {
		@SuppressWarnings("unchecked")
		List<EmbeddedEntity> value = (List<EmbeddedEntity>) parentConstruct.getProperty(fieldName);
		// Null when the parent has no value for the field; otherwise the parent must be a
		// PropertyContainerCachedEntity, and its embedded list is wrapped by
		// ConstructEmbeddedEntity.wrapList and recast through a raw List.
		if (value == null) return null;
		List<PropertyContainerEmbeddedEntity> list = ConstructEmbeddedEntity.wrapList(db, (PropertyContainerCachedEntity) parentConstruct, fieldName);
		return (List<GEFConstruct>) (List) list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void constructSubEntities(GEFInventionService<?> service, Random rnd, PropertyContainerBase destinationEntity, String destinationFieldName,
			List<PropertyContainerCachedEntity> createdEntities, boolean doNotSolveCurves, boolean preallocateIds) {
		List<EmbeddedEntity> list = (List<EmbeddedEntity>) destinationEntity.getProperty(destinationFieldName);
		// Nothing to construct, so the field is left as it is rather than cleared.
		if (list == null || list.isEmpty())
			return;

		// The results are stored on the owner by key, so the owner must be a top-level cached
		// entity.
		if (list != null && !list.isEmpty() && !(destinationEntity instanceof PropertyContainerCachedEntity))
			throw new RuntimeException("You cannot use an EntityList on an embedded entity.");

		List<Key> generatedList = new ArrayList<>();

		// Only entries whose key kind equals this meta kind are definition entries; entries of
		// other kinds, or with no key, are skipped.
		String metaEntityKind = "SubEmbeddedEntity"+this.getSubEntityDefinitionKind();
		
		for(long i=0;i<list.size();i++) {
			EmbeddedEntity ee = list.get((int) i);
			
			if (ee.getKey() == null || !metaEntityKind.equals(ee.getKey().getKind())) continue;
			// The construct service decides for each entry, using rnd, whether it produces an
			// entity.
			if (!service.getConstructService().isSubentityToCreate(rnd, ee)) continue;
			
			String subentityKind = this.getSubEntityKind();
			EmbeddedEntity subentityDef = (EmbeddedEntity) ee.getProperty("subentityDef");
			String quantityCurve = (String) ee.getProperty("quantity");

			// The curve is solved before the subentityDef check, so an invalid curve throws even
			// for an entry with no definition. A solved 2.5 rounds to 3; a null result leaves
			// quantity unset.
			Long quantity = null;
			try {
				Double dbl = service.getConstructService().solvePropertyToDouble(rnd, quantityCurve);
				if (dbl != null)
					quantity = Math.round(dbl);
			} catch (RandomDistributionFactory.ParseException e) {
				throw new RuntimeException("Parse exception on field "+destinationFieldName+". '"+quantityCurve+"' is an invalid curve function.");
			}
			
			if (subentityDef == null) continue;
			
			// Wraps the definition as an embedded container of the result kind, owned by the
			// owner's entity and addressed as "@" plus the field name.
			PropertyContainerEntityBase pcSubentityDef = new PropertyContainerEmbeddedEntity(((PropertyContainerCachedEntity)destinationEntity).getOwningEntity(), subentityDef, subentityKind, "@"+destinationFieldName);
			
			CachedEntity cachedEntity;
			// With preallocateIds the new entity gets its id from the database layer up front;
			// otherwise it is created without an id.
			if (preallocateIds)
				cachedEntity = new CachedEntity(subentityKind, db.getDB().getPreallocatedIdFor(subentityKind));
			else 
				cachedEntity = new CachedEntity(subentityKind);
			
			PropertyContainerCachedEntity construct = service.getCore().getQuery().wrap(cachedEntity);
			// Fills the new entity from the definition, passing createdEntities and the owner's
			// key through to the service.
			service.performGEFConstructFromDef(rnd, subentityKind, pcSubentityDef, construct, createdEntities, ((PropertyContainerCachedEntity)destinationEntity).getKey(), doNotSolveCurves);

			GEFConstruct gefConstruct = (GEFConstruct) construct;
			
			if (quantity != null)
				gefConstruct.setQuantity(quantity);
			// Registered both in createdEntities and directly in the pool; its key is collected
			// for the field.
			createdEntities.add(construct);
			service.getPool().addEntityDirectly(construct);
			generatedList.add(construct.getEntityKey());
		}
		
		// The definition entries are replaced wholesale: by the collected keys, or by null when no
		// entry produced anything.
		if (generatedList.isEmpty())
			generatedList = null;
		
		destinationEntity.setProperty(destinationFieldName, generatedList);
	}

	@Override
	public String getKindInUse(CachedEntity owningEntity) {
		SchemaEntity sEntity = db.getSchemaEntityByName(owningEntity.getKind());
		boolean isDefinition = sEntity.isDefinitionType();
		
		if (isDefinition)
			return "SubEmbeddedEntity"+this.getSubEntityDefinitionKind();
		
		return this.getSubEntityKind();
	}

}
