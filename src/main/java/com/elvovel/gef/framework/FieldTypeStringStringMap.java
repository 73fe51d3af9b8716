/*
 * Stores a string-to-string map whose submitted entries are pair strings. The key sits between a
 * two-character prefix and the first "}}", and the value follows it. The default value is
 * configured as "keyRegex||valueRegex". The static helpers read and write the map as an
 * EmbeddedEntity property.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFUtils;
import com.elvovel.gef.SchemaField;

import java.util.Map;

public class FieldTypeStringStringMap extends FieldTypeMapBase<String> {
    public FieldTypeStringStringMap(DBSchema schema, SchemaField field) {
        super(schema, field);
    }

    @Override
    protected String parseValue_KeyPart(String keyValuePair) throws InvalidFieldValueException {
        int i = keyValuePair.indexOf("}}");
        if (i == -1) {
            throw new IllegalArgumentException("Malformed key value pair: " + keyValuePair);
        }
        // Skips the two leading characters. In "{{size}}large", "}}" is at 6, so the key is
        // substring(2,6) = "size" and the value is substring(8) = "large".
        String s = keyValuePair.substring(2, i);
        String regex = getKeyRegex();
        // A null regex skips the check; otherwise the entire key must match.
        if (regex != null && !s.matches(regex)) {
            throw new InvalidFieldValueException(field, "The key '" + s + "' does not match the regex: " + regex);
        }
        return s;
    }

    @Override
    protected String parseValue_ValuePart(String keyValuePair) throws InvalidFieldValueException {
        int i = keyValuePair.indexOf("}}");
        if (i == -1) {
            throw new IllegalArgumentException("Malformed key value pair: " + keyValuePair);
        }
        String s = keyValuePair.substring(i + 2);

        String regex = getValueRegex();
        if (regex != null && !s.matches(regex)) {
            throw new InvalidFieldValueException(field, "The value '" + s + "' does not match the regex: " + regex);
        }
        return s;
    }

    @Override
    public boolean isValidDefaultValue(String defaultValue) {
        if (defaultValue == null || defaultValue.equals("")) {
            return true;
        }
        // The configuration only has to contain "||"; neither regex is compiled here.
        return defaultValue.matches(".*\\|\\|.*");
    }

    @Override
    String schemaFieldUI_DefaultTextboxPlaceholder() {
        return "regex||regex";
    }

    @Override
    String schemaFieldUI_DefaultTextboxHint() {
        return "regex||regex";
    }

    /* Custom Methods */

    private String getKeyRegex() {
        String composite = (String) field.getDefaultValue();
        if (composite == null) {
            return null;
        }
        if (composite.contains("||")) {
            // An empty key regex becomes null, so "||[0-9]+" leaves keys unchecked and requires
            // values to be all digits.
            String keyRegex = composite.split("\\|\\|")[0];
            return keyRegex.isEmpty() ? null : keyRegex;
        }
        return null;
    }

    private String getValueRegex() {
        String composite = (String) field.getDefaultValue();
        if (composite == null) {
            return null;
        }
        if (composite.contains("||")) {
            String[] regexes = composite.split("\\|\\|");
            // split drops trailing empty strings, so "[a-z]+||" yields one element and no value
            // regex. Text with a second "||" yields more than two parts and also no value regex.
            if (regexes.length == 2) {
                return regexes[1];
            }
        }
        return null;
    }






    /* Static Methods */

    public static Map<String, String> valueOf(CachedEntity entity, String fieldName) {
        if (entity == null) throw new IllegalArgumentException("Entity cannot be null.");
        EmbeddedEntity rawValue = (EmbeddedEntity)entity.getProperty(fieldName);
        if (rawValue == null) return null;
        // The property must hold an EmbeddedEntity, and its property map is cast to String values
        // without converting them.
        return (Map<String, String>)(Map)rawValue.getProperties();
    }
    public static void setValue(CachedEntity entity, String fieldName, Map<String, String> value) {
        if (entity == null) throw new IllegalArgumentException("Entity cannot be null.");
        // A null map clears the property; otherwise the entries are copied into a new
        // EmbeddedEntity.
        if (value == null) {
            entity.setProperty(fieldName, null);
        } else {
            EmbeddedEntity newVal = new EmbeddedEntity();
            GEFUtils.addAllMapToEmbeddedEntity(newVal, value);
            entity.setProperty(fieldName, newVal);
        }
    }
}
