/*
 * Offers, as enum choices, the field names of the entity or aspect named by the field's default
 * value, and parsing accepts only one of those names. getValidValues rebuilds the list on every
 * call, so parseValue always checks against the current schema.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.SchemaAspect;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaEntityBase;
import com.elvovel.gef.SchemaField;

import java.util.ArrayList;
import java.util.List;

public class FieldTypeFieldName extends FieldTypeEnum {

	public FieldTypeFieldName(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	public List<String> getValidValues() {
		List<String> result = new ArrayList<String>();

		String kind = (String) field.getDefaultValue();

    	SchemaEntityBase sEntity = null;

    	SchemaEntity sEntityEntity = db.getSchemaEntityByName(kind);
    	SchemaAspect sAspect = db.getSchemaAspectByName(kind);

    	// A name that is both an entity and an aspect, or neither, yields a one-item list holding
    	// an error message instead of field names.
    	if (sEntityEntity != null && sAspect != null) {
    		result.add("[Error: '"+kind+"' resolves to both an aspect and an entity]");
    		return result;
    	} else if (sEntityEntity!=null) sEntity = sEntityEntity;
    	else if (sAspect != null) sEntity = sAspect;

    	if (sEntity == null) {
    		result.add("[Error: '"+kind+"' is an invalid entity name]");
    		return result;
    	}

    	// An aspect's fields are written "aspectName:field". An entity's own fields stay bare, and
    	// then the fields of every aspect in the schema are appended with that prefix.
    	for (SchemaField f : sEntity.getFields()) {
    		if (sAspect != null) result.add(sAspect.getName()+":"+f.getName());
    		else result.add(f.getName());
    	}

    	if (sAspect == null) {
    		for(String aspectName :db.getSchemaAspectIds()) {
    			SchemaAspect schemaAspect = db.getSchemaAspectByName(aspectName);
    			for (SchemaField f : schemaAspect.getFields()) {
        			result.add(schemaAspect.getName()+":"+f.getName());
        		}
    		}

    	}

		return result;
	}

	@Override
	String schemaFieldUI_DefaultTextboxPlaceholder() {
		return "Entity or Aspect name";
	}

	@Override
	String schemaFieldUI_DefaultTextboxHint() {

		// The hint lists the names of all schema entities, separated by ", ".
		StringBuilder sb = new StringBuilder();

		List<SchemaEntityBase> schemaEntities = db.getSchemaEntities();

		boolean firstTime = true;
		for (SchemaEntityBase s : schemaEntities) {
			if (!firstTime) sb.append(", ");
			else firstTime = false;

			sb.append(s.getName());
		}

		return sb.toString();
	}


	@Override
	public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {

		// The value must equal one of the listed names exactly; null is rejected as well.
		List<String> validValues = getValidValues();

		if (value == null || !validValues.contains(value))
			throw new InvalidFieldValueException(field, "'"+value+"' is not a valid entity or aspect name.");

		return value;

	}


}
