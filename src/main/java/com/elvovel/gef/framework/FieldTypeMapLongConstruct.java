/*
 * Handles a schema field whose value maps long numbers to entity keys, with two behaviours chosen
 * per owning entity. When the inherited isFieldTreatedAsSubEntity check holds for that entity,
 * rendering, setting and parsing go to an embedded entity collection field built in the
 * constructor. Otherwise they go to the inherited map-of-keys handling. The field's default value
 * holds two entity type names joined by a pipe, the result type first and the definition type
 * second, and getKind and getSubEntityDefinitionKind each read one half. constructSubEntities
 * turns the embedded definition list stored on a construct into newly built entities and writes
 * their keys back as the map. It first queues every referenced definition in the pool and loads
 * them in one batch before any building starts.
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
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

/**
 * The type argument of SubEntityCapable is the map returned by getSubConstructs, from each map key
 * to the construct the pool holds for it.
 */
public class FieldTypeMapLongConstruct extends FieldTypeMapLongEntity implements SubEntityCapable<Map<Object,GEFConstruct>>{

	/**
	 * Delegate used when the owning entity treats this field as a sub entity; it is built once per
	 * instance from definitionVariantField.
	 */
	FieldTypeEmbeddedEntityCollection definitionVariant = null;
    SchemaField definitionVariantField;

	public FieldTypeMapLongConstruct(DBSchema db, SchemaField field){
    	super(db, field);
    	// The copy keeps the entity, id and name of the original field but switches its type to
    	// EmbeddedEntityCollection and its default value to SubEntity, so the delegate reads and
    	// writes the same field name in the embedded list format.
    	definitionVariantField = new SchemaField(db);
    	definitionVariantField.setEntity(field.getEntity());
    	definitionVariantField.setId(field.getId());
    	definitionVariantField.setType(SchemaFieldType.EmbeddedEntityCollection.toString());
    	definitionVariantField.setName(field.getName());
    	definitionVariantField.setDefaultValue("SubEntity");

    	definitionVariant = new FieldTypeEmbeddedEntityCollection(db,definitionVariantField);
	}

    @Override
    public String renderDataFieldUI(HttpServletRequest req, PropertyContainerEntityBase dataEntity, String fullFieldName) throws InvalidFieldValueException{
    	// Each override below makes the same per-entity choice, so one field reads and writes two
    	// storage formats depending on the schema entity it belongs to.
    	if (isFieldTreatedAsSubEntity(dataEntity.getOwningEntity())){
    		return definitionVariant.renderDataFieldUI(req, dataEntity, fullFieldName);
    	}else{
    		return super.renderDataFieldUI(req,dataEntity,fullFieldName);
    	}
    }

    @Override
    public void setValueOnEntity(PropertyContainerEntityBase dataEntity, String fieldName, Object value){
    	if (isFieldTreatedAsSubEntity(dataEntity.getOwningEntity())){
    		definitionVariant.setValueOnEntity(dataEntity, fieldName, value);
    	}else{
    		super.setValueOnEntity(dataEntity, fieldName, value);
    	}
    }

    @Override
    public Object parseValue(SchemaEntity entity, String[] values) throws InvalidFieldValueException{
    	if (isFieldTreatedAsSubEntity(entity)){
    		return definitionVariant.parseValue(entity, values);
    	}else{
    		return super.parseValue(entity, values);
    	}
    }

    @Override
    public Object parseValue(SchemaEntity entity, String value) throws InvalidFieldValueException{
    	if (isFieldTreatedAsSubEntity(entity)){
    		return definitionVariant.parseValue(entity, value);
    	}else{
    		return super.parseValue(entity, value);
    	}
    }

    @Override
    public boolean supportsConstructedSubEntities(){
    	// True only when the second pipe-separated part of the default value names an entity type
    	// known to the schema.
    	String subEntityKind = getSubEntityDefinitionKind();
    	if(subEntityKind==null){
    		return false;
    	}else{
    		return (this.db.getSchemaEntityByName(subEntityKind)!=null);
    	}
    }

