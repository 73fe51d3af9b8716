/*
 * Handles a schema field whose value is a random-curve expression string. renderDataFieldUI draws
 * an editable text box with help popups and test buttons. parseValue checks an expression by
 * building a RandomDistribution from it and sampling it once, then keeps the text unchanged. A
 * modifier replaces the target's value outright, or clears it with "null".
 * validateModifierTypeValue reuses parseValue, so modifier values pass the same check as ordinary
 * input.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;
import com.elvovel.generators.shared.random.RandomDistribution;
import com.elvovel.generators.shared.random.RandomDistributionFactory;

import java.util.Random;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeCurve extends FieldType {

	public FieldTypeCurve(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request,PropertyContainerEntityBase dataEntity, String fullFieldName)
	{
		String result = "";
		
		// strVal stays null when the property is absent, and it goes to textToHtml either way.
		String strVal = null;
		if (dataEntity.getProperty(fullFieldName)!=null)
		{
			strVal = dataEntity.getProperty(fullFieldName).toString();
		}
		
		// The input's name comes from getDataFieldId for the entity key, and the stored text is
		// escaped through textToHtml before it goes into the single-quoted value attribute.
		result += this.renderHelpButton()+" "+field.getName()+": <input name='"+getDataFieldId(dataEntity.getKey())+"' class='curveField_textbox' placeholder='Curve expression' value='"+textToHtml(strVal)+"'/> ";
		
		// Each hidden tooltip has an id that one hint link below points at through its rel
		// attribute, e.g. the SD link uses rel='#sdHelp'.
		result += "<div class='hiddenTooltip' id='sdHelp'><h3>Simple Distribution</h3>The simple expression (Simple Distribution) takes the following format: <br>SD&lt;min&gt;..&lt;max&gt;^&lt;power&gt;[&gt;][&lt;][_] \nThe optional greater-than/less-than signs denote a half-bell curve that favors the min or max respectively. The underscore is used to force the result to be a whole number (rounded).<h5>Samples</h5>SD1..6^1 - This results in a value between 1 and 6 (inclusive).<br>SD100..200^2 - This results in a value between 100 and 200 (inclusive) but most the most common value is 150.<br>SD1..100^3&gt; - This will result in a half-bell curve with the majority of the rolls being 1.<br>Type one of these examples in and click the Probability button to see how the probability distribution works out.</div>";
		result += "<div class='hiddenTooltip' id='ddHelp'>The dice expression uses a simplified dice roll notation: \nDD&lt;dice#&gt;d&lt;diceSides&gt;[+/-&lt;amount&gt;]\nNote that the square brackets denote an optional part of the generator.</div>";
		result += "<div class='hiddenTooltip' id='cgHelp'>The curve generator allows you to create curves of different types (like the Simple or Dice generator). This is an actual example: \nCGDC[SC1..3^2&gt;]d[SC3..4^2&gt;]+3\nThe curve expressions within the square brackets are solved and the first 2 characters are removed to create the final curve expression, whatever it may be.</div>";
		
		result += 
				"<div class='curveGenerator-helpbox'>"
						+"<a class='hint' rel='#sdHelp'>SD</a> "
						+"<a class='hint' rel='#ddHelp'>DD</a> "
						+"<a class='hint' rel='#cgHelp'>CG</a> "
				+"</div> ";
		
		// The Test and Probability buttons and the empty curveTestResult div carry only class
		// names here; this method attaches no handlers to them.
		result += "<input type='button' class='btnTestCurve' value='Test'/>";
		result += "<input type='button' class='btnTestCurveGraph' value='Probability'/>";
		result += "<div class='curveTestResult'></div>";
		
		return result;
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
	public Object parseValue(SchemaEntity sEntity,String value) throws InvalidFieldValueException
	{
		//Validate the curve expression
		if (value==null || value.trim().equals("") || value.trim().equals("null"))
			return null;
		
		// The factory reports a bad expression either by throwing ParseException or by returning
		// null, and both become InvalidFieldValueException for this field.
		RandomDistribution rd;
		try {
			rd = RandomDistributionFactory.getInstance().getDistribution(value);
		} catch (RandomDistributionFactory.ParseException e) {
			throw new InvalidFieldValueException(field, "Invalid curve expression '"+value+"'. Error: "+e.getMessage());
		}
		if (rd == null)
			throw new InvalidFieldValueException(field, "Invalid curve expression '"+value+"'.");
		
		// Sampling once with a fresh Random catches expressions that parse but yield no value. The
		// sample is then discarded and the original text is returned, so the entity stores the
		// expression, not a number.
		Object rv = rd.sampleRandomValue(new Random());
		if (rv == null)
			throw new InvalidFieldValueException(field,"Invalid curve expression '"+value+"'.");
		
		return value;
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
		// The modifier value is read as a String. An empty or missing value leaves the target
		// untouched and the literal "null" clears it; any other text replaces the value without
		// further checks here.
		String modifierValue = (String)getValueFromEntity_ModifierType(modifierEntity, fullFieldName);
		if (modifierValue==null || modifierValue.equals(""))
			return;
		if (modifierValue.equals("null"))
		{
			entityToChange.setProperty(fullFieldName,null);
			return;
		}
		
		//Note: changes are not supported in any way. Value just gets replaced.
		entityToChange.setProperty(fullFieldName,modifierValue);
	}
	
	@Override
	public String validateModifierTypeValue(String modifierValue)
	{
		try
		{
			// sEntity is passed as null, which parseValue here never reads. An empty value or
			// "null" also passes, matching how performModifierTypeOperation treats them, and a
			// null return means the value is acceptable.
			parseValue(null, modifierValue);
		}
		catch (InvalidFieldValueException e)
		{
			return e.getMessage();
		}
		
		return null;
	}

}
