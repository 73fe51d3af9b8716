/*
 * Defines a field type that stays out of the editor. It renders no markup and is never collapsed.
 * Both parse overloads return null whatever the input, and setting a value through it does
 * nothing. As a result, writes made through this type leave the stored property unchanged.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeRawData extends FieldType {
    public FieldTypeRawData(DBSchema schema, SchemaField field){
        super(schema,field);
    }

    @Override
    public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fieldName) throws InvalidFieldValueException {
        return "";
    }

    @Override
    public boolean isCollapsable() {
        return false;
    }

    @Override
    public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
        // Any submitted text is dropped here, so the raw property is never validated or rebuilt
        // from form input.
        return null;
    }

    @Override
    public Object parseValue(SchemaEntity sEntity, String[] value) throws InvalidFieldValueException {
        return null;
    }

    @Override
    public void setValueOnEntity(PropertyContainerEntityBase entity, String fieldName, Object value) {
        return;
    }
}
