/*
 * Map field type whose keys name datastore entities and whose values are doubles. Keys are checked
 * against the entity kind held in the field's default value. When a key string does not parse as
 * an entity key and a kind is set, it is accepted if some entity of that kind has it as its string
 * label. The static valueOf and setValue read and write the map on a cached entity as an
 * EmbeddedEntity.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Query;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.QueryHelper;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.GEFUtils;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;
import com.elvovel.gef.SchemaFieldType;

import java.util.Map;

public class FieldTypeMapEntityDouble extends FieldTypeMapBase<Double> {

	public FieldTypeMapEntityDouble(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	protected String parseValue_KeyPart(String keyValuePair) throws InvalidFieldValueException {
		int i = keyValuePair.indexOf("}}");
		if (i == -1)
			throw new IllegalArgumentException("Malformed key value pair: " + keyValuePair);
		// This assumes the entry starts with "{{"; for "{{abc}}2.5" it yields "abc". The text is
		// returned unchanged whether it was accepted as a key or as a label.
		String s = keyValuePair.substring(2, i);
		String expectedKind = null;
		if (field.getDefaultValue() != null)
			expectedKind = (String) field.getDefaultValue();
		// An empty default value means any kind is allowed, the same as no default.
		if (expectedKind != null && expectedKind.length() < 1)
			expectedKind = null;
		try {
			GEFKey key = GEFKey.newFromString(db, s);
			if (expectedKind != null && !GEFUtils.equals(expectedKind, key.getKind()))
				throw new InvalidFieldValueException(field, "The key '" + s + "' is not the correct entity type. It should " +
						"be a '" + expectedKind + "' key.");
		}
		catch (IllegalArgumentException e) {
			// If the kind is specified, allow the label value to be specified instead.
			if (expectedKind == null)
				throw new InvalidFieldValueException(field, "The key '" + s + "' is not a valid entity key.");

			// The label fallback needs a kind to search, and it only compares against a String
			// label field.
			QueryHelper query = new QueryHelper(db.getDB());
			SchemaEntity sEntity = db.getSchemaEntityByName(expectedKind);
			SchemaField sField = sEntity.getFieldByName(sEntity.getLabelField());
			if (sField.getType() != SchemaFieldType.String)
				throw new InvalidFieldValueException(field, "The key '" + s + "' is not a valid entity key and the entity " +
						"type this field is set to use does not use a string field for a label.");

			// If no entity of the expected kind has this label value, the entry is rejected.
			if (query.getFilteredList_Count(expectedKind, sEntity.getLabelField(), Query.FilterOperator.EQUAL, s) == 0)
				throw new InvalidFieldValueException(field, "The key '" + s + "' is not a valid entity key and no " +
						expectedKind + " entity goes by that name either.");
		}
		return s;
	}

	@Override
	protected Double parseValue_ValuePart(String keyValuePair) throws InvalidFieldValueException {
		int i = keyValuePair.indexOf("}}");
		if (i == -1)
			throw new IllegalArgumentException("Malformed key value pair: " + keyValuePair);
		// For "{{abc}}2.5" the value part is "2.5", which parses to 2.5. For "{{abc}}" it is
		// empty, so null is stored as that key's value.
		String s = keyValuePair.substring(i + 2);
		if (s == null || s.length() == 0)
			return null;
		try {
			return Double.parseDouble(s);
		}
		catch (Exception e) {
			throw new InvalidFieldValueException(field, "The value '" + s + "' is not a valid number.");
		}
	}

	@Override
	public boolean isValidDefaultValue(String defaultValue) {
		// A null or empty default means no kind restriction. Any other value must name an entity
		// in the schema.
		boolean valid = true;
		if (defaultValue != null && !defaultValue.equals(""))
			return db.getSchemaEntityByName(defaultValue) != null;
		return valid;
	}

	@Override
	String schemaFieldUI_DefaultTextboxPlaceholder() {
		return "Entity type";
	}

	@Override
	String schemaFieldUI_DefaultTextboxHint() {
		return "Entity type";
	}

	// ///////////////////////////////////////////////
	// Static access methods

	public static Map<String, Double> valueOf(CachedEntity entity, String fieldName) {
		if (entity == null)
			throw new IllegalArgumentException("Entity cannot be null.");
		EmbeddedEntity rawValue = (EmbeddedEntity) entity.getProperty(fieldName);
		if (rawValue == null) {
			return null;
		}
		// The embedded entity's property map is returned with an unchecked cast, so its values are
		// whatever was stored under each key.
		return (Map) rawValue.getProperties();
	}

	public static void setValue(CachedEntity entity, String fieldName, Map<String, Double> value) {
		if (entity == null)
			throw new IllegalArgumentException("Entity cannot be null.");
		if (value == null)
			entity.setProperty(fieldName, null);
		else {
			EmbeddedEntity newVal = new EmbeddedEntity();
			// The pairs are copied into a fresh EmbeddedEntity. A null map clears the property
			// instead.
			GEFUtils.addAllMapToEmbeddedEntity(newVal, value);
			entity.setProperty(fieldName, newVal);
		}
	}

}
