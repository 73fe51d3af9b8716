/*
 * Edits a list of filter expressions such as "hp>=10" or "aspect:color==red", each naming a field
 * of the kind given by the field's default value. Parsed text is checked against the expression
 * regex. setFieldValue then stores the raw list under "<name>|expression" and an indexed set of
 * the tested field names under the plain name, which is why getValueFromEntity reads the raw
 * strings back from the suffixed property. parseList and parseEntry turn stored strings into
 * FieldFilterCollectionEntry objects, and generateFiltersFrom turns those into datastore query
 * filters.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.Query;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaAspect;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeFieldFilterCollection extends FieldTypeCollectionBase<String> {

    public FieldTypeFieldFilterCollection(DBSchema schema, SchemaField field) {
        super(schema, field);
    }

    @Override
    public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fullFieldName) throws InvalidFieldValueException {

        String html = super.renderDataFieldUI(request, entity, fullFieldName);

        // The appended script finds the select whose id equals this field's data-field id, so this
        // id must match the one in the base markup.
        String key = getDataFieldId(entity.getKey());

        // Double-clicking the list prompts for new text for the selected option and writes it to
        // both its label and its value, so the submitted value changes too; cancelling the prompt
        // returns null and leaves the option as it was.
        html += "<script>" +
                "$('select[id=\""+key+"\"]').dblclick(function(){" +
                "var oldText = $(this).find(\":selected\").text();" +
                "var newText = prompt(\"Enter a new text value:\", oldText);" +
                "if (newText === null) return;" +
                "$(this).find(\":selected\").text(newText).val(newText);" +
                "});" +
                "</script>";

        return html;

    }

    @Override
    public List<String> getOptionNames(PropertyContainerEntityBase dataEntity, String fieldName) {
        // With no kind configured, or a kind that is not in the schema, null is returned rather
        // than an empty list.
        String kind = (String) field.getDefaultValue();
        if (kind == null) return null;

        SchemaEntity sEntity = db.getSchemaEntityByName(kind);
        if (sEntity == null) return null;

        ArrayList<String> result = new ArrayList<>();
        for (SchemaField sField : sEntity.getFields()) {
            result.add(sField.getName());
        }

        // Entities that have an "_aspects" field can also filter on aspect fields, which are
        // listed after the entity's own fields as "aspectId:fieldName"; aspect ids that resolve to
        // no aspect are skipped.
        if (sEntity.getFieldByName("_aspects") != null) {
            for (String aspectId : db.getSchemaAspectIds()) {
                SchemaAspect sAspect = db.getSchemaAspectByName(aspectId);
                if (sAspect == null) continue;

                for (SchemaField sField : sAspect.getFields()) {
                    result.add(aspectId+":"+sField.getName());
                }
            }
        }

        return result;
    }

    @Override
    public void setValueOnEntity(PropertyContainerEntityBase entity, String fieldName, Object value) {
        // Storing goes through setFieldValue so that the indexed name set stays in step with the
        // expressions.
        List<String> list = (List<String>) value;
        setFieldValue(entity, fieldName, list);
    }

    @Override
    public Object getValueFromEntity(PropertyContainerEntityBase entity, String fieldName){
        // Returns the raw expression strings, not parsed entries; getFieldValue gives the parsed
        // form.
        return entity.getProperty(fieldName+"|expression");
    }

    @Override
    public boolean supportsModifierType() {
        return true;
    }

    @Override
    public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
        List<String> list = (List<String>) super.parseValue(sEntity, value);
        // Each entry must be an optional "prefix:", a field name, one of == != >= <= *=, and then
        // anything. The field's default value names a kind (see getOptionNames), not a regex.
        validateListAgainstRegex(field, list, "([A-Za-z0-9_]+:)?[A-Za-z0-9_]+(==|!=|>=|<=|\\*=).*");
        return list;
    }

    @Override
    public Object parseValue(SchemaEntity sEntity, String[] value) throws InvalidFieldValueException {
        List<String> list = (List<String>) super.parseValue(sEntity, value);
        validateListAgainstRegex(field, list, "([A-Za-z0-9_]+:)?[A-Za-z0-9_]+(==|!=|>=|<=|\\*=).*");
        return list;
    }

    public static List<FieldFilterCollectionEntry> getFieldValue(CachedEntity entity, String fieldName){
        // Null when the entity has no stored expressions, otherwise one parsed entry per stored
        // string, in stored order.
        return parseList((List<String>)entity.getProperty(fieldName+"|expression"));
    }

    public static List<FieldFilterCollectionEntry> getFieldValue(PropertyContainerEntityBase entity, String fieldName){
        return parseList((List<String>)entity.getProperty(fieldName+"|expression"));
    }

    /**
     * Keeps two properties in step: the full expressions, unindexed, under
     * "<fieldName>|expression", and under the plain name the set of names the expressions test.
     * For ["hp>=10", "hp<=50", "aspect:color==red"] the indexed value is {"hp", "aspect:color"},
     * because the set collapses duplicates. A null list sets both properties to null.
     */
    public static void setFieldValue(PropertyContainerEntityBase entity, String fieldName, List<String> value) {
        entity.setUnindexedPropertyManually(fieldName + "|expression", value);

        if(value == null)
            entity.setProperty(fieldName, value);
        else{
            Set<String> indexableFieldNames = new HashSet<>();

            for(String s : value){
                // The text before the first operator, including any "prefix:" part, is the name
                // that gets indexed.
                String fieldNameToIndex = s.split("(==|!=|>=|<=|\\*=)")[0];
                indexableFieldNames.add(fieldNameToIndex);
            }
            entity.setProperty(fieldName, indexableFieldNames);
        }

    }

    public static List<FieldFilterCollectionEntry> parseList(List<String> list){
        if (list == null) return null;

        List<FieldFilterCollectionEntry> result = new ArrayList<>();
        for (String item : list) {
            result.add(parseEntry(item));
        }
        return result;
    }

    public static FieldFilterCollectionEntry parseEntry(String item){
        // The value is only the text between the first and second operator, e.g. "a==b==c" gives
        // "b". An entry with nothing after its operator gives an empty value.
        String[] parts = item.split("(==|!=|>=|<=|\\*=)", -1);
        String fieldName = parts[0];
        String value = parts[1];
        // The operator is the two characters right after the field name, so "hp>=10" gives
        // fieldName "hp", operator ">=" and value "10"; each operator the split matches is two
        // characters long.
        String operatorStr = item.substring(fieldName.length(), fieldName.length() + 2);
        Operator operator = null;
        if(operatorStr.equals("=="))
            operator = Operator.EQUALS;
        else if(operatorStr.equals("!="))
            operator = Operator.NOT_EQUALS;
        else if(operatorStr.equals(">="))
            operator = Operator.GREATER_THAN_EQUAL_TO;
        else if(operatorStr.equals("<="))
            operator = Operator.LESS_THAN_EQUAL_TO;
        else if(operatorStr.equals("*="))
            operator = Operator.CONTAINS;

        FieldFilterCollectionEntry entry = new FieldFilterCollectionEntry();

        entry.fieldName = fieldName;
        entry.operator = operator;
        entry.value = value;

        return entry;
    }

    public static List<Query.Filter> generateFiltersFrom(List<FieldFilterCollectionEntry> fieldFilterList){
        List<Query.Filter> result = new ArrayList<>();

        // Only EQUALS entries become EQUAL predicates, and their value is passed as a String;
        // entries with any other operator add nothing to the result.
        for(FieldFilterCollectionEntry entry : fieldFilterList){
            if(entry.operator == Operator.EQUALS){
                result.add(new Query.FilterPredicate(entry.fieldName, Query.FilterOperator.EQUAL, entry.value));
            }
        }

        return result;
    }

    /**
     * One parsed expression; equals and hashCode cover all three fields, so entries compare by
     * content.
     */
    public static class FieldFilterCollectionEntry{
        public String fieldName;
        public Operator operator;
        public String value;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FieldFilterCollectionEntry that = (FieldFilterCollectionEntry) o;
            return (
                    Objects.equals(fieldName, that.fieldName) &&
                    operator == that.operator &&
                    Objects.equals(value, that.value)
            );
        }

        @Override
        public int hashCode() {
            return Objects.hash(fieldName, operator, value);
        }
    }

    public enum Operator{
        EQUALS,
        NOT_EQUALS,
        GREATER_THAN_EQUAL_TO,
        LESS_THAN_EQUAL_TO,
        LESS_THAN,
        GREATER_THAN,
        CONTAINS

    }
}
