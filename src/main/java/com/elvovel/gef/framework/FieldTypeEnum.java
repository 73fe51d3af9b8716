/*
 * Field type for free text guided by suggestions. The schema field's default value is a
 * comma-separated list, which getValidValues splits up and renderDataFieldUI feeds to an
 * autocomplete box on a text input. parseValue stores any non-blank text as it is, without
 * checking it against that list.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeEnum extends FieldType {

	public FieldTypeEnum(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName) {
		String result = "";
		// The pipe and percent characters are replaced with underscores so the id can be used in
		// the "#" selector passed to autocompleteBoxOptions.
		String fieldVariable = getDataFieldId(dataEntity.getKey()).replaceAll("[|%]", "_");
		result += "<span class='field-name'>"
				+ renderHelpButton()
				+ field.getName()
				+ ": </span><input type='text' name='" + getDataFieldId(dataEntity.getKey())
				+ "' id='" + fieldVariable + "' class='textbox_enum' value='"
				+ textToHtml((String) dataEntity.getProperty(fullFieldName))
				+ "'/>";

		List<String> validValues = getValidValues();
		if (validValues != null && !validValues.isEmpty()) {
			result += autocompleteBoxOptions("#" + fieldVariable, fieldVariable, validValues, null, null);
		}

		return result;
	}

	public List<String> getValidValues() {
		String validValuesList = (String) field.getDefaultValue();
		if (validValuesList == null) {
			return null;
		}
		// Items are not trimmed, so "Weapon, Armor" yields "Weapon" and " Armor"; the list
		// returned by Arrays.asList cannot grow or shrink.
		return Arrays.asList(validValuesList.split(","));
	}

	@Override
	public boolean isCollapsable() {
		return false;
	}

	@Override
	String schemaFieldUI_DefaultTextboxPlaceholder() {
		return "Comma separated list";
	}

	@Override
	String schemaFieldUI_DefaultTextboxHint() {
		return "Enter a comma separated list of text, like this: Weapon,Armor,Shield,Item,Other";
	}

	@Override
	public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
		// Blank text or the literal "null" is stored as null.
		if (value == null || value.trim().equals("") || value.trim().equals("null")) {
			return null;
		}
		return value;
	}

}
