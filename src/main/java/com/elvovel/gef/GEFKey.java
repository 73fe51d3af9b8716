/*
 * Identifies a datastore entity, or an entity embedded inside one, by pairing the owning entity's
 * Key with an optional "@field[index]@field" path. Static factories parse string forms or build
 * keys directly, and when a path is present they resolve the embedded entity's kind by walking the
 * path through the schema or the loaded data. getEntity later walks the same path against the
 * owning entity to hand back a property container. Equality and hashing rest entirely on the
 * string form, so the cached kind plays no part in them.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.framework.FieldType;
import com.elvovel.gef.framework.SubEntityCapable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
 * An instance of this class holds either an entity's key or the path to an embedded
 * entity plus the key of the entity that owns it.
 */
public class GEFKey implements Serializable {

    private static final long serialVersionUID = 1097563644622781283L;
    
    public static final String KEY_REGEX = "[A-Za-z_]+\\(([0-9]+|\\\".*\\\")\\)(\\@[A-Za-z0-9_:]+(\\[\\d+\\])?)*";

    public static boolean isKey(String keyString) {
	return keyString.matches(KEY_REGEX);
    }
    

    public static GEFKey newFromString(DBSchema db, String keyString) {
	if(!keyString.matches(KEY_REGEX)) {
		try {
			Key originalKey = KeyFactory.stringToKey(keyString);
			return GEFKey.newCachedEntityKey(originalKey);
		} catch(IllegalArgumentException e) {
			throw new IllegalArgumentException("Key string is invalid: " + keyString);
		}
	}
	
	if(keyString.contains("@")) {
		String[] split = keyString.split("\\@");
		String owningKeyStr = split[0];
		Key owningKey = GEFUtils.convertStringToKey(owningKeyStr);
		
		String path = keyString.substring(owningKeyStr.length());
		
		return GEFKey.newEmbeddedEntityKey(db, owningKey, path);
	}
	else {
		return GEFKey.newCachedEntityKey(GEFUtils.convertStringToKey(keyString));
	}
    }

    /**
     * The path must start with "@" and must not end with it, so it always has at least one
     * segment. Each segment is resolved by walking the path from the owning entity up to it, and the
     * kind becomes whatever the last segment yields.
     */
    public static GEFKey newEmbeddedEntityKey(DBSchema db, CachedEntity owningEntity, String embeddedEntityPath) {
    if(!embeddedEntityPath.startsWith("@"))
        throw new IllegalArgumentException("Invalid embedded entity path given: " + embeddedEntityPath);
    if(embeddedEntityPath.endsWith("@"))
        throw new IllegalArgumentException("Invalid embedded entity path given: " + embeddedEntityPath);
    GEFKey me = new GEFKey(owningEntity.getKey(), embeddedEntityPath);
    // Splitting a path that starts with "@" yields an empty first element, so the loop starts at
    // index 1; "@a@b[1]" gives ["", "a", "b[1]"].
    String[] embeddedEntityPathElems = embeddedEntityPath.split("@");
    String kind = me.owningEntityKey.getKind();
    String pathSoFar = "";
    // Determine the kind for the embedded entity
    for(int i=1;i<embeddedEntityPathElems.length;i++) {
        String fieldName = embeddedEntityPathElems[i];
        if(fieldName.contains("["))
            fieldName = fieldName.split("\\[")[0]; // We're only interested on part before the brackets
        // Each prefix ("@a", then "@a@b[1]") is resolved by walking again from the owning entity,
        // and kind ends up as the kind found for the full path.
        pathSoFar += "@"+embeddedEntityPathElems[i];
        GEFKey gefKey = new GEFKey(owningEntity.getKey(), pathSoFar);
        PropertyContainerEmbeddedEntity pcee = gefKey.getEmbeddedEntityPropertyContainer(db, owningEntity);
        kind = pcee.getKind();
    }
    me.kind = kind;
    return me;
    }

