/*
 * Edits a time kept as a Long count of milliseconds. The form shows the raw number in a text box
 * followed by a short readable string, and parseValue turns the submitted text back into a Long,
 * treating a blank box as no value.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;
import com.elvovel.gef.WebUtils;

import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeTime extends FieldType{
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public FieldTypeTime(DBSchema schema, SchemaField field) {
		super(schema, field);
	}
	
	@Override
	public boolean isCollapsable(){ return false;}


	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName) {
		SchemaEntity sEntity = db.getSchemaEntityByName(dataEntity.getKind());
		// The property must hold a Long or be absent; any other type fails this cast.
		Long time = (Long) dataEntity.getProperty(fullFieldName);
		// The readable string is built from whole seconds: 90500 ms becomes 90 before formatting.
		String shortString = time==null ? "" : WebUtils.SecondsToStandardShortString(time/1000);
		
		String nameHtml = "<span class='data-field-name'>"+renderHelpButton() + " "+field.getName() + "</span>";
		
		// Check if this field is the labelField
		if (sEntity.getLabelField()!=null && field.getName()!=null && sEntity.getLabelField().equals(field.getName()))
			nameHtml = "<span class='data-field-name-primary' title='This field will show up as the name for this entity wherever the entity is shown within these editors.'>" + renderHelpButton() + " " + field.getName() +"</span>";
		
		// Spaces in the field name become underscores in the element id, so "Start Time" gives id
		// f_Start_Time.
		return nameHtml +  ": " + "<input type='text' name='" + getDataFieldId(dataEntity.getKey()) + "' id='f_"+field.getName().replace(" ", "_")+"' class='textbox_date' value='" + (time==null ? "" : time) + "' placeholder='Number of milliseconds'/> "+shortString;
	}

	@Override
	public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException{
		// Any parse failure, such as "1.5" or "abc", is rethrown as InvalidFieldValueException for
		// this field.
		try{
			if (value==null || value.equals("")) return null;
			
			return Long.parseLong(value);
			
		}catch(Exception ex){
			throw new InvalidFieldValueException(field);
		}
	}
}
