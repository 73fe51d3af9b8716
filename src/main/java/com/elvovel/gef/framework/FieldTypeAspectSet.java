/*
 * Keeps the aspect-id parsing and validation of its parent but removes duplicate entries from the
 * parsed list.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class FieldTypeAspectSet extends FieldTypeAspectCollection {

    public FieldTypeAspectSet(DBSchema schema, SchemaField field) {
        super(schema, field);
    }

    @Override
    public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
        List<String> collection = (List<String>) super.parseValue(sEntity, value);
        if (collection == null) {
            return null;
        }
        // LinkedHashSet keeps the first occurrence of each entry in its original order, so [x,y,x]
        // becomes [x,y]. The ids were already validated by the parent.
        return new ArrayList<String>(new LinkedHashSet<String>(collection));
    }

    @Override
	public Object parseValue(SchemaEntity sEntity, String[] value) throws InvalidFieldValueException {
    	List<String> collection = (List<String>) super.parseValue(sEntity, value);
        if (collection == null) {
            return null;
        }
        return new ArrayList<String>(new LinkedHashSet<String>(collection));
	}
    
}
