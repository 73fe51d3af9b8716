/*
 * Inherits all string collection behavior, including the regex checks and the double-click editing
 * script.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.SchemaField;

public class FieldTypeStringSubstitutableCollection extends FieldTypeStringCollection {
    public FieldTypeStringSubstitutableCollection(DBSchema schema, SchemaField field){
        super(schema,field);
    }
}
