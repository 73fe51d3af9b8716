/*
 * Handles a schema field holding a floating-point number. parseValue turns text into a Double, or
 * hands it to parseAsCurve when shouldConsiderTreatingLikeCurve holds for the entity.
 * renderDataFieldUI shows the stored value in a text box and bolds the name when the field is the
 * entity's label field. A modifier value replaces the stored number, shifts it with a "++" or "--"
 * prefix, or clears it with "null". validateModifierTypeValue applies the same parsing rules
 * without changing anything.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeDouble extends FieldType {

	public FieldTypeDouble(DBSchema schema, SchemaField field) {
		super(schema, field);
	}
	
	@Override
	public String renderDataFieldUI(HttpServletRequest request,PropertyContainerEntityBase dataEntity, String fullFieldName)
	{
		// The schema entity is looked up by the data entity's kind only to learn which field is
		// its label.
		SchemaEntity sEntity = db.getSchemaEntityByName(dataEntity.getKind());
		String strVal = null;
		if (dataEntity.getProperty(fullFieldName)!=null)
		{
			strVal = dataEntity.getProperty(fullFieldName).toString();
		}
		
		//The label field gets highlighted as the entity's name
		if(sEntity.getLabelField()!=null && field.getName()!=null && sEntity.getLabelField().equals(field.getName())) {
			// Both branches emit the same input; only the name span differs, shown in bold with an
			// explanatory title for the label field.
			return "<span class='field-name' style='font-weight:bold; float:left;' title='This field will show up as the name for this entity wherever the entity is shown within these editors.'>"+this.renderHelpButton()+" "+field.getName()+": </span><span style='display:block;overflow:hidden;'><input type='text' style='box-sizing:border-box;' name='"+getDataFieldId(dataEntity.getKey())+"' class='textbox_string' value='"+textToHtml(strVal)+"'/></span>";
		}
		
		return "<span class='field-name' style='float:left;'>"+this.renderHelpButton()+" "+field.getName()+": </span><span style='display:block;overflow:hidden;'><input type='text' style='box-sizing:border-box;' name='"+getDataFieldId(dataEntity.getKey())+"' class='textbox_string' value='"+textToHtml(strVal)+"'/></span>";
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

		// The curve check comes first: when it applies, the text is not parsed as a number here at
		// all.
		if (shouldConsiderTreatingLikeCurve(sEntity))
		{
			return parseAsCurve(sEntity, value);
		}
		else
		{
			Double result = null;
			if (value!=null)
			{
				try
				{
					// Double.parseDouble also accepts forms such as "1e3", "NaN" and surrounding
					// whitespace, and any failure becomes InvalidFieldValueException.
					result = Double.parseDouble(value);
				}
				catch (Exception e)
				{
					throw new InvalidFieldValueException(field);
				}
			}
			return result;
		}
	}
	
	
	//ModifierType interface
	@Override
	public boolean supportsModifierType()
	{
		return true;
	}

	@Override
	public void performModifierTypeOperation(PropertyContainerEntityBase modifierEntity, PropertyContainerEntityBase entityToChange, String fullFieldName) throws InvalidFieldValueException
	{
		String modifierValue = (String)getValueFromEntity_ModifierType(modifierEntity, fullFieldName);
		if (modifierValue==null || modifierValue.equals(""))
			return;
		if (modifierValue.equals("null"))
		{
			entityToChange.setProperty(fullFieldName,null);
			return;
		}
		
		// "++" adds the parsed remainder to the stored value and "--" subtracts it, and a missing
		// value counts as 0. For example, a stored 4.0 with "++1.5" gives 5.5.
		if (modifierValue.startsWith("--") || modifierValue.startsWith("++"))
		{
			//Remove first two characters
			String deltaValue = modifierValue.substring(2);
			// A third sign becomes part of the number: "---2" parses "-2" and subtracts it, which
			// raises the value by 2.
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
			
			//Get whatever the value is currently set on the entity (or null) and increment or decrement it
			Object oldValObj = entityToChange.getProperty(fullFieldName);
			// The stored value must be a Double or absent; any other type makes this cast throw
			// ClassCastException.
			Double oldVal = (Double)oldValObj;
			if (oldVal==null)
				oldVal=0.0;
			
			if (modifierValue.startsWith("--"))
				oldVal -= delta;
			else
				oldVal += delta;
			// The result is stored as a boxed Double, so the next modifier's cast finds the same
			// type.
			entityToChange.setProperty(fullFieldName,oldVal);
		}
		else
		{
			//Parse the "modifier value" as a regular double
			double newVal;
			try
			{
				// Without a prefix a leading minus is part of the number, so "-4" sets the value
				// to -4 rather than subtracting 4.
				newVal = Double.parseDouble(modifierValue);
			}
			catch (Exception e)
			{
				throw new InvalidFieldValueException(field,modifierValue + " is an invalid modifying field value for the " + this.getClass().getSimpleName() + " field type.");
			}
			
			//Replace the value on the entity with the modifier value
			entityToChange.setProperty(fullFieldName,newVal);
		}
	}

	@Override
	public String validateModifierTypeValue(String modifierValue)
	{
		if (modifierValue==null || modifierValue.equals(""))
			return null;
		else
		{
			if (modifierValue.equals("null"))
				return null;
			
			// These checks mirror the parsing in performModifierTypeOperation, so a value accepted
			// here parses the same way there; the type of the stored value is not checked.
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
		// A null result means the modifier value is acceptable.
		return null;
	}
}