	@Override
	public boolean isValidDefaultValue(String value){
		if (value==null){
			return false;
		}
		// Example: "Item|ItemDef" splits into two parts and passes the length check, while "Item",
		// "Item|" (the trailing empty part is dropped) and "A|B|C" fail it. Both names must then
		// resolve in the schema, and the second must be a definition type.
		String[] parts = value.split("\\|");
		if (parts.length!=2){
			return false;
		}
		SchemaEntity destSEntity = db.getSchemaEntityByName(parts[0]);
		SchemaEntity sourceSEntity = db.getSchemaEntityByName(parts[1]);
		if (destSEntity==null || sourceSEntity==null){
			return false;
		}
		return sourceSEntity.isDefinitionType();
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
    protected String getKind(){
    	// Takes the part before the first pipe; for "Item|ItemDef" this is Item, which the
    	// inherited value parsing uses as the expected key kind.
    	return ((String)this.field.getDefaultValue()).split("\\|")[0];
    }

    // here begin the implementation of the methods required by the Sub Entity Capable interface

	@Override
	public String getSubEntityDefinitionKind() {
		// Second pipe-separated part, e.g. ItemDef for "Item|ItemDef"; a default value with no
		// pipe makes the index access throw.
		return ((String)this.field.getDefaultValue()).split("\\|")[1];
	}

	@Override
	public List<GEFKey> getSubConstructKeys(GEFConstruct construct, String fieldName) {
    	// Reads the stored map format rather than the embedded list, so it only finds keys once
    	// constructSubEntities has written them, and returns null when the property is absent.
    	Map<Long,Key> subconstructs = FieldTypeMapLongEntity.getValueFromEntity_MapLongEntity(construct.getPropertyContainer(), fieldName);
    	if (subconstructs==null)return null;
    	return GEFKey.wrapList(subconstructs.values());
	}

	@Override
	public Map<Object,GEFConstruct> getSubConstructs(GEFEntityPool pool, ObjectConstructionService cs, GEFConstruct construct, String fieldName) {
		// Reuses the map that was just read and replaces each key with the entity the pool returns
		// for it. Putting under an existing key does not change the key set, so a HashMap allows
		// this while iterating.
		Map subconstructs = FieldTypeMapLongEntity.getValueFromEntity_MapLongEntity(construct.getPropertyContainer(), fieldName);
		if (subconstructs==null)return null;
		for (Object k : subconstructs.keySet()){
			subconstructs.put(k, pool.get((Key)subconstructs.get(k)));
		}
		return subconstructs;
	}


	@SuppressWarnings({"unchecked", "null"})
	@Override
    public void constructSubEntities(GEFInventionService<?> ics, Random rnd, PropertyContainerBase entity, String fieldname,
    		List<PropertyContainerCachedEntity> newConstructs, boolean emptyConstructs, boolean preallocateIds){
		
		System.out.println("[SPAWN-DEBUG] FieldTypeMapLongConstruct.constructSubEntities: START for field=" + fieldname);
		
		// One draw taken on entry, so the seed passed to definition group construction depends
		// only on the Random state at entry and not on how many draws the loop makes later.
		long rndSeed = rnd.nextLong();

        Object rawProp = entity.getProperty(fieldname);
        System.out.println("[SPAWN-DEBUG]   rawProp=" + rawProp + " (class=" + (rawProp!=null?rawProp.getClass().getName():"null") + ")");
        
        // Unchecked cast: a property that is not a List throws ClassCastException here, and each
        // element is cast to EmbeddedEntity when it is taken from the list.
        List<EmbeddedEntity> list = (List<EmbeddedEntity>)rawProp;

        // A non-empty list is accepted only on a PropertyContainerCachedEntity, since the code
        // below casts to it and uses its key as the parent key for every new construct.
        if (entity instanceof PropertyContainerCachedEntity == false && (list!=null && list.isEmpty()==false)){
        	throw new RuntimeException("You cannot use an EntityList on an embedded entity.");
        }
        
        // With nothing to construct the method returns here, and the field keeps whatever value it
        // had.
        if (list==null || list.isEmpty()==true){
        	System.out.println("[SPAWN-DEBUG]   list is null or empty, RETURNING EARLY");
        	return;
        }
        
        System.out.println("[SPAWN-DEBUG]   list.size()=" + list.size());
        
        // A later entry with the same map key overwrites the earlier one, so only the last
        // construct written for a given mapKey is kept.
        Map<Long,Key> generatedList = new LinkedHashMap<Long,Key>();
    	PropertyContainerCachedEntity construct;
    	PropertyContainerCachedEntity consEntity = (PropertyContainerCachedEntity)entity;
        EmbeddedEntity ee;

        long itemIndex = 0;
        //index used as map key for items that don't specify their own map key
        long currentItemIndex = 0;
    	String subentityKind;
        boolean isSubEntity;
        List<Key> subentityDefGroupKeys;
        Key subentityDefKey;
        GEFConstruct gefConstruct;

        
    	// First pass: queue the definition key and definition group keys of every sub entity item,
    	// so that the single loadEntities call below fetches them all before the second pass reads
    	// them from the pool.
    	for (long i = 0;i<list.size();i++){

        	ee = list.get((int)i);

        	//check to see whether or not we're dealing with a sub entity
        	isSubEntity = (ee.getKey()!=null && "SubEntity".equals(ee.getKey().getKind()))||(ee.getProperty("subentityDefKey")!=null);

        	// An item counts as a sub entity when its key has kind SubEntity or it carries a
        	// subentityDefKey property. Other items are skipped in both passes and add nothing to
        	// the map.
        	if (isSubEntity){

	            subentityDefGroupKeys = convertToKeyList(ee.getProperty("subentityDefGroupKeys"));
	            Object subentityDefKeyProp = ee.getProperty("subentityDefKey");
	            subentityDefKey = null;
	            // The definition key may be stored as a Key or as its string form, which
	            // KeyFactory.stringToKey decodes; when the property is absent subentityDefKey
	            // stays null.
	            if (subentityDefKeyProp instanceof Key) {
	                subentityDefKey = (Key) subentityDefKeyProp;
	            } else if (subentityDefKeyProp != null) {
	                subentityDefKey = KeyFactory.stringToKey(subentityDefKeyProp.toString());
	            }
        		ics.getPool().addToQueue(subentityDefKey);
        		ics.getPool().addToQueue(subentityDefGroupKeys);

        	}
    	}


    	ics.getPool().loadEntities();


    	for(itemIndex=0;itemIndex<list.size(); itemIndex++){

        	ee = list.get((int)itemIndex);

        	System.out.println("[SPAWN-DEBUG]   Processing list item " + itemIndex + ": " + ee);
        	System.out.println("[SPAWN-DEBUG]     ee.getKey()=" + ee.getKey());
        	System.out.println("[SPAWN-DEBUG]     ee.getProperty('subentityDefKey')=" + ee.getProperty("subentityDefKey"));
        	
        	//check to see whether or not we're dealing with a sub entity
        	isSubEntity = (ee.getKey()!=null && "SubEntity".equals(ee.getKey().getKind()))||(ee.getProperty("subentityDefKey")!=null);
        	System.out.println("[SPAWN-DEBUG]     isSubEntity=" + isSubEntity);
        	
        	if (isSubEntity){

        		// The construct service decides per item, using rnd, whether this item is built at
        		// all. A skipped item consumes no map index, so later items without a mapKey move
        		// down.
        		boolean doCreateSubEntity = ics.getConstructService().isSubentityToCreate(rnd, ee);
        		System.out.println("[SPAWN-DEBUG]     isSubentityToCreate=" + doCreateSubEntity);
        		if (doCreateSubEntity){

		            subentityDefGroupKeys = convertToKeyList(ee.getProperty("subentityDefGroupKeys"));
		            //get a reference to the field kind, since everything is based off of this
		            subentityKind = getSubEntityKind();
		            //check to see if we're using a map key or not
		            String longMapKey = (String)ee.getProperty("mapKey");
                    // mapKey is stored as a string, so "7" becomes 7L and a non-numeric string
                    // throws NumberFormatException. Without it, entries take consecutive indexes
                    // from currentItemIndex, starting at 0.
                    Long mapKey = (longMapKey!=null?Long.parseLong(longMapKey):null);
		            subentityDefKey = null;
		            Object subentityDefKeyProp = ee.getProperty("subentityDefKey");
		            if (subentityDefKeyProp instanceof Key) {
		                subentityDefKey = (Key) subentityDefKeyProp;
		            } else if (subentityDefKeyProp != null) {
		                subentityDefKey = KeyFactory.stringToKey(subentityDefKeyProp.toString());
		            }
		            String quantityCurve = (String)ee.getProperty("quantity");
		            Long quantity = null;

		            try{
                        // The quantity property is a curve expression solved with rnd and rounded
                        // to the nearest whole number, e.g. 2.5 gives 3. A null result leaves
                        // quantity null, so setQuantity is not called.
                        Double value=ObjectConstructionService.solvePropertyToDouble(rnd, quantityCurve);
                        if(value!=null)
                        {
                            quantity=Math.round(value);
                        }
		            }catch(RandomDistributionFactory.ParseException pe){
                        throw new RuntimeException("Parse exception on field " + fieldname + ". '" + quantityCurve + "' is an invalid curve function.");
                    }

		            // Read from the pool loaded above. A missing definition skips the single
		            // construct, but the definition groups below still run for this item.
		            PropertyContainerCachedEntity definition = ics.getPool().get(subentityDefKey);
		            System.out.println("[SPAWN-DEBUG]     subentityDefKey=" + subentityDefKey + ", subentityDef=" + (definition!=null?definition.getEntityKey():"NULL"));

		                	if(definition!=null){
		                			CachedEntity cachedEntity;
		                			// With preallocateIds the new entity takes an id reserved by
		                			// the database for this kind; otherwise it is created without
		                			// an id.
		                			if(preallocateIds)
                                    {
                                        cachedEntity = new CachedEntity(subentityKind, db.getDB().getPreallocatedIdFor(subentityKind));
                                    }
                                    else
                                    {
                                        cachedEntity = new CachedEntity(subentityKind);
                                    }
		                	   construct = ics.getCore().getQuery().wrap(cachedEntity);
		                       // Fills the construct from the definition, passing along the shared
		                       // newConstructs list and the parent entity's key.
		                       ics.performGEFConstructFromDef(rnd,subentityKind, definition, construct,newConstructs,consEntity.getKey(),emptyConstructs);
                            gefConstruct = (GEFConstruct)construct;
                            if (quantity!=null) gefConstruct.setQuantity(quantity);
			                newConstructs.add(construct);
			                // Added both to newConstructs for the caller and to the pool, so later
			                // lookups in this run find it without loading.
			                ics.getPool().addEntityDirectly(construct);
			                //if we have map key then set the values in it
			                if (mapKey!=null){
			                    generatedList.put(mapKey, construct.getEntityKey());
			                }else{
			                    generatedList.put(currentItemIndex, construct.getEntityKey());
			                    currentItemIndex++;
			                }
		                	}

		                // Every construct produced from one item's definition groups gets an
		                // entry. With a mapKey each overwrites the previous one, so only the last
		                // remains under that key; without one, each takes the next index.
		                if (subentityDefGroupKeys!=null && subentityDefGroupKeys.isEmpty()==false){
			                Collection<PropertyContainerEntityBase> defGroups = (Collection<PropertyContainerEntityBase>)(Collection)ics.getPool().get(subentityDefGroupKeys);

			                //shift the rndSeed by the index of the item so we always get the same result.
                            rndSeed+=itemIndex;
			                // rndSeed accumulates across items: with a starting seed S, group
			                // items at indexes 1 and 3 get S+1 and then S+4, because each addition
			                // builds on the previous value.
			                Collection<PropertyContainerCachedEntity> dgconstructs= (Collection<PropertyContainerCachedEntity>)(Collection)ics.performGEFConstructFromDefGroups(rndSeed, subentityKind, defGroups, newConstructs, consEntity.getKey(), emptyConstructs);
			                ics.getPool().addEntityDirectly(dgconstructs);
			                 newConstructs.addAll(dgconstructs);

			                for (PropertyContainerCachedEntity c : dgconstructs){
			                    //if we have map key then set the values in it
			                    if (mapKey!=null){
			                        generatedList.put(mapKey, c.getEntityKey());
			                    }else{
			                        generatedList.put(currentItemIndex, c.getEntityKey());
			                        currentItemIndex++;
			                    }
			                }
		                }
                }
            }
	    }

        System.out.println("[SPAWN-DEBUG]   generatedList.size()=" + generatedList.size() + ", generatedList=" + generatedList);
        // An empty result is stored as null, so the field is cleared rather than holding an empty
        // map.
        if(generatedList==null || generatedList.isEmpty()==true){
            generatedList=null;
        }
        System.out.println("[SPAWN-DEBUG]   Setting " + fieldname + " to " + generatedList);
        // Writes the map of keys under the same field name on the owning CachedEntity, using the
        // long-to-key storage format of FieldTypeMapLongEntity.
        FieldTypeMapLongEntity.setValueOnEntity(((PropertyContainerCachedEntity)entity).getOwningEntity(),fieldname,generatedList);
    }

	@Override
	public String getSubEntityKind() {
    	return getKind();
	}

	/**
	 * Converts a key list property, holding Keys or key strings, to a list of Keys.
	 */
	@SuppressWarnings("unchecked")
	private static List<Key> convertToKeyList(Object listObj) {
		if (listObj == null) return null;
		List<?> list = (List<?>) listObj;
		// An empty list is returned as it is, with nothing to convert.
		if (list.isEmpty()) return (List<Key>) listObj;
		
		// Check if the first element is already a Key
		Object first = list.get(0);
		// Only the first element is inspected, so a list that starts with a Key is returned
		// unchanged without checking the rest.
		if (first instanceof Key) return (List<Key>) listObj;
		
		// Convert String to Key
		List<Key> result = new ArrayList<>();
		// Otherwise every element is converted into a new list: Keys are kept, strings are
		// decoded, nulls keep their place, and any other type throws.
		for (Object item : list) {
			if (item instanceof Key) {
				result.add((Key) item);
			} else if (item instanceof String) {
				result.add(KeyFactory.stringToKey((String) item));
			} else if (item == null) {
				result.add(null);
			} else {
				throw new IllegalArgumentException("Unexpected type in key list: " + item.getClass().getName());
			}
		}
		return result;
	}

	@Override
	public String getKindInUse(CachedEntity entity){
		// Definition-type entities use the SubEntity kind; other entities use the result kind from
		// the default value, e.g. Item for "Item|ItemDef".
		SchemaEntity e = db.getSchemaEntityByName(entity.getKind());
    	boolean isDefinition = e.isDefinitionType();
    	if (isDefinition){
    		return "SubEntity";
    	}else{
    		return getSubEntityKind();
    	}
	}
}