    @Deprecated
    public static GEFKey newEmbeddedEntityKey(DBSchema db, Key owningEntityKey, String embeddedEntityPath) {
		if(!embeddedEntityPath.startsWith("@"))
			throw new IllegalArgumentException("Invalid embedded entity path given: " + embeddedEntityPath);
		if(embeddedEntityPath.endsWith("@"))
			throw new IllegalArgumentException("Invalid embedded entity path given: " + embeddedEntityPath);
	
		// Unlike the CachedEntity overload, this one derives kinds from the schema rather than
		// from the embedded data, loading the owning entity only to ask field types which
		// sub-entity kind is in use.
		GEFKey me = new GEFKey(owningEntityKey, embeddedEntityPath);
	
		String[] embeddedEntityPathElems = embeddedEntityPath.split("@");
	
		String kind = me.owningEntityKey.getKind();
		
		String lastFieldName = embeddedEntityPathElems[embeddedEntityPathElems.length-1];
		if(lastFieldName.endsWith("]"))
			lastFieldName = lastFieldName.substring(0, lastFieldName.lastIndexOf("["));
		
		PropertyContainerEntityBase entity = me.getEntity(db);
		
		// Determine the kind for the embedded entity
		for(int i=1;i<embeddedEntityPathElems.length;i++) {
			String fieldAndIndex = embeddedEntityPathElems[i];
			Integer index = null;
			String fieldName = fieldAndIndex;
			// A segment such as "parts[2]" is split into field name "parts" and index 2.
			if(fieldAndIndex.contains("[")) {
				String indexString = fieldAndIndex.split("\\[")[1].replace("]", "");
				index = Integer.valueOf(Integer.parseInt(indexString));
				fieldName = fieldAndIndex.split("\\[")[0];
			}
			
				// A name with ":" is "aspect:field", looked up on the named schema aspect instead
				// of on the schema entity of the current kind.
				if(fieldName.contains(":")) {
					String[] fnParts = fieldName.split(":");
					SchemaAspect aspect = db.getSchemaAspectByName(fnParts[0]);
					SchemaField sField = aspect.getFieldByName(fnParts[1]);
					FieldType ft = sField.getFieldType(db);
					// Fields whose type can hold sub-entities report the kind actually in use for
					// the owning entity; any other field's default value is taken as the kind
					// name.
					if(ft instanceof SubEntityCapable) {
						SubEntityCapable sec = (SubEntityCapable)ft;
						kind = sec.getKindInUse(entity.getOwningEntity());
					}
					else {
						kind = (String)sField.getDefaultValue();
					}
				}
				else {
					// The current kind, starting with the owning entity's kind, picks the schema
					// entity, so each segment is resolved against the kind found for the previous
					// one.
					SchemaEntityBase schemaEntity = db.getSchemaEntityByName(kind);
					SchemaField sField = schemaEntity.getFieldByName(fieldName);
					FieldType ft = sField.getFieldType(db);
					if(ft instanceof SubEntityCapable) {
						SubEntityCapable sec = (SubEntityCapable)ft;
						kind = sec.getKindInUse(entity.getOwningEntity());
					}
					else {
						kind = (String)sField.getDefaultValue();
					}
				}
		}
			
			me.kind = kind;
			
			return me;
		}

    public static GEFKey newCachedEntityKey(Key key) {
        // A null path marks a plain entity key, which isEmbeddedEntity, toString and getEntity all
        // test for.
        GEFKey me = new GEFKey(key, null);
        me.kind = key.getKind();
        return me;
    }

    public final Key owningEntityKey;

    /**
     * Kind of the referenced entity: the owning key's kind for plain keys, otherwise the kind
     * resolved from the last path segment.
     */
    public String kind;

    /*
     * embeddedEntityDataPath is the path down to the embedded entity being referenced
     * it has to be set during newEmbeddedEntityKey creation
     * it can be null for a simple key.
     */
    public final String embeddedEntityDataPath;

    protected GEFKey(Key owningEntityKey, String embeddedEntityDataPath) {
        super();
        this.owningEntityKey = owningEntityKey;
        this.embeddedEntityDataPath = embeddedEntityDataPath;
    }

    
    /**
     * Descends one segment at a time from the owning entity's properties into nested
     * EmbeddedEntity values, indexing into a List when the segment has "[n]". The kind follows
     * along, taken from the embedded entity's own key when it has one, else from the schema
     * field's default value on the previous kind, keeping the previous kind when neither is found.
     */
    private PropertyContainerEmbeddedEntity getEmbeddedEntityPropertyContainer(DBSchema db, CachedEntity owningEntity) {
		if(embeddedEntityDataPath == null)
			throw new IllegalStateException("This GEFKey is not for an embedded entity.");
		
		String[] fieldNamePath = embeddedEntityDataPath.split("@");
		
		EmbeddedEntity entity = null;
		
		String kind = owningEntity.getKind();
		
		for(int i=0;i<fieldNamePath.length;i++) {
			if(i==0)
				continue; // skip the first element of the array since it's empty anyway
			String fieldName = fieldNamePath[i];
			Integer fieldValueIndex = null;
	
			if(fieldName.contains("[")) {
				String[] parts = fieldName.split("\\[");
				fieldName = parts[0];
				// "parts[12]" yields index 12 by dropping the trailing "]" from "12]".
				fieldValueIndex = Integer.parseInt(parts[1].substring(0, parts[1].length()-1));
			}
			
			
			Object rawValue = null;
			if (entity == null){
				rawValue = owningEntity.getProperty(fieldName);
			}
			else{
				rawValue = entity.getProperty(fieldName);
			}
			// The walk stops at the first missing property, leaving entity at the last level
			// reached (null if the first segment is missing) while the container still records the
			// full path.
			if(rawValue == null) {
				// we want to allow lookups on values that return null
				break;
			}
			
			if(fieldValueIndex != null) {
				entity = (EmbeddedEntity)((List<?>)rawValue).get(fieldValueIndex.intValue());
			}
			else {
				entity = (EmbeddedEntity)rawValue;
			}
			
			if (entity.getKey() != null){
				kind = entity.getKey().getKind();
			}
			else {
				// since we have no key in the embedded entity, we'll go look in the schema for an fieldname field to determine the kind
				SchemaEntityBase schemaEntity = db.getSchemaEntityByName(kind);
				if(schemaEntity != null) {
						SchemaField schemaField = schemaEntity.getFieldByName(fieldName);
						
						if(schemaField != null) {
							Object defaultValue = schemaField.getDefaultValue();
							if(defaultValue != null) {
								kind = (String)defaultValue;
							}
						}
				}
			}
		}
	
		PropertyContainerEmbeddedEntity pcee = new PropertyContainerEmbeddedEntity(owningEntity, entity, kind, embeddedEntityDataPath);
		
		return pcee;
    }

