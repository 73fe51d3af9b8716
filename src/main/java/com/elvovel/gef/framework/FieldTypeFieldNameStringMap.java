/*
 * A map field whose keys must be field names of one entity kind and whose string values must match
 * an optional regex, both configured by a default value of the form "kind||regex".
 * parseValue_KeyPart and parseValue_ValuePart each receive the whole pair text and split it
 * themselves at the first "}}".
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

public class FieldTypeFieldNameStringMap extends FieldTypeMapBase<String> {


	public FieldTypeFieldNameStringMap(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

    @Override
    protected String parseValue_KeyPart(String keyValuePair) throws InvalidFieldValueException {
        // The key is the text from the third character up to the first "}}", so "{{hp}}10" gives
        // "hp".
        int i = keyValuePair.indexOf("}}");
        if (i==-1) throw new IllegalArgumentException("Malformed key value pair: "+keyValuePair);
        String fieldName = keyValuePair.substring(2, i);


        // The fieldName has to correspond to an actual field on the entity specified by the 'defaultValue'
        // configuration
        String kind = getEntityKind();
        SchemaEntity sEntity = db.getSchemaEntityByName(kind);
        // A kind missing from the schema is a configuration error and throws RuntimeException; an
        // unknown key is an input error and throws InvalidFieldValueException.
        if (sEntity == null) throw new RuntimeException("Invalid field configuration for field '"+field.getName()+"'. Unable to find kind in schema: "+kind);
        SchemaField sField = sEntity.getFieldByName(fieldName);
        if (sField == null) throw new InvalidFieldValueException(field, "The key '"+fieldName+"' is not a valid field on the '"+kind+"' entity type.");


        return fieldName;
    }

    @Override
    protected String parseValue_ValuePart(String keyValuePair) throws InvalidFieldValueException {
        int i = keyValuePair.indexOf("}}");
        if (i==-1) throw new IllegalArgumentException("Malformed key value pair: "+keyValuePair);
        // The value is everything after the first "}}", so "{{hp}}10" gives "10" and "{{hp}}"
        // gives an empty string.
        String s = keyValuePair.substring(i+2);

        // The value has to conform to the regex specified by the 'defaultValue' configuration
        String regex = getValueRegex();
        // String.matches requires the whole value to match; with no regex configured, any value
        // passes.
        if (regex!=null && !s.matches(regex)) throw new InvalidFieldValueException(field, "The value '"+s+"' does not match the regex: "+regex);

        return s;
    }


	/**{@inheritDoc}**/
	 @Override
	public boolean isValidDefaultValue(String defaultValue) {
		// An empty or missing configuration is allowed; otherwise "||" must appear somewhere in
		// it.
		if (defaultValue == null || defaultValue.equals("")) return true;
		return defaultValue.matches(".*\\|\\|.*");
	}

	@Override
	String schemaFieldUI_DefaultTextboxPlaceholder() {
		return "entityKind||regex";
	}

	@Override
	String schemaFieldUI_DefaultTextboxHint() {
		return "entityKind||regex";
	}







	private String getEntityKind() {
		String composite = (String) field.getDefaultValue();
		if (composite == null) throw new RuntimeException("Invalid field configuration for '"+field.getName()+"'. Configuration must specify a kind.");
		if (composite.contains("||")) {
			return composite.split("\\|\\|")[0];
		} else return composite;
	}

	private String getValueRegex() {
		String composite = (String) field.getDefaultValue();
		if (composite == null) return null;
		if (composite.contains("||")) {
			String[] regexes = composite.split("\\|\\|");
			// A regex is used only when splitting on "||" gives exactly two parts: "Item||[0-9]+"
			// yields "[0-9]+", while a plain "Item" yields none.
			if (regexes.length == 2) return regexes[1];
			else return null;
		} else return null;
	}


}
