/*
 * Stores lists of strings. The base collection editor is extended with a double-click script that
 * renames the selected option in place. Both parse overloads pass the base collection parser's
 * result through validateListAgainstRegex, using the field's default value as the pattern. The
 * field also opts in to modifier entities.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeStringCollection extends FieldTypeCollectionBase<String> {
    public FieldTypeStringCollection(DBSchema schema, SchemaField field){
        super(schema,field);
    }

    @Override
    public boolean isCollapsable() {
        return false;
    }

    @Override
    String schemaFieldUI_DefaultTextboxPlaceholder() {
        return "Regular Expression Matcher";
    }

    @Override
    String schemaFieldUI_DefaultTextboxHint() {
        return "Write Java-flavored regex here to force all values to match a particular pattern when saving the entity in the database. Keep in mind that the game itself may not force this same pattern unless it is coded explicitly to do so.";
    }

    @Override
    public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fullFieldName) throws InvalidFieldValueException{
        String html = super.renderDataFieldUI(request, entity, fullFieldName);
        String key = this.getDataFieldId(entity.getKey());
        // The script selects the list by the same data field id used in the base markup. On
        // double-click it prompts for new text and sets both the option's text and value;
        // cancelling the prompt changes nothing.
        return html+"<script>$('select[id=\""+key+"\"]').dblclick(function(){var oldText = $(this).find(\":selected\").text();var newText = prompt(\"Enter a new text value:\", oldText);if (newText === null) return;$(this).find(\":selected\").text(newText).val(newText);});</script>";
    }

    @Override
    public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException{
        List<String> result = (List<String>)super.parseValue(sEntity, value);
        // The single-string and array overloads apply the same regex step, so both submission
        // forms get the same validation.
        validateListAgainstRegex(field, result, (String)field.getDefaultValue());
        return result;
    }

    @Override
    public Object parseValue(SchemaEntity sEntity, String[] value) throws InvalidFieldValueException{
        List<String> result = (List<String>)super.parseValue(sEntity, value);
        validateListAgainstRegex(field, result, (String)field.getDefaultValue());
        return result;
    }

    @Override
    public boolean supportsModifierType() {
        return true;
    }

}
