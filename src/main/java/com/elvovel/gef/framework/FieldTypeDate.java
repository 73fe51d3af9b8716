package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;
import com.elvovel.gef.WebUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * Field type for timestamps, shown and parsed in the "yyyy-MM-dd HH:mm:ss" format.
 */
public class FieldTypeDate extends FieldType {

	public static final SimpleDateFormat sdf = WebUtils.dateParser_Simple;
	
	public FieldTypeDate(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request,PropertyContainerEntityBase dataEntity, String fullFieldName)
	{
		SchemaEntity sEntity = db.getSchemaEntityByName(dataEntity.getKind());
		String textValue = "";
		Object rawObject = dataEntity.getProperty(fullFieldName);
		Date date = null;
		// A stored String, such as a numeric string kept on a definition entity, is shown
		// verbatim. Only Date values are formatted.
		if(rawObject instanceof Date)
		{
			date = (Date) rawObject;
		}
		else if(rawObject instanceof String)
		{
			textValue = (String) rawObject;
		}
		if(date!=null) {
			textValue = sdf.format(date);
		}
		
		Date currentServerTime = new Date();
		String timePassed = "";
		if(date!=null) {
			// A date at or before now reads "... ago". A future date reads "in ...".
			if(currentServerTime.compareTo(date)>=0) {
				timePassed = WebUtils.getTimePassedShortString(date) +" ago";
			} else {
				timePassed = "in "+WebUtils.getTimePassedShortString(date);
			}
		}
		
		String nameHtml = "<span class='field-name data-field-name'>"+this.renderHelpButton()+" "+field.getName()+"</span>";
		
		//The label field gets highlighted as the entity's name
		if(sEntity.getLabelField() != null && field.getName()!=null && sEntity.getLabelField().equals(field.getName())) {
			nameHtml = "<span class='field-name data-field-name-primary' title='This field will show up as the name for this entity wherever the entity is shown within these editors.'>"+this.renderHelpButton()+" "+field.getName()+"</span>";
		}
		
		// The N button fills in the server time captured at render, not at the moment of the
		// click.
		return nameHtml+": <input type='text' name='"+getDataFieldId(dataEntity.getKey())+"' id='f_"+field.getName().replace(" ", "_")+"' class='textbox_date' value='"+textToHtml(textValue)+"' placeholder='yyyy-mm-dd hh:mm:ss'/><input type='button' value='N' title='Make the value be the current server time.' onclick='$(\"#f_"+field.getName().replace(" ", "_")+"\").val(\""+sdf.format(currentServerTime)+"\")'/> "+timePassed;
	}
	
	/**
	 * Overridden to specifically disable this.
	 **/	
	@Override
	public boolean isCollapsable()
	{
		return false;
	}
	
	@Override
	public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException
	{
		if (value==null || value.equals(""))
			return null;
		
		// On definition-type entities, a value that parses as a Long is kept as the original
		// string. Anything else, including decimals, must parse as a date.
		if (sEntity.isDefinitionType())
		{
			try
			{
				//Just checking to make sure it's a number
				Long.parseLong(value);
				//It is a number
				return value;
			}
			catch (Exception e)
			{
				//Not a number; parse it as a date below
			}
		}

		Date result = null;
		if (value!=null)
		{
			try
			{
				// Text that does not match the format raises InvalidFieldValueException without a
				// message.
				result = sdf.parse(value);
			}
			catch (Exception e)
			{
				throw new InvalidFieldValueException(field);
			}
		}
		return result;
	}
	
	
	//ModifierType interface
	@Override
	public boolean supportsModifierType()
	{
		return true;
	}
	
	@Override
	public Object parseValue_ModifierType(SchemaEntity sEntity, String value) throws InvalidFieldValueException
	{
		return super.parseValue_ModifierType(sEntity, value);
	}

	@Override
	public void performModifierTypeOperation(PropertyContainerEntityBase modifierEntity, PropertyContainerEntityBase 
entityToChange, String fullFieldName) throws InvalidFieldValueException
	{
		String modifierValue = (String)getValueFromEntity_ModifierType(modifierEntity, fullFieldName);
		if (modifierValue==null || modifierValue.equals(""))
			return;
		if (modifierValue.equals("null"))
		{
			entityToChange.setProperty(fullFieldName,null);
			return;
		}
		
		// Both prefixes are stripped and the remainder is added as seconds, or subtracted for "--".
		// For example, "++12.5" adds 12500 ms and "--10" subtracts 10000 ms.
		if (modifierValue.startsWith("--") || modifierValue.startsWith("++"))
		{
			//Remove first two characters
			String deltaValue = modifierValue.substring(2);
			double delta;
			
			//Try parsing the remaining value as a double
			try
			{
				delta = Double.parseDouble(deltaValue);
			}
			catch (Exception e)
			{
				throw new InvalidFieldValueException(field,modifierValue + " is an invalid modifying field value for the " + this.getClass().getSimpleName() + " field type.");
			}
			if (modifierValue.startsWith("--"))
				delta = -delta;
			
			//Get whatever the value is currently set on the entity (or null) and shift it by the given number of seconds
			Object oldValObj = entityToChange.getProperty(fullFieldName);
			// Assumes the stored value is a Date or null. A missing value starts from the current
			// time.
			Date oldVal = (Date)oldValObj;
			if (oldVal==null)
				oldVal=new Date();	//Uses current now time as the default if none was found
			
			
			// Fractional milliseconds are truncated by the long cast. For example, 1.5 seconds
			// becomes exactly 1500 ms.
			long newVal = oldVal.getTime() + (long)(1000.0 * delta);
			entityToChange.setProperty(fullFieldName,new Date(newVal));
		}
		else
		{
			//Parse the "modifier value" as a regular double
			double newVal;
			try
			{
				newVal = Double.parseDouble(modifierValue);
			}
			catch (Exception e)
			{
				throw new InvalidFieldValueException(field,modifierValue + " is an invalid modifying field value for the " + this.getClass().getSimpleName() + " field type.");
			}
						
			// A plain number is an offset from now, not an absolute time. For example, -60 sets
			// the field to one minute ago.
			double newVal1 = System.currentTimeMillis() + 1000.0 * newVal;
			
			//Set the value to the current time offset by the given number of seconds
			entityToChange.setProperty(fullFieldName,new Date((long)newVal1));
		}
	}
	
	@Override
	public String validateModifierTypeValue(String modifierValue)
	{
		// Accepts the same formats as performModifierTypeOperation. Returns null when valid,
		// otherwise an error message.
		if (modifierValue==null || modifierValue.equals(""))
			return null;
		else
		{
			if (modifierValue.equals("null"))
				return null;
			
			if (modifierValue.startsWith("--") || modifierValue.startsWith("++"))
			{
				try
				{
					Double.parseDouble(modifierValue.substring(2));
				}
				catch (Exception e)
				{
					return modifierValue + " is not a valid modifier field value. Expected any of the following formats: 1, -4, 1.5, -2.5, ++8, --10, ++12.5, --15.3"; 
				}
			}
			else
			{
				try
				{
					Double.parseDouble(modifierValue);
				}
				catch (Exception e)
				{
					return modifierValue + " is not a valid modifier field value. Expected any of the following formats: 1, -4, 1.5, -2.5, ++8, --10, ++12.5, --15.3"; 
				}
			}
		}
		return null;
	}

}
