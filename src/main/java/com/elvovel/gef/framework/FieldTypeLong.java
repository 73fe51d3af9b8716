/*
 * Edits a whole-number field in a text box and parses submitted text into a Long, or hands it to
 * parseAsCurve when shouldConsiderTreatingLikeCurve says so. As a modifier type it can set, clear,
 * increase or decrease the value on another entity. validateModifierTypeValue accepts the same
 * forms that performModifierTypeOperation handles, returning a message for anything else.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeLong extends FieldType{
    public FieldTypeLong(DBSchema schema, SchemaField field) {
        super(schema, field);
    }


    @Override
    public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName) {

        SchemaEntity sEntity = db.getSchemaEntityByName(dataEntity.getKind());

        String strVal = null;
        if(dataEntity.getProperty(fullFieldName) != null){
            strVal = dataEntity.getProperty(fullFieldName).toString();
        }

        // Both branches render the same input; the label field differs only by a bold caption with
        // an explanatory title.
        if (sEntity.getLabelField()!=null && field.getName()!=null && sEntity.getLabelField().equals(field.getName())) {
            return  "<span class='field-name' style='font-weight:bold; float:left;' title='This field will show up as the name for this entity wherever the entity is shown within these editors.'>"
                        + renderHelpButton() + " "
                        + field.getName() + ": </span>"
                        + "<span style='display:block;overflow:hidden;'>"
                        + "<input type='text' style='box-sizing:border-box;' name='" + getDataFieldId(dataEntity.getKey()) + "' class='textbox_string' value='" + textToHtml(strVal) + "'/>"
                        + "</span>";
        } else {
            return  "<span class='field-name' style='float:left;'>"
                        + renderHelpButton() + " "
                        + field.getName() + ": </span>"
                        + "<span style='display:block;overflow:hidden;'>"
                        + "<input type='text' style='box-sizing:border-box;' name='" + getDataFieldId(dataEntity.getKey()) + "' class='textbox_string' value='" + textToHtml(strVal) + "'/>"
                        + "</span>";
        }
    }

    @Override
    public boolean isCollapsable() {
        return false;
    }

    @Override
    public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {

        // Blank input means no value and is checked before the curve test, so it never reaches
        // parseAsCurve.
        if (value == null || value.equals("")) return null;

    	if (shouldConsiderTreatingLikeCurve(sEntity)) {
    		return parseAsCurve(sEntity, value);
        }

        Long result = null;
        // Any parse failure, such as letters, spaces or a number outside the long range, becomes
        // InvalidFieldValueException.
        if (value!=null) try { result = Long.parseLong(value); } catch (Exception e) { throw new InvalidFieldValueException(field); }
        return result;
    }



	//<editor-fold desc="Modifier Type">
		@Override
	    public boolean supportsModifierType() {
	        return true;
	    }

	    @Override
	    public void performModifierTypeOperation(PropertyContainerEntityBase modifierEntity, PropertyContainerEntityBase entityToChange, String fullFieldName) throws InvalidFieldValueException {

	        String modifierValue = (String) getValueFromEntity_ModifierType(modifierEntity, fullFieldName);

	        // Empty or missing leaves the target as it is; the literal "null" clears it.
	        if (modifierValue==null || modifierValue.equals("")) return;

	        else if (modifierValue.equals("null")) {
	            entityToChange.setProperty(fullFieldName, null);
	        }

	        else if (modifierValue.startsWith("--") || modifierValue.startsWith("++")) {
	            // The two-character prefix is dropped and the rest is parsed as the amount, so
	            // "++8" adds 8 and "--10" subtracts 10. A stored null counts as 0, so "--3" on an
	            // empty field stores -3.
	            String deltaValue = modifierValue.substring(2);

	            long delta = 0;
	            try {delta=Long.parseLong(deltaValue);}
	            catch (Exception ex) { throw new InvalidFieldValueException(field, modifierValue + " is an invalid modifying field value for the " + this.getClass().getSimpleName() + " field type."); }

	            // "--" decrements the current value, "++" increments it
	            if (modifierValue.startsWith("--")) delta = -delta;

	            Object oldValObj = entityToChange.getProperty(fullFieldName);

	            Long oldVal = (Long)oldValObj;
	            if (oldVal==null) oldVal = 0l;

	            oldVal = oldVal + delta;
	            entityToChange.setProperty(fullFieldName, oldVal);
	        }
	        else {
	            // Without a prefix the value replaces the stored one, so "-4" sets -4 rather than
	            // subtracting 4.
	            long newVal;
	            try {newVal = Long.parseLong(modifierValue);}
	            catch (Exception ex) { throw new InvalidFieldValueException(field, modifierValue + " is an invalid modifying field value for the " + this.getClass().getSimpleName() + " field type."); }

	            entityToChange.setProperty(fullFieldName, newVal);
	        }
	    }

	    @Override
	    public String validateModifierTypeValue(String modifierValue) {

	        // Returns null when the value is acceptable. Null, the empty string and "null" are all
	        // acceptable, matching the cases that performModifierTypeOperation skips or clears.
	        if (modifierValue!=null && !modifierValue.equals("")){

	            if(modifierValue.equals("null"))
	                return null;

	            if (modifierValue.startsWith("--") || modifierValue.startsWith("++")) {
	                try {Long.parseLong(modifierValue.substring(2));} catch (Exception e) { return modifierValue + " is not a valid modifier field value. Expected any of the following formats: 1, -4, ++8, --10";}
	            } else {
	                try {Long.parseLong(modifierValue);} catch (Exception e) {return modifierValue + " is not a valid modifier field value. Expected any of the following formats: 1, -4, ++8, --10"; }
	            }

	        }

	        return null;
	    }
	//</editor-fold>



}
