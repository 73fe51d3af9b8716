/*
 * Edits script text in a textarea and stores the parsed value as a datastore Text.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.Text;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeJavascript extends FieldType{

	public FieldTypeJavascript(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName) {

		SchemaEntity sEntity = db.getSchemaEntityByName(dataEntity.getKind());

		String strVal = null;
		// Any stored value is turned into a string with toString before escaping; a missing value
		// stays null.
		if(dataEntity.getProperty(fullFieldName) != null){
			strVal = dataEntity.getProperty(fullFieldName).toString();
		}

		// The entity's label field gets a bold caption with an explanatory title and a textarea
		// without the javascriptTextArea class; every other field gets that class.
		if (sEntity.getLabelField()!=null && field.getName()!=null && sEntity.getLabelField().equals(field.getName())) {
			return "<span class='field-name' style='font-weight:bold; float:left;' title='This field will show up as the name for this entity wherever the entity is shown within these editors.'>"
						+ renderHelpButton() + " " 
						+ field.getName() + ": </span>"
						+ "<br><span style='display:block;overflow:hidden;'><textarea name='" + getDataFieldId(dataEntity.getKey()) + "' class='textarea_text'>" + textToHtml(strVal) + "</textarea></span>";
		} else {
			return "<span class='field-name' style='float:left;'>"
						+ renderHelpButton() + " "
						+ field.getName() + ": </span>"
						+ "<br><span style='display:block;overflow:hidden;'><textarea name='" + getDataFieldId(dataEntity.getKey()) + "' class='textarea_text javascriptTextArea'>" + textToHtml(strVal) + "</textarea></span>";
		}
	}

	@Override
	public boolean isCollapsable() {
		return false;
	}

	@Override
	public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {

		// Text is the datastore type for long strings and is not indexed; null input stores null.
		if (value == null) return null;

		return new Text(value);
	}

}
