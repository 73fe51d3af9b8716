/*
 * Placeholder field type: its editor shows only a not-implemented notice and it is never
 * collapsed, while parsing and storage fall back to the base field type.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaField;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeStaticEntityList extends FieldType {
    public FieldTypeStaticEntityList(DBSchema schema, SchemaField field){
        super(schema,field);
    }


    @Override
    public boolean isCollapsable() {
        return false;
    }

    @Override
    public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fullFieldName) throws InvalidFieldValueException {
        return "StaticEntityList field type not implemented.";
    }
}
