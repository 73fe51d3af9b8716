/*
 * Stores a two-dimensional collection of filter expressions such as "hp>=10", each a field name,
 * an operator from REGEX_OPERATORS and a value. On an entity, the field's own property indexes the
 * bare field names. "|expression" holds every expression flattened row by row, and "|metadata"
 * holds each row's length so rows can be rebuilt. parseValue checks each field name against the
 * entity kind set as the schema default. The static helpers turn stored rows into
 * FieldFilterCollectionEntry objects.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.PropertyContainer;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FieldTypeFieldFilter2DCollection extends FieldType2DCollectionBase<String> {

	public FieldTypeFieldFilter2DCollection(DBSchema db, SchemaField field) {
		super(db, field);
	}

	/**
	 * Splitting on this pattern leaves the field name at index 0 and the value at index 1, so
	 * "hp>=10" gives "hp" and "10"; a bare "=" or ">" is not an operator.
	 */
	public static final String REGEX_OPERATORS = "(==|!=|>=|<=|\\*=)";

	//==========================================
	// Inherited methods that we must override
	//==========================================

	@Override
	protected String getStringOfValue(String value) {
		return value;
	}

	@Override
	protected String getValueFromString(String value) {
		return value;
	}

	@Override
	public void setValueOnEntity(PropertyContainerEntityBase entity, String fieldName, Object value) {
		// A null value clears all three properties. Otherwise the indexed property gets a HashSet,
		// so a repeated field name is stored once, and the expressions and row lengths go
		// unindexed.
		ValueStruct v = (ValueStruct) value;
		Set<String> fieldNames = new HashSet<>();

		if (v == null) {
			entity.setProperty(fieldName, null);
			entity.setUnindexedPropertyManually(fieldName + "|metadata", null);
			entity.setUnindexedPropertyManually(fieldName + "|expression", null);
			return;
		}

		for (String s : v.collection) {
			// Here, we have to separate the field name from the rest of the request
			String fn = s.split(REGEX_OPERATORS)[0];
			fieldNames.add(fn);
		}
		entity.setProperty(fieldName, fieldNames);
		entity.setUnindexedPropertyManually(fieldName + "|metadata", v.metadata);
		entity.setUnindexedPropertyManually(fieldName + "|expression", v.collection);
	}

	@Override
	public void setValueOnEntity_2DCollection(CachedEntity entity, String fieldName, List<List<String>> values) {
		// With a List<List<String>> argument this call resolves to the static overload below, not
		// back to the ValueStruct method.
		setValueOnEntity(entity, fieldName, values);
	}

	/**
	 * For rows [["a==1","b!=2"],["c*=x"]] this stores names ["a","b","c"], expressions
	 * ["a==1","b!=2","c*=x"] and metadata [2,1]. Names here are a list, so duplicates are kept,
	 * unlike the ValueStruct path.
	 */
	public static void setValueOnEntity(CachedEntity entity, String fieldName, List<List<String>> values) {
		// Split each expression into its field name; metadata holds the length of each row
		List<String> collection = new ArrayList<String>();
		List<String> expression = new ArrayList<String>();
		List<Long> metadata = new ArrayList<Long>();
		for (int row = 0; row < values.size(); row++) {
			metadata.add(new Long(values.get(row).size()));
			for (int col = 0; col < values.get(row).size(); col++) {
				collection.add(values.get(row).get(col).split(REGEX_OPERATORS)[0]);
				expression.add(values.get(row).get(col));
			}
		}

		entity.setProperty(fieldName, collection);
		entity.setUnindexedPropertyManually(fieldName + "|metadata", metadata);
		entity.setUnindexedPropertyManually(fieldName + "|expression", expression);
	}

	/**
	 * Same flattening as the CachedEntity overload, but all three properties are set with
	 * setProperty on the embedded entity.
	 */
	public static void setValueOnEmbeddedEntity(EmbeddedEntity embeddedEntity, String fieldName, List<List<String>> values) {
		// Split each expression into its field name; metadata holds the length of each row
		List<String> collection = new ArrayList<String>();
		List<String> expression = new ArrayList<String>();
		List<Long> metadata = new ArrayList<Long>();
		for (int row = 0; row < values.size(); row++) {
			metadata.add(new Long(values.get(row).size()));
			for (int col = 0; col < values.get(row).size(); col++) {
				collection.add(values.get(row).get(col).split(REGEX_OPERATORS)[0]);
				expression.add(values.get(row).get(col));
			}
		}

		embeddedEntity.setProperty(fieldName, collection);
		embeddedEntity.setProperty(fieldName + "|metadata", metadata);
		embeddedEntity.setProperty(fieldName + "|expression", expression);
	}

	@Override
	public Object getValueFromEntity(PropertyContainerEntityBase entity, String fieldName) {
		// Rebuilds the value from the expression and metadata properties only; the indexed name
		// property is not read. If either is missing or empty, the field reads as null.
		List<Long> metadata = (List<Long>) entity.getProperty(fieldName + "|metadata");
		List<String> collection = (List<String>) entity.getProperty(fieldName + "|expression");
		if (collection == null || collection.isEmpty() || metadata == null || metadata.isEmpty())
			return null;

		ValueStruct result = new ValueStruct();
		result.collection = collection;
		result.metadata = metadata;
		return result;
	}

	@Override
	public Object parseValue(SchemaEntity se, String[] value) throws InvalidFieldValueException {
		ValueStruct struct = (ValueStruct) super.parseValue(se, value);

		// Marker entries for ignored cells and row breaks are skipped. Every other entry needs an
		// operator, so "hp=5" fails. With no kind set as default only that check runs, and an
		// unknown kind throws IllegalArgumentException instead.
		for (String entry : value) {
			if (entry.equals("##### IGNORE THIS VALUE #####") || entry.equals("####### Newline"))
				continue;

			String[] parts = entry.split(REGEX_OPERATORS);
			if (parts.length < 2)
				throw new InvalidFieldValueException(field, "'" + entry + "' is an invalid field value. It should contain: ==, !=, >=, <=, or *=");

			// Do basic name validation in our start point
			String fieldName = parts[0];
			String s = parts[1];
			String kind = (String) field.getDefaultValue();
			if (kind == null || kind.trim().equals(""))
				continue;

			SchemaEntity sEntity = db.getSchemaEntityByName(kind);
			if (sEntity == null)
				throw new IllegalArgumentException("The " + field.getEntity().getName() + "." + field.getName() + " field's kind is not valid. Unable to find schema entity type: " + kind);
			if (sEntity.getFieldByName(fieldName) == null)
				throw new InvalidFieldValueException(field, "'" + fieldName + "' is not a field name on the " + kind + " entity type.");
		}


		return super.parseValue(se, value);
	}

	//===================================================
	// Custom code that is reusable from other classes
	//===================================================

	public static List<List<FieldTypeFieldFilterCollection.FieldFilterCollectionEntry>> getFieldValueAs2DFieldFilterList(CachedEntity entity, String fieldName) {
		// Asks the inherited helper for the "expression" variant of the field and converts its
		// rows with parseValue below.
		List<List<String>> fieldValueAs2DStringList = (List<List<String>>) (List) getFieldValueAs2DObjectList(entity.getEntity(), fieldName, "expression");
		return FieldTypeFieldFilter2DCollection.parseValue(fieldValueAs2DStringList);
	}

	public static List<List<FieldTypeFieldFilterCollection.FieldFilterCollectionEntry>> parseValue(List<List<String>> fieldFilters) {
		// Each string goes through FieldTypeFieldFilterCollection.parseEntry. A null outer list
		// returns null, and a null row stays null in place, so row positions are kept.
		if (fieldFilters == null)
			return null;

		List<List<FieldTypeFieldFilterCollection.FieldFilterCollectionEntry>> result = new ArrayList<>();
		for (List<String> list : fieldFilters) {
			if (list == null) {
				result.add(null);
				continue;
			}

			List<FieldTypeFieldFilterCollection.FieldFilterCollectionEntry> newList = new ArrayList<>();
			for (String item : list) {
				newList.add(FieldTypeFieldFilterCollection.parseEntry(item));
			}
			result.add(newList);
		}
		return result;
	}

	public static List<List<String>> getFieldValueAs2DStringList(PropertyContainer entity, String fieldName) {
		// Same read as getFieldValueAs2DFieldFilterList, without parsing the expressions.
		return (List<List<String>>) (List) getFieldValueAs2DObjectList(entity, fieldName, "expression");
	}
}
