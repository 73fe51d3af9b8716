/*
 * Handles plain text fields. The schema field's default value is reused as an optional regular
 * expression. It is shown as the input placeholder, accepted in the schema only if it compiles,
 * and enforced when a submitted value is parsed. Modifier entities can overwrite the target's text
 * or clear it.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeString extends FieldType {
    public FieldTypeString(DBSchema schema, SchemaField field){
        super(schema,field);
    }
    @Override
    public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName){
        // The schema entity is needed only to tell whether this field is the entity's label field.
        SchemaEntity sEntity = db.getSchemaEntityByName(dataEntity.getKind());

        String strVal = null;
        if (dataEntity.getProperty(fullFieldName) != null) strVal = dataEntity.getProperty(fullFieldName).toString();

        // The default value holds a regex rather than a starting value; a null becomes empty so
        // the placeholder renders blank.
        String regex = (String)field.getDefaultValue();
        if (regex == null) regex = "";

        // The label field gets a bold name and an explanatory tooltip; otherwise the input is
        // identical.
        if (sEntity.getLabelField() != null && field.getName() != null && sEntity.getLabelField().equals(field.getName())){
            return "<span class='field-name' style='font-weight:bold; float:left;' title='This field will show up as the name for this entity wherever the entity is shown within these editors.'>"+renderHelpButton()+" "+field.getName()+": </span>" +
                    "<span style='display:block;overflow:hidden;'><input type='text' name='"+getDataFieldId(dataEntity.getKey())+"' class='textbox_string' value='"+textToHtml(strVal)+
                    "' placeholder='"+textToHtml(regex)+"'/></span>";
        }

        return "<span class='field-name' style='float:left;'>"+renderHelpButton()+" "+field.getName()+": </span>" +
                "<span style='display:block;overflow:hidden;'><input type='text' name='"+getDataFieldId(dataEntity.getKey())+"' class='textbox_string' value='"+textToHtml(strVal)+
                    "' placeholder='"+textToHtml(regex)+"'/></span>";
    }

    @Override
    public boolean isCollapsable() {
        return false;
    }

    @Override
    public boolean isValidDefaultValue(String defaultValue) {
        // Null or empty means no constraint; any other text must compile as a Java regex to be
        // stored as the default value.
        if (defaultValue == null) return true;
        if (defaultValue.equals("")) return true;
        try{
            Pattern.compile(defaultValue);
        }catch(PatternSyntaxException e){
            return false;
        }

        return true;
    }

    @Override
    String schemaFieldUI_DefaultTextboxPlaceholder() {
        return "Regular Expression Matcher";
    }

    @Override
    String schemaFieldUI_DefaultTextboxHint() {
        return "Write Java-flavored regex here to force string values to match a particular pattern when saving the entity in the database. Keep in mind that the game itself may not force this same pattern unless it is coded explicitly to do so.";
    }

    @Override
    public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException{
        // A null result from the base parser is passed through without any regex check.
        String s = (String)super.parseValue(sEntity, value);
        if (s == null) return null;

        String regex = (String)field.getDefaultValue();
        // A blank regex disables the check. String.matches needs the whole value to match, so
        // "[a-z]+" rejects "abc1" even though "abc" matches.
        if (regex != null && !regex.trim().equals("") && !s.matches(regex)){
            throw new InvalidFieldValueException(field,"The value '"+s+"' does not match the regular expression '"+regex+"'.");
        }

        return s;
    }



    @Override
    public boolean supportsModifierType() {
        return true;
    }

    @Override
    public void performModifierTypeOperation(PropertyContainerEntityBase modifierEntity, PropertyContainerEntityBase entityToChange, String fullFieldName) throws InvalidFieldValueException {
        String modifierValue = (String)this.getValueFromEntity_ModifierType(modifierEntity, fullFieldName);

        // An empty modifier leaves the target untouched, while the literal text "null" clears the
        // target's property.
        if (modifierValue == null || modifierValue.equals("")) return;

        if (modifierValue.equals("null")){
            entityToChange.setProperty(fullFieldName,null);
            return;
        }

        entityToChange.setProperty(fullFieldName, modifierValue);
    }

    @Override
    public String validateModifierTypeValue(String modifierValue) {
        // Returning null means no modifier value is ever rejected.
        return null;
    }
}
