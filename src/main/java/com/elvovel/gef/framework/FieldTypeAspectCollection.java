/*
 * Parses a collection field whose only allowed entries are the schema's aspect ids, which
 * db.getSchemaAspectIds supplies as both option names and option values. Both parseValue overloads
 * delegate to the base parser and then check every entry. Modifier validation reuses the same
 * check but returns the error message instead of throwing.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FieldTypeAspectCollection extends FieldTypeCollectionBase<String> {

    public FieldTypeAspectCollection(DBSchema schema, SchemaField field) {
        super(schema, field);
    }

    @Override
    public List<String> getOptionValues(PropertyContainerEntityBase dataEntity, String fieldName) {
        return db.getSchemaAspectIds();
    }

    @Override
    public List<String> getOptionNames(PropertyContainerEntityBase dataEntity, String fieldName) {
        return db.getSchemaAspectIds();
    }

    /**
     * A null list passes. The ids are put into a set once, and the first entry not found there
     * throws with a message naming it.
     */
    public void validateValues(List<String> values) throws InvalidFieldValueException {
        if (values == null) {
            return;
        }
        Set<String> allowedValues = new HashSet<String>(db.getSchemaAspectIds());
        for (String val : values) {
            if (!allowedValues.contains(val)) {
                throw new InvalidFieldValueException(field, val + " is not a valid aspect id.");
            }
        }
    }

    @Override
    public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
        // Parses with the base class first, so validation sees the parsed list; a null result
        // passes unchecked.
        List<String> result = (List<String>) super.parseValue(sEntity, value);
        validateValues(result);
        return result;
    }

    @Override
    public Object parseValue(SchemaEntity sEntity, String[] value) throws InvalidFieldValueException {
        List<String> result = (List<String>) super.parseValue(sEntity, value);
        validateValues(result);
        return result;
    }

    @Override
    public boolean supportsModifierType() {
        return true;
    }

    @Override
    public List<String> getOptionNames_ModifierTypeAdditions(PropertyContainerEntityBase dataEntity, String fieldName) {
        return getOptionNames(dataEntity, fieldName);
    }

    @Override
    public List<String> getOptionValues_ModifierTypeAdditions(PropertyContainerEntityBase dataEntity, String fieldName) {
        return getOptionValues(dataEntity, fieldName);
    }

    /**
     * Converts a validation exception into its message. A null return means the value is valid.
     */
    @Override
    public String validateModifierTypeValue(String modifierValue) {
        try {
            validateValues(Collections.singletonList(modifierValue));
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Override
    public String validateModifierTypeValue(String[] modifierValues) {
        try {
            validateValues(Arrays.asList(modifierValues));
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }
}
