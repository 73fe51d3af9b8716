/*
 * Edits an optional boolean through a three-option select (blank, true, false) and parses the
 * submitted text into a Boolean or null. The same select and parser serve modifier entities, and a
 * modifier's Boolean is copied onto the target entity.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeBoolean extends FieldType {

	public FieldTypeBoolean(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName)
			 {
		SchemaEntity sEntity = db.getSchemaEntityByName(dataEntity.getKind());
		String strVal = null;
		if (dataEntity.getProperty(fullFieldName) != null) {
			// Lowercasing the stored value's text lets it match the option values "true" and
			// "false".
			strVal = dataEntity.getProperty(fullFieldName).toString().toLowerCase();
		}
		
		String nullSelected = "";
		String trueSelected = "";
		String falseSelected = "";
		
		// The blank option is selected when no value is stored. Stored text other than true or
		// false selects no option.
		if (strVal == null) nullSelected = "selected";
		else if (strVal.equals("true")) trueSelected = "selected";
		else if (strVal.equals("false")) falseSelected = "selected";

		// When this field is the entity's label field, the name is bold and given a tooltip; the
		// select markup is otherwise the same.
		if (sEntity.getLabelField() != null && field.getName() != null && sEntity.getLabelField().equals(field.getName())) {
			return "<span class='field-name' style='font-weight:bold; float:left;' title='This field will show up as the name for this entity wherever the entity is shown within these editors.'>"
					+ renderHelpButton() + " " + field.getName() + ": </span><span style='display:block;overflow:hidden; margin-bottom:2px'><select name='" + getDataFieldId(dataEntity.getKey()) + "' value='"
					+ textToHtml(strVal) + "'/>" + "\t<option value='' "+nullSelected+"></option>" + "\t<option value='true' "+trueSelected+">true</option>"
					+ "\t<option value='false' "+falseSelected+">false</option></select></span>";
		} else {
			return "<span class='field-name' style='float:left;'>" + renderHelpButton() + " " + field.getName() + ": </span><span style='display:block;overflow:hidden; margin-bottom:2px;'><select name='"
					+ getDataFieldId(dataEntity.getKey()) + "' value='" + textToHtml(strVal) + "'/>" + "\t<option value='' "+nullSelected+"></option>"
					+ "\t<option value='true' "+trueSelected+">true</option>" + "\t<option value='false' "+falseSelected+">false</option></select></span>";
		}
	}

	@Override
	public boolean isCollapsable() {
		return false;
	}

	@Override
	public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
		// The blank option submits "", which parses to null and clears the field.
		if (value != null && value.equals("")) return null;
		Boolean result = null;
		if (value != null) {
			try {
				// Boolean.parseBoolean returns true only for "true" in any letter case. For
				// example, "TRUE" gives true, while "yes" gives false.
				result = Boolean.parseBoolean(value);
			}
			catch(Exception e) {
				throw new InvalidFieldValueException(field);
			}
		}
		return result;
	}
	
	@Override
	public boolean supportsModifierType() {
		return true;
	}

	@Override
	public Object parseValue_ModifierType(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
		return parseValue(sEntity, value);
	}

	@Override
	public String renderDataFieldUI_ModifierType(HttpServletRequest request, PropertyContainerEntityBase entity, String fieldName) throws InvalidFieldValueException {
		return renderDataFieldUI(request, entity, fieldName);
	}

	@Override
	public void performModifierTypeOperation(PropertyContainerEntityBase modifierEntity, PropertyContainerEntityBase entityToChange, String fullFieldName)
			throws InvalidFieldValueException {
		// A null modifier value leaves the target unchanged; otherwise the Boolean is copied onto
		// the target.
		Boolean modifierValue = (Boolean)getValueFromEntity(modifierEntity, fullFieldName);
		if (modifierValue == null || modifierValue.equals("")) return;
		if (modifierValue.equals("null")) {
			entityToChange.setProperty(fullFieldName, null);
			return;
		}
		entityToChange.setProperty(fullFieldName, modifierValue);
	}

	@Override
	public String validateModifierTypeValue(String modifierValue) {
		return null;
	}
}
