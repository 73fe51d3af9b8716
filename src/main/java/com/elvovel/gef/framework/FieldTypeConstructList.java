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
import com.elvovel.gef.db.GEFConstruct;
import com.elvovel.gef.db.GEFEntityPool;
import com.elvovel.gef.invention.GEFInventionService;
import com.elvovel.gef.services.ObjectConstructionService;

import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

/**
 * Field type for a list of constructs. Where the field is treated as a sub-entity, rendering and
 * parsing go to an embedded-entity collection built for the same field. Otherwise the field
 * behaves as a plain entity list.
 */
public class FieldTypeConstructList extends FieldTypeEntityList implements SubEntityCapable<List<GEFConstruct>>
{
	FieldTypeEmbeddedEntityCollection definitionVariant = null;
	
	public FieldTypeConstructList(DBSchema schema, SchemaField field)
	{
		super(schema,field);
		this.definitionVariant = new FieldTypeEmbeddedEntityCollection(schema,field);
	}
	
	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity,String fullFieldName)
	{
		if (isFieldTreatedAsSubEntity(dataEntity.getOwningEntity()))
		{
			return definitionVariant.renderDataFieldUI(request, dataEntity, fullFieldName);
		}
		else //Standard EntityList implementation
		{
			return super.renderDataFieldUI(request, dataEntity, fullFieldName);
		}
	}
	
	@Override
	public Object parseValue(SchemaEntity se, String value)	throws InvalidFieldValueException
	{
		if (isFieldTreatedAsSubEntity(se))
		{
			return definitionVariant.parseValue(se, value);
		}
		else //Standard EntityList implementation
		{
			return super.parseValue(se, value);
		}
	}

	/**
	 * The array form is accepted only in sub-entity mode. For a plain entity list it throws a
	 * RuntimeException.
	 */
	@Override
	public Object parseValue(SchemaEntity sEntity, String value[]) throws InvalidFieldValueException
	{
		if (!isFieldTreatedAsSubEntity(sEntity))
		{
			throw new RuntimeException("This shouldn't happen.");
		}
		else
		{
			return definitionVariant.parseValue(sEntity, value);
		}
	}
	
	@Override
	public boolean supportsConstructedSubEntities()
	{
		// Constructed sub-entities are supported only when the field has a default value, because
		// the definition kind is read from it.
		return (getSubEntityDefinitionKind() != null);
	}
	
	@Override
	public void constructSubEntities(GEFInventionService<?> service,
			Random rnd,
			PropertyContainerBase destinationEntity,
			String destinationFieldName, 
			List<PropertyContainerCachedEntity> createdEntities,
			boolean doNotSolveCurves,
			boolean preallocateIds
	)
	{
		//The field holds an embedded list of subentity defs; each def that should be created is turned into a separate entity
		
		List<EmbeddedEntity> list = (List<EmbeddedEntity>)destinationEntity.getProperty(destinationFieldName);
		
		// Definitions can only be expanded from a cached entity, since each created entity is
		// linked to the parent's key. A null or empty list skips both branches and leaves the
		// field untouched.
		if (list!=null && !list.isEmpty() && !(destinationEntity instanceof PropertyContainerCachedEntity))
		{
			throw new RuntimeException("You cannot use an EntityList on an embedded entity.");
		}
		else if (list != null && !list.isEmpty())
		{
			// After the loop the field is removed from the parent, so a second call finds nothing
			// to expand.
			PropertyContainerCachedEntity parentEntity = (PropertyContainerCachedEntity)destinationEntity;
			
			for(int i=0;i<list.size();i++)
			{
				EmbeddedEntity ee = list.get(i);
				
				//First we need to make sure it's a subentity
				boolean isSubEntity = false;
				// An entry counts as a definition if its key kind is "SubEntity" or if it carries
				// a subentityDefKey property.
				if ((ee.getKey()!=null && "SubEntity".equals(ee.getKey().getKind())) || ee.getProperty("subentityDefKey")!=null)
					isSubEntity = true;
				
				if (isSubEntity && service.getConstructService().isSubentityToCreate(rnd, ee)) //It is indeed a subentity def, and it's results say it should be created.
				{
					// The kind named first in the field's default value, the kind of the entities this list holds
					String subentityKind = this.getSubEntityDefinitionKind();
					
					//The def key may be stored either as a Key or as its string form
					Object subentityDefKeyProp = ee.getProperty("subentityDefKey");
					Key subentityDefKey = (subentityDefKeyProp instanceof Key) ? (Key)subentityDefKeyProp : (subentityDefKeyProp != null ? KeyFactory.stringToKey(subentityDefKeyProp.toString()) : null);

					//Look up the subentity def in the pool
					PropertyContainerCachedEntity subentityDef = service.getPool().get(subentityDefKey);

					// A definition whose key is missing, or is not in the pool, is skipped without
					// error.
					if (subentityDef != null)
					{
						//Now we proceed to create the new entity of the subentity kind
						CachedEntity cachedEntity;
						// With a preallocated id the new entity's key is known before it is saved.
						if(preallocateIds) {
							cachedEntity = new CachedEntity(subentityKind, db.getDB().getPreallocatedIdFor(subentityKind));
						} else {
							cachedEntity = new CachedEntity(subentityKind);
						}
						PropertyContainerCachedEntity construct = new PropertyContainerCachedEntity(cachedEntity);
						
						//Then each and every field from the def should be stored into the construct
						service.performGEFConstructFromDef(rnd, subentityKind, subentityDef, construct, createdEntities, parentEntity.getKey(), doNotSolveCurves);
	
						//Apply specific logic to the parent's field to make it a reference to the parent
						SchemaField sField = db.getSchemaField(parentEntity.getKind(), destinationFieldName);
						// The default value must have the form "<definition kind>|<reference
						// field>". For example, "ItemDef|owner" sets the construct's owner
						// property to the parent's key. A value without a pipe aborts the whole
						// expansion.
						String defaultValue = (String)sField.getDefaultValue();
						if (defaultValue!=null && defaultValue.contains("|"))
						{
							String strs[] = defaultValue.split("\\|");
							String parentReferenceFieldName = strs[1];
							construct.setProperty(parentReferenceFieldName, parentEntity.getEntityKey());
						}
						else
						{
							throw new RuntimeException("Invalid default field set on the "+parentEntity.getKind()+" "+destinationFieldName+" field: "+defaultValue);
						}
	
						//...and add it to the list of created entities
						createdEntities.add(construct);
					}
				}
			}
			
			//...and after we've replicated the created entities, we clear the subentity def.			
			destinationEntity.removeProperty(destinationFieldName);
		}
	}

	@Override
	public String getSubEntityDefinitionKind()
	{
		if (field.getDefaultValue()==null)
			return null;
		// Only the text before the first pipe is used. A value with no pipe is returned whole.
		String strs[] = ((String)field.getDefaultValue()).split("\\|");
		String entityToDefineReferenceToName = strs[0];
		return entityToDefineReferenceToName;
	}

	@Override
	public String getSubEntityKind()
	{
		return null; //Not supported here
	}	

	@Override
	public List<GEFConstruct> getSubConstructs(
			GEFEntityPool pool,
			ObjectConstructionService ocService,
			GEFConstruct parentConstruct, 
			String fieldName
	) {
		return null; //Not supported here
	}
	
	@Override
	public List<GEFKey> getSubConstructKeys(
			GEFConstruct parentConstruct, 
			String fieldName
	) {
		return null; //Not supported here
	}
	
	@Override
	public String getKindInUse(CachedEntity owningEntity) {
		
		// "SubEntity" for definition-type owners matches the key kind checked in
		// constructSubEntities.
		SchemaEntity sEntity = db.getSchemaEntityByName(owningEntity.getKind());
		boolean isDefinition = sEntity.isDefinitionType();
		if (isDefinition)
		{
			//Storing the EntityConstructDefinitions that are contained within the SubEntity dynamic/embedded CachedEntity object
			return "SubEntity";
		}
		else
		{
			//Storing the SubEntities that will be used when solving the EntityConstructDefinitionSet curves
			return getSubEntityKind();
		}
	}
}
