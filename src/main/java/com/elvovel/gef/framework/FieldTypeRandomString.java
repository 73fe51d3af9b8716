/*
 * Adds no behavior of its own: rendering, regex validation and modifier handling all come from the
 * string field type it extends.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.SchemaField;

public class FieldTypeRandomString extends FieldTypeString {
    public FieldTypeRandomString(DBSchema schema, SchemaField field){
        super(schema,field);
    }
}
