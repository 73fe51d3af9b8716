/*
 * Keeps each constructed result inline as an EmbeddedEntity in the owner's field, instead of
 * storing it separately and referencing it by key. Kind parsing, validation and delegate routing
 * are inherited unchanged. Only the delegate's field type and the construction step are replaced.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerBase;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.PropertyContainerEmbeddedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaField;
import com.elvovel.gef.SchemaFieldType;
import com.elvovel.gef.invention.GEFInventionService;
import com.elvovel.gef.services.ObjectConstructionService;
import com.elvovel.generators.shared.random.RandomDistributionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FieldTypeEmbeddedDefToEmbeddedConstructCollection extends FieldTypeEmbeddedDefToConstructCollection {
	
	/**
	 * super has already built a delegate carrying the parent's field type; it is rebuilt here so
	 * the delegate's shadow field carries this class's type.
	 */
	public FieldTypeEmbeddedDefToEmbeddedConstructCollection(DBSchema schema, SchemaField field) {
		super(schema, field);
		
		definitionVariantField = new SchemaField(schema);
		definitionVariantField.setEntity(field.getEntity());
		definitionVariantField.setId(field.getId());
		definitionVariantField.setType(SchemaFieldType.EmbeddedDefToEmbeddedConstructCollection.toString());
		definitionVariantField.setName(field.getName());
		definitionVariantField.setDefaultValue("SubEmbeddedEntity"+this.getSubEntityDefinitionKind());
		
		definitionVariant = new FieldTypeEmbeddedEntityCollection(schema, definitionVariantField);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void constructSubEntities(GEFInventionService<?> service, Random rnd, PropertyContainerBase destinationEntity, String destinationFieldName,
			List<PropertyContainerCachedEntity> createdEntities, boolean doNotSolveCurves, boolean preallocateIds) {
		List<EmbeddedEntity> list = (List<EmbeddedEntity>) destinationEntity.getProperty(destinationFieldName);
		if (list == null || list.isEmpty())
			return;

		if (list != null && !list.isEmpty() && !(destinationEntity instanceof PropertyContainerCachedEntity))
			throw new RuntimeException("You cannot use an EntityList on an embedded entity.");

		// Holds the constructed embedded entities themselves, which become the field's new value.
		List<EmbeddedEntity> generatedList = new ArrayList<>();

		String metaEntityKind = "SubEmbeddedEntity"+this.getSubEntityDefinitionKind();
		for(long i=0;i<list.size();i++) {
			EmbeddedEntity ee = list.get((int) i);
			
			if (ee.getKey() == null || !metaEntityKind.equals(ee.getKey().getKind())) continue;
			if (!service.getConstructService().isSubentityToCreate(rnd, ee)) continue;
			
			String subentityKind = this.getSubEntityKind();
			EmbeddedEntity subentityDef = (EmbeddedEntity) ee.getProperty("subentityDef");
			String quantityCurve = (String) ee.getProperty("quantity");

			// The quantity curve is solved (and validated) but not applied to embedded constructs
			Long quantity = null;
			try {
				Double dbl = service.getConstructService().solvePropertyToDouble(rnd, quantityCurve);
				if (dbl != null)
					quantity = Math.round(dbl);
			} catch (RandomDistributionFactory.ParseException e) {
				throw new RuntimeException("Parse exception on field "+destinationFieldName+". '"+quantityCurve+"' is an invalid curve function.");
			}

			if (subentityDef == null) continue;

			// Unlike the stored-entity variant, the definition is wrapped under its own key kind,
			// so subentityDef must carry a key or this line throws.
			PropertyContainerEntityBase pcSubentityDef = new PropertyContainerEmbeddedEntity(((PropertyContainerEntityBase)destinationEntity).getOwningEntity(), subentityDef, subentityDef.getKey().getKind(), "@"+destinationFieldName);
			
			EmbeddedEntity constructEE = new EmbeddedEntity();
			// The id comes from a fresh Random rather than rnd, so reusing a seed does not
			// reproduce these keys.
			constructEE.setKey(KeyFactory.createKey(subentityKind, new Random().nextLong()));
			
			// The construct shares the owner's entity and the "@" address, so construction writes
			// into constructEE, which is what gets collected.
			PropertyContainerEntityBase construct = new PropertyContainerEmbeddedEntity(((PropertyContainerEntityBase)destinationEntity).getOwningEntity(), constructEE, subentityKind, "@"+destinationFieldName);
			// The cast to PropertyContainerCachedEntity holds because of the earlier instanceof
			// check. This method adds the construct neither to createdEntities nor to the pool; it
			// exists only inside the owner's field.
			service.performGEFConstructFromDef(rnd, subentityKind, pcSubentityDef, construct, createdEntities, ((PropertyContainerCachedEntity)destinationEntity).getKey(), doNotSolveCurves);

			generatedList.add(constructEE);
	    }
		
		// An empty result stores null instead of an empty list, replacing all the definition
		// entries.
		if (generatedList.isEmpty())
			generatedList = null;

		destinationEntity.setProperty(destinationFieldName, generatedList);
	}

	
}
