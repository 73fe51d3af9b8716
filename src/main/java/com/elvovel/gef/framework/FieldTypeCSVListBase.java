/*
 * Edits a comma-separated list as a single text string, with an autocomplete drawn from the values
 * a subclass supplies. Parsing normalizes the text with EditorCommon.trimCSVs. In strict mode,
 * each comma-separated token must be one of the possible values.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.EditorCommon;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public abstract class FieldTypeCSVListBase extends FieldType {
	
	public FieldTypeCSVListBase(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	String schemaFieldUI_DefaultTextboxPlaceholder() {
		return "Comma separated list";
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName)
			 {
		String result = "";
		result += "<span class='field-name'>" + renderHelpButton() + field.getName() + ": </span><input type='text' "
				+ "name='" + getDataFieldId(dataEntity.getKey()) + "' " + "id='f_"+field.getName().replace(" ", "_")+"' "
				+ "class='textbox_enumlist' " + "value='" + textToHtml((String)dataEntity.getProperty(fullFieldName)) + "'"
				+ "/>";
		
		// Autocomplete is attached only when there are possible values. It targets the input by
		// the id "f_" plus the field name with spaces replaced by underscores, matching the id set
		// above.
		List<String> validValues = getPossibleValues();
		if (validValues != null && !validValues.isEmpty()) {
			result += autocompleteBoxOptions_Multiple("#f_"+field.getName().replace(" ", "_"), field.getName().replace(" ", "_"), validValues, null, null);
		}
		
		return result;
	}

	protected abstract List<String> getPossibleValues();
	
	protected abstract boolean isStrictMode();

	@Override
	public boolean isCollapsable() {
		return false;
	}

	@Override
	public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
		// Blank input or the text "null" clears the field. Otherwise, the text from trimCSVs is
		// what gets checked and stored.
		if (value == null || value.trim().equals("") || value.trim().equals("null")) return null;
		String s = EditorCommon.trimCSVs(value);
		if (isStrictMode()) {
			// Each token must exactly match a possible value. The first token that does not match
			// throws an error naming the token and the field.
			String[] values = s.split(",");
			Set<String> possibleValues = new HashSet<String>(getPossibleValues());
			for (String val : values) {
				if (!possibleValues.contains(val)) {
					throw new InvalidFieldValueException(field, "'"+val+"' is not a valid value for the "+field.getName()+" field.");
				}
			}
		}
		return s;
	}
}
