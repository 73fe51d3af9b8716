/*
 * Renders a text box for an audio URL with an inline player that previews the stored URL. As a
 * modifier field, it copies its string onto the target entity.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaField;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeAudioUrl extends FieldType {

	public FieldTypeAudioUrl(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName)
			{
		String result = "<span class='field-name'>";
		result += renderHelpButton();
		// The stored value is HTML-escaped into the value attribute.
		result += field.getName() + ": </span><input type='text' name='" + getDataFieldId(dataEntity.getKey()) + "' class='textbox_audiourl' value='"
				+ textToHtml((String)dataEntity.getProperty(fullFieldName)) + "'/>";

		// The player is added only when a value is stored, and it plays the address that
		// db.getResourceUrl returns for it as audio/mpeg.
		String imageUrl = (String)dataEntity.getProperty(fullFieldName);
		if (imageUrl != null) {
			result += "<audio style='vertical-align: middle;' controls><source src='" + textToHtml(db.getResourceUrl(imageUrl)) + "' type='audio/mpeg'/></audio>";
		}

		return result;
	}

	@Override
	public boolean isCollapsable() {
		return false;
	}

	@Override
	public boolean supportsModifierType() {
		return true;
	}

	@Override
	public String renderDataFieldUI_ModifierType(HttpServletRequest request, PropertyContainerEntityBase entity, String fieldName) throws InvalidFieldValueException {
		return renderDataFieldUI(request, entity, fieldName);
	}

	@Override
	public void performModifierTypeOperation(PropertyContainerEntityBase modifierEntity, PropertyContainerEntityBase entityToChange, String fullFieldName)
			throws InvalidFieldValueException {
		// An empty or missing modifier leaves the target unchanged. The literal text "null" clears
		// the target, and any other text overwrites it.
		String modifierValue = (String) getValueFromEntity_ModifierType(modifierEntity, fullFieldName);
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