    public Key getOwningEntityKey() {
        return owningEntityKey;
    }

    public String getKind() {
        return kind;
    }

    /**
     * Returns null when the owning entity is not found.
     */
    public PropertyContainerEntityBase getEntity(DBSchema db) {
        // The owning entity is fetched by key first in both branches; embedded keys then resolve
        // their path against it.
        CachedEntity entity = db.getDataEntityBy(this.owningEntityKey);
        
        if (embeddedEntityDataPath != null){
            if(entity == null)
                return null;
            return getEmbeddedEntityPropertyContainer(db, entity);
        }
        else {
        	if(entity == null)
        		return null;
            return new PropertyContainerCachedEntity(entity);
        }

    }

    /**
     * Lets a caller who already holds the owning entity skip the fetch; passing an entity with a
     * different key is rejected.
     */
    public PropertyContainerEntityBase getEntity(DBSchema db, CachedEntity owningEntity) {
    	if(!GEFUtils.equals(owningEntity.getKey(), owningEntityKey))
    		throw new IllegalArgumentException("The given owningEntity is not for this GEFKey.");
    	
        if (embeddedEntityDataPath != null){
            return getEmbeddedEntityPropertyContainer(db, owningEntity);
        }
        else {
            return new PropertyContainerCachedEntity(owningEntity);
        }

    }

    public String toString() {
        // The path is appended directly, so an embedded key prints as the owning key followed by
        // "@..." segments.
        if(this.embeddedEntityDataPath == null)
            return owningEntityKey.toString();
        return owningEntityKey.toString() + this.embeddedEntityDataPath;
    }
    
    public int hashCode() {
    	// Hashing the string form keeps hashCode consistent with equals, which compares the same
    	// string.
    	return toString().hashCode();
    }
    
    public boolean equals(Object obj) {
    	if(obj instanceof GEFKey) {
    		return toString().equals(obj.toString());
    	}
    	return false;
    }

    public boolean isEmbeddedEntity() {
        return embeddedEntityDataPath != null;
    }

	public static List<GEFKey> wrapList(Collection<Key> listToWrap) {
		// A null collection gives null rather than an empty list; every element is wrapped as a
		// plain, non-embedded key.
		if(listToWrap == null)
			return null;
		
		List<GEFKey> result = new ArrayList<GEFKey>();
		
		for(Key key:listToWrap) {
			result.add(GEFKey.newCachedEntityKey(key));
		}
		
		return result;
	}


	public String getFieldDefaultValue(DBSchema schema) {
		if(!isEmbeddedEntity())
			return null;
		int embeddedEntityHierarchyLevels = 0;
		
		// Only distinguishes one "@" from several: differing first and last positions mean at
		// least two levels, which is rejected.
		if(embeddedEntityDataPath.indexOf("@") > -1) {
			if(embeddedEntityDataPath.indexOf("@") != (embeddedEntityDataPath.lastIndexOf("@")))
				embeddedEntityHierarchyLevels = 2;
			else
				embeddedEntityHierarchyLevels = 1;
		}
		
		if(embeddedEntityHierarchyLevels > 1)
			throw new IllegalArgumentException("You cannot call this method on GEFKeys that use deep embedded entities (more than 1 level from the owning entity).");
		
		if(embeddedEntityHierarchyLevels < 1)
			return null;
		
		// For "@parts[3]", from is 1 and to stops at "[", giving field name "parts"; without an
		// index the name runs to the end.
		int from = embeddedEntityDataPath.lastIndexOf("@")+1;
		int to = embeddedEntityDataPath.length();
		if(embeddedEntityDataPath.endsWith("]")) {
			to = embeddedEntityDataPath.lastIndexOf("[");
		}
		
		String kind = getOwningEntityKey().getKind();
		String fieldName = embeddedEntityDataPath.substring(from, to);
		
		// The field is looked up on the owning entity's kind, which is why only single-level paths
		// are accepted.
		SchemaField sField = schema.getSchemaField(kind, fieldName);
		
		return (String)sField.getDefaultValue();
	}


}
