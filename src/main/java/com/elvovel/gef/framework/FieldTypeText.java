/*
 * Renders a field as a multi-line textarea and turns submitted strings into datastore Text values,
 * the datastore type for strings too long for an ordinary String property. When the field is the
 * entity kind's label field, its name is drawn bold with a tooltip; otherwise the markup is the
 * same apart from that styling.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.Text;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeText extends FieldType{
	
	public FieldTypeText(DBSchema schema, SchemaField field){
		super(schema, field);
	}
	
	@Override
	public boolean isCollapsable(){return false;}


	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName) {
		SchemaEntity sEntity = db.getSchemaEntityByName(dataEntity.getKind());
		String strVal = null;
		
		// The stored value is read through toString, so any property type is shown as text; an
		// absent property leaves strVal null.
		if (dataEntity.getProperty(fullFieldName)!=null) strVal = dataEntity.getProperty(fullFieldName).toString();
		
		// Check if this field is the labelField
		if (sEntity.getLabelField()!=null && field.getName()!=null && sEntity.getLabelField().equals(field.getName()))
			return "<span class='field-name' style='font-weight:bold; float:left;' title='This field will show up as the name for this entity wherever the entity is shown within these editors.'>" + renderHelpButton() + " " + field.getName() +": </span><br><span style='display:block;overflow:hidden;'><textarea name='" + getDataFieldId(dataEntity.getKey()) + "' class='textarea_text'>"+textToHtml(strVal)+"</textarea></span>";
		else
			return "<span class='field-name' style='float:left;'>" + renderHelpButton() + " " + field.getName() +": </span><br><span style='display:block;overflow:hidden;'><textarea name='" + getDataFieldId(dataEntity.getKey()) + "' class='textarea_text'>"+textToHtml(strVal)+"</textarea></span>";
	}

	@Override
	public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException{
		// Only null maps to null; an empty submission becomes an empty Text rather than null.
		if (value==null) return null;
		else return new Text(value);
	}

}
