package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.SchemaField;

import java.util.Arrays;
import java.util.List;

/**
 * Field type whose allowed values come from a comma separated list stored as the schema field's
 * default value.
 */
public class FieldTypeEnumList extends FieldTypeCSVListBase {

	public FieldTypeEnumList(DBSchema db, SchemaField field) {
		super(db, field);
	}

	@Override
	public boolean isCollapsable() {
		return false;
	}

	@Override
	String schemaFieldUI_DefaultTextboxHint() {
		return "Enter a comma separated list of text, like this: "+field.getDefaultValue();
	}

	@Override
	protected List<String> getPossibleValues() {
		String validValuesList = (String) field.getDefaultValue();

		/*
		This field type allows us to define a set of enumerated values for this field without
		having to make another entity schema and without having to create an enum class in code.
		It's designed for basic fields that will never change.
		 */

		if (validValuesList == null || validValuesList.trim().equals(""))
			return null; // We should probably throw an exception here so the content developer knows something is wrong

		// Entries are trimmed, so "red, blue" gives "red" and "blue". Null is returned above
		// when the default is null or blank.
		List<String> validValues = Arrays.asList(validValuesList.trim().split("\\s*,\\s*"));
		return validValues;
	}

	@Override
	protected boolean isStrictMode() {
		return true;
	}
}
