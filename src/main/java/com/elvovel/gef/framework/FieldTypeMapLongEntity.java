/*
 * Handles a field whose value is a map from long numbers to datastore keys, stored as an embedded
 * entity whose property names are the decimal numbers and whose values are keys. Text input is
 * parsed one pair at a time through the two parseValue hooks of the map base class. The key part
 * is checked as a long, and the value part is resolved to a key of the kind named by the field's
 * default value, falling back to a lookup by label. The static helpers convert between the
 * embedded form and a Map of Long to Key, and FieldTypeMapLongConstruct calls them directly.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.QueryHelper;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.GEFUtils;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;
import com.elvovel.gef.SchemaFieldType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldTypeMapLongEntity extends FieldTypeMapBase<Key>{

	public FieldTypeMapLongEntity(DBSchema db, SchemaField field){
		super(db,field);
    }

	@Override
	public String renderDblClickJs(PropertyContainerEntityBase entity){
    	StringBuilder sb = new StringBuilder();
    	// The double-click script opens the entity whose key text is the input's value.
    	sb.append("var value = $(event.target).val(); openEntity(value);");
    	return sb.toString();
    }

    @Override
    protected String parseValue_KeyPart(String key) throws InvalidFieldValueException{
    	// Skips the first two characters and takes the text up to the first }}, so "{{7}}abc"
    	// yields "7". The part is returned as a string and only checked to parse as a long;
    	// "{{x}}abc" throws InvalidFieldValueException.
    	int i = key.indexOf("}}");
    	if (i==-1) throw new IllegalArgumentException("Malformed key value pair: "+key);

    	String strKey = key.substring(2, i);

    	try{
        	Long.parseLong(strKey);
    	}catch(Exception ex){
    		throw new InvalidFieldValueException(field);
    	}

    	return strKey;
    }

    @Override
    protected Key parseValue_ValuePart(String key) throws InvalidFieldValueException{
    	int i = key.indexOf("}}");
    	if (i==-1) throw new IllegalArgumentException("Malformed key value pair: "+key);

    	// Everything after the first }} is the value text. It is parsed as a key first; if that
    	// throws IllegalArgumentException and a kind is set, it is treated as a label, and the
    	// first entity of that kind whose label field equals it is used.
    	String s = key.substring(i+2);
    	String expectedKind = getKind();
    	Key k;

    	try{
	    	GEFKey fxK = GEFKey.newFromString(db, s);
	    	// The kind is checked only when one is configured, and the result is the owning entity
	    	// key of the parsed key.
	    	if (expectedKind != null && !GEFUtils.equals(expectedKind, fxK.getKind())) throw new InvalidFieldValueException(field, "The key '"+s+"' is not the correct entity type. It should be a '"+expectedKind+"' key.");
	        k = fxK.getOwningEntityKey();
    	}catch(IllegalArgumentException ex1){
    		if (expectedKind==null)throw new InvalidFieldValueException(field, "The key '"+s+"' is not a valid entity key.");

        	//try to find the entity by name
        	QueryHelper query = new QueryHelper(db.getDB());
        	SchemaEntity e = db.getSchemaEntityByName(expectedKind);
    		SchemaField fieldName = e.getFieldByName(e.getLabelField());
    		// The label lookup needs a String label field and asks for at most one match.
    		if (fieldName.getType()!=SchemaFieldType.String){
    			throw new InvalidFieldValueException(field, "The key '"+s+"' is not a valid entity key and the entity type this field is set to use does not use a string field for a label.");
    		}

    		List<Key> list = query.getFilteredList_Keys(expectedKind, 1, e.getLabelField(), s);
    		if (list==null || list.isEmpty()){
    			throw new InvalidFieldValueException(field, "The key '"+s+"' is not a valid entity key and no "+expectedKind+" entity goes by that name either.");
    		}
    		k = list.get(0);
    	}

    	return k;
    }

    protected String getKind(){
    	String expectedKind = null;
    	// An empty default value counts as no kind, so getKind returns null and parsing skips the
    	// kind check.
    	if (this.field.getDefaultValue()!=null){
    		expectedKind = (String)this.field.getDefaultValue();
    		if (expectedKind.length()<1){
    			expectedKind = null;
    		}
    	}
    	return expectedKind;
    }

    @Override
    public boolean isValidDefaultValue(String value){
    	// A blank default means any kind is accepted; otherwise the name must be a known schema
    	// entity.
    	if (value==null || value.equals("")) return true;

    	//check to see if the entity in question exists at all
		SchemaEntity se = db.getSchemaEntityByName(value);
		if (se==null) return false;
		return true;
    }

    @Override
    String schemaFieldUI_DefaultTextboxPlaceholder() {
    	return "Entity type";
    }

    @Override
    String schemaFieldUI_DefaultTextboxHint() {
    	return "Entity type";
    }

	public static Map<Long, Key> getValueFromEntity(CachedEntity e, String fieldName){
    	if (e==null) throw new IllegalArgumentException("Entity cannot be null.");

    	EmbeddedEntity v = (EmbeddedEntity)e.getProperty(fieldName);
    	if (v == null) return null;
    	
    	Map<String, Object> m = v.getProperties();
    	Map<Long, Key> result = new HashMap<Long, Key>();
    	String key;
    	Object ee;
    	Key k;
    	
    	// Property names must be decimal strings: "12" becomes 12L, and anything else makes
    	// Long.parseLong throw NumberFormatException. Values may be Keys, key strings or null.
    	for (String ish : m.keySet()){
    		ee = m.get(ish);
    		// Handle Key or String values
    		if (ee instanceof Key) {
    			k = (Key)ee;
    		} else if (ee instanceof String) {
    			k = KeyFactory.stringToKey((String) ee);
    		} else if (ee == null) {
    			k = null;
    		} else {
    			throw new IllegalArgumentException("Unexpected value type in MapLongEntity field: " + ee.getClass().getName());
    		}

    		key = ish;
    		result.put(Long.parseLong(key), k);
    	}

    	return result;
    }
	/**
	 * Same conversion as getValueFromEntity, but for any property container instead of a
	 * CachedEntity.
	 */
	public static Map<Long, Key> getValueFromEntity_MapLongEntity(PropertyContainerEntityBase e, String fieldName) {
		if (e == null) throw new IllegalArgumentException("Entity cannot be null.");

		EmbeddedEntity v = (EmbeddedEntity) e.getProperty(fieldName);
		if (v == null) return null;

		Map<String, Object> m = v.getProperties();
		Map<Long, Key> result = new HashMap<Long, Key>();
		String key;
		Object ee;
		Key k;

		for (String ish : m.keySet()) {
			ee = m.get(ish);
			// Handle Key or String values
			if (ee instanceof Key) {
				k = (Key) ee;
			} else if (ee instanceof String) {
				k = KeyFactory.stringToKey((String) ee);
			} else if (ee == null) {
				k = null;
			} else {
				throw new IllegalArgumentException("Unexpected value type in MapLongEntity field: " + ee.getClass().getName());
			}

			key = ish;
			result.put(Long.parseLong(key), k);
		}

		return result;
	}

    public static void setValueOnEntity(CachedEntity e, String fieldName, Map<Long, Key> value){
    	if (e==null) throw new IllegalArgumentException("Entity cannot be null.");

    	// Null clears the property. Otherwise each long becomes its decimal string, e.g. 3L is
    	// stored under "3", which is the reverse of the readers above.
    	if (value==null){
    		e.setProperty(fieldName, null);
    	}else{
    		Map<String, Key> m = new HashMap<String, Key>();

    		for (Long l : value.keySet()){
        		m.put(l.toString(), value.get(l));
    		}

    		EmbeddedEntity v = new EmbeddedEntity();
    		GEFUtils.addAllMapToEmbeddedEntity(v, m);

    		e.setProperty(fieldName, v);
    	}
    }
}
