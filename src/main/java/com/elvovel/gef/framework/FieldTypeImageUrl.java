/*
 * Edits an image URL in a text box and, when a URL is stored, shows a preview image whose source
 * comes from db.getResourceUrl. As a modifier type it can also overwrite or clear the URL on
 * another entity, reusing the normal editor for its UI.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaField;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeImageUrl extends FieldType{

	public FieldTypeImageUrl(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName) {

		String result = "<span class='field-name'>";
		result +=  renderHelpButton();
		// The stored value goes through textToHtml before it is placed in the single-quoted value
		// attribute.
		result += field.getName()+ ": </span>"
				+ "<input type='text' name='" + getDataFieldId(dataEntity.getKey()) + "' class='textbox_imageurl' value='" + textToHtml((String)dataEntity.getProperty(fullFieldName)) + "'/>";

		String imageUrl = (String) dataEntity.getProperty(fullFieldName);
		// The preview and its info div appear only when the property is non-null; an empty string
		// still renders both.
		if (imageUrl!=null) {
			result +="<img src='"+textToHtml(db.getResourceUrl(imageUrl))+"' border=0 class='image_field_preview'/>";
			result +="<div class='image_field_preview_info'></div>";
		}

        return result;
	}

	@Override
	public boolean isCollapsable() {
		return false;
	}



    //<editor-fold desc="Modifier Type">
        @Override
        public boolean supportsModifierType() {
            return true;
        }

        @Override
        public String renderDataFieldUI_ModifierType(HttpServletRequest request, PropertyContainerEntityBase entity, String fieldName) throws InvalidFieldValueException {
            return renderDataFieldUI(request, entity, fieldName);
        }

        @Override
        public void performModifierTypeOperation(PropertyContainerEntityBase modifierEntity, PropertyContainerEntityBase entityToChange, String fullFieldName) throws InvalidFieldValueException {
            String modifierValue = (String) getValueFromEntity_ModifierType(modifierEntity, fullFieldName);

            // Empty or missing leaves the target unchanged, the literal "null" clears it, and any
            // other text replaces the URL exactly as given.
            if (modifierValue==null || modifierValue.equals("")) return;

            else if (modifierValue.equals("null")) {
                entityToChange.setProperty(fullFieldName, null);
            }

            else {
                entityToChange.setProperty(fullFieldName, modifierValue);
            }
        }

        @Override
        public String validateModifierTypeValue(String modifierValue) {
            // Every modifier value is accepted; null means there is no error message.
            return null;
        }
    //</editor-fold>


}
