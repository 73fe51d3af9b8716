/*
 * Turns an entity object into a JSONObject by reflection. serialize asks getStoredFields for the
 * field list, reads each field's value and hands every non-null value to toJsonValue, which
 * converts it recursively. The key is the field name, passed through toSnakeCase when the entity's
 * class carries SnakeCaseKind. The serializer keeps no state between calls, so the shared instance
 * can be reused for any number of entities.
 */
package com.elvovel.database.framework;

import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Writes an entity class's stored fields as JSON: every non-static, non-transient field of the
 * class and its superclasses, superclass fields first. Names are snake case for classes marked
 * {@link SnakeCaseKind}. Null fields are left out; enums are written by name, dates as epoch
 * milliseconds, maps and collections element by element.
 */
public class UPEntityJsonSerializer {
    /**
     * The class has no fields of its own, so one shared instance serves every caller.
     */
    public static final UPEntityJsonSerializer instance = new UPEntityJsonSerializer();

    public JSONObject serialize(Object entity) {
        JSONObject json = new JSONObject();
        // The annotation is looked up on the entity's runtime class, and the result applies to
        // every key, including keys from superclass fields.
        boolean snakeCase = entity.getClass().isAnnotationPresent(SnakeCaseKind.class);
        for (Field field : getStoredFields(entity.getClass())) {
            Object value;
            try {
                // Needed because stored fields may be private; without it field.get throws
                // IllegalAccessException for them.
                field.setAccessible(true);
                value = field.get(entity);
            } catch (IllegalAccessException ex) {
                // A field that cannot be read stops the whole serialization instead of being
                // skipped.
                throw new IllegalStateException("Cannot read field " + field, ex);
            }
            // Null fields get no key at all, so a reader sees an absent key, not a JSON null.
            if (value != null)
                json.put(snakeCase ? toSnakeCase(field.getName()) : field.getName(), toJsonValue(value));
        }
        return json;
    }

    private static List<Field> getStoredFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Recursing first puts superclass fields ahead of the class's own fields, and the
        // recursion stops at Object.
        if (clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class)
            fields.addAll(getStoredFields(clazz.getSuperclass()));
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Synthetic fields, such as the hidden outer-instance reference of an inner class, are
            // not entity data.
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic())
                fields.add(field);
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    private static Object toJsonValue(Object value) {
        // Enums are checked first and written by name(), so they never fall through to toString().
        if (value instanceof Enum)
            return ((Enum<?>) value).name();
        if (value instanceof Date)
            return ((Date) value).getTime();
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                object.put(String.valueOf(e.getKey()), e.getValue() == null ? null : toJsonValue(e.getValue()));
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object element : (Collection<?>) value)
                array.add(element == null ? null : toJsonValue(element));
            return array;
        }
        // These values are returned unchanged, leaving their encoding to JSONObject and JSONArray.
        if (value instanceof String || value instanceof Number || value instanceof Boolean)
            return value;
        // Any other type falls back to its toString().
        return value.toString();
    }

    /**
     * "creditAmount" gives "credit_amount".
     */
    static String toSnakeCase(String name) {
        // Each upper-case letter becomes an underscore followed by its lower-case form, so
        // "processorPricesInCents" becomes "processor_prices_in_cents". A leading capital gives a
        // leading underscore: "Name" becomes "_name".
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
