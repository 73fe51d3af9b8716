/*
 * Stores a two-dimensional list of strings. Each cell is kept as its own text and checked against
 * the field's default value, which is used as a regex.
 */
package com.elvovel.gef.framework;

import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.SchemaField;

import java.util.List;

public class FieldTypeString2DCollection extends FieldType2DCollectionBase<String> {
    public FieldTypeString2DCollection(DBSchema schema, SchemaField field){
        super(schema,field);
    }
    
    public static List<List<String>> getFieldValueAs2DStringList(CachedEntity entity, String fieldName){
        // Double cast over the base's object list; no per-element conversion happens.
        return (List<List<String>>) (List<?>)getFieldValueAs2DObjectList(entity,fieldName);
    }

    @Override
    protected String getStringOfValue(String value){
        return value;
    }
    @Override
    protected String getValueFromString(String value) throws InvalidFieldValueException
    {
        String regex = (String)this.field.getDefaultValue();
        // The regex must match the whole cell; a null or empty regex accepts anything.
        if (regex != null && !regex.equals("") && !value.matches(regex)){
            throw new InvalidFieldValueException(field, "The field value does not match the following regex: "+regex);
        }
        return value;
    }
}
