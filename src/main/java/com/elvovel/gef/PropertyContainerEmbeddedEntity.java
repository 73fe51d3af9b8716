/*
 * Wraps an App Engine EmbeddedEntity stored inside a field of a top-level CachedEntity,
 * remembering that owner, the embedded kind and an "@"-separated field path from which its GEFKey
 * is built. Reads unwrap Text values to String, and setProperty wraps Strings in Text when the
 * schema types the field as Text. A placeholder form carries only a name and no entity. The owner
 * is transient, so after deserialization initialize must be called before getOwningEntity or
 * getOwningEntityKey; wrapList and unwrapList convert a list field between raw embedded entities
 * and containers.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.Text;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.CachedSchema;
import com.elvovel.cacheddatastore.SchemaInitializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PropertyContainerEmbeddedEntity extends PropertyContainerEntityBase implements Serializable {

	private static final long serialVersionUID = -5430251921801007193L;

	/**
	 * Lost on serialization and restored through initialize.
	 */
	transient CachedEntity owningEntity;
	
	final protected EmbeddedEntity entity;
	final String embeddedEntityKind;
	final String embeddedFieldNamePath;
	final String placeholderName;

	final GEFKey key;
	
	public static String parseEmbeddedFieldNamePathFromKeyString(String keyString) {
		if(keyString == null) return null;
		if(keyString.equals("")) return null;
		
		String owningKey = keyString.split("@")[0];
		
		return keyString.substring(owningKey.length());
	}

	/**
	 * Placeholder form: key, entity, kind and path all stay null, so getKind and getKey throw and
	 * methods that use the entity cannot be called; isPlaceholder reports this state.
	 */
	public PropertyContainerEmbeddedEntity(String placeholderName) {
		this.placeholderName = placeholderName;

		this.key = null;
		this.entity = null;
		
		this.embeddedEntityKind = null;
		this.embeddedFieldNamePath = null;
	}
	public boolean isPlaceholder() {
		return placeholderName != null;
	}
	
	public PropertyContainerEmbeddedEntity(CachedEntity owningEntity, EmbeddedEntity entity) {
		this(owningEntity, entity, null, null);
	}

	public PropertyContainerEmbeddedEntity(CachedEntity owningEntity, EmbeddedEntity entity, String embeddedEntityKind) {
		this(owningEntity, entity, embeddedEntityKind, null);
	}
	
	public PropertyContainerEmbeddedEntity(CachedEntity owningEntity, EmbeddedEntity entity, String embeddedEntityKind, String embeddedFieldNamePath) {
		if(owningEntity == null) throw new IllegalArgumentException("owningEntity cannot be null.");
		this.owningEntity = owningEntity;
		this.entity = entity;
		this.embeddedEntityKind = embeddedEntityKind;
		this.embeddedFieldNamePath = embeddedFieldNamePath;
		this.placeholderName = null;
		if(embeddedFieldNamePath == null) {
			this.key = null;
		} else {
			if(embeddedFieldNamePath.startsWith("@") == false) throw new IllegalArgumentException("Invalid embedded field name path: " + this.embeddedFieldNamePath);
			this.key = new GEFKey(owningEntity.getKey(), embeddedFieldNamePath);
		}
	}

	public void initialize(CachedEntity owningEntity) {
		// Refuses to replace an owner that is already set, but passing null is always accepted and
		// clears the owner.
		if(owningEntity != null && this.owningEntity != null) throw new IllegalStateException("Already initialized.");
		this.owningEntity = owningEntity;
	}
	
	@Override
	public Object getProperty(String fieldName) {
		// Text values are unwrapped so callers see a String for long text fields.
		final Object obj = entity.getProperty(fieldName);
		if(obj instanceof Text)
			return ((Text)obj).getValue();
		else
			return obj;
	}

	@Override
	public void setProperty(String fieldName, Object value) {
	    // Conversion is skipped when no schema is available; when one exists, getKind is called,
	    // so a container built without an embedded kind throws here.
	    CachedSchema schema = SchemaInitializer.getSchema();
	    if(schema != null){
	        String fieldType = schema.getFieldTypeName(this.getKind(), fieldName);
	        if("Text".equals(fieldType)){
	            if(value instanceof String)
	                value = new Text((String)value);	            
	        }
	    }
		entity.setProperty(fieldName, value);
	}

	@Override
	public boolean containsKey(String fieldName) {
		return entity.getProperties().containsKey(fieldName);
	}

	@Override
	public boolean isNull() {
		return entity == null;
	}

	@Override
	public String getKind() {
		if(embeddedEntityKind == null)
			throw new IllegalStateException("This embedded entity container was not initialized fully (no embedded entity kind was given) and so this call cannot be utilized.");
		return embeddedEntityKind;
	}

	@Override
	public CachedEntity getOwningEntity() {
		if(owningEntity == null)
			throw new IllegalStateException("This property container was not initialized after being loaded from the database.");
		return owningEntity;
	}

	@Override
	public GEFKey getKey() {
		if(key == null)
			throw new IllegalStateException("This embedded entity container was not initialized fully (no field name path was given) and so the GEFKey cannot be utilized.");
		return key;
	}
	
    @Override
    public Key getOwningEntityKey() {
        if(owningEntity == null)
            throw new IllegalStateException("This property container was not initialized after being loaded from the database.");
        return owningEntity.getKey();
    }

    public GEFKey getParentGEFKey(DBSchema db) {
    	// Cuts the last path segment plus one more character (its "@") off the end of the key's
    	// string form, e.g. if the key prints as "User(1)@items[0]@stats", removing "stats" and
    	// "@" leaves "User(1)@items[0]", which is parsed back through the schema.
    	final String[] parts = embeddedFieldNamePath.split("@");
		final String lastFieldName = parts[parts.length-1];
		final String fullKey = getKey().toString();
		final String parentKeyString = fullKey.substring(0, fullKey.length()-lastFieldName.length()-1);
		return GEFKey.newFromString(db, parentKeyString);
    }
    
    public String getEntityDataFieldName() {
		// Takes the last path segment and strips a trailing "[n]" index, e.g. "@items[3]" gives
		// "items"; deleteEntities uses this name as the field to clear on the parent.
		final String[] parts = embeddedFieldNamePath.split("@");

		String lastFieldName = parts[parts.length-1];
		
		// Strip the index if required
		if(lastFieldName.endsWith("]"))
			lastFieldName = lastFieldName.substring(0, lastFieldName.lastIndexOf("["));
		
		return lastFieldName;
    }
    
	@Override
	public void setUnindexedPropertyManually(String fieldName, Object value) {
		// Unlike setProperty, these write straight to the EmbeddedEntity with no schema lookup or
		// Text wrapping.
		entity.setUnindexedProperty(fieldName, value);
	}
	
	@Override
	public void setPropertyManually(String fieldName, Object value) {
		entity.setProperty(fieldName, value);
	}
	
	@Override
	public Object getUnwrappedEntity() {
		return entity;
	}
	
	public String getPlaceholderName() {
		return this.placeholderName;
	}

	@Override
	public Map<String, Object> getProperties() {
		return entity.getProperties();
	}
	
	/**
	 * The named field on the parent must hold a List of EmbeddedEntity; each element becomes a
	 * container that shares the parent's owning entity.
	 */
	public static List<PropertyContainerEmbeddedEntity> wrapList(DBSchema schema, PropertyContainerCachedEntity parentEntity, String fieldName) {
		List<PropertyContainerEmbeddedEntity> result = new ArrayList<PropertyContainerEmbeddedEntity>();
		@SuppressWarnings("unchecked")
		List<EmbeddedEntity> list = (List<EmbeddedEntity>) parentEntity.getProperty(fieldName);
		for(int i=0;i<list.size();i++) {
			EmbeddedEntity ee = list.get(i);
			
			// The list field's schema default value names the kind given to each element.
			String eeKind = (String) schema.getSchemaField(parentEntity.getKind(), fieldName).getDefaultValue();
			
			// The path is "@" + field + "[i]", e.g. the third element of "items" gets "@items[2]";
			// because the parent is a top-level container, the path starts at its own field.
			PropertyContainerEmbeddedEntity pcEntity = new PropertyContainerEmbeddedEntity(parentEntity.getOwningEntity(), ee, eeKind, "@" + fieldName + "[" + i + "]");
			result.add(pcEntity);
		}
		return result;
	}
	
	/**
	 * Returns the raw entities in list order; null in gives null out, and placeholders contribute
	 * null entries.
	 */
	public static List<EmbeddedEntity> unwrapList(List<PropertyContainerEmbeddedEntity> list) {
		if(list == null) return null;
		List<EmbeddedEntity> newList = new ArrayList<EmbeddedEntity>();
		for(PropertyContainerEmbeddedEntity pcee : list) {
			newList.add(pcee.entity);
		}
		return newList;
	}
	
	@Override
	public void removeProperty(String fieldName) {
		entity.removeProperty(fieldName);
	}
	
	public EmbeddedEntity getWrappedEmbeddedEntity() {
	    return this.entity;
	}
}
