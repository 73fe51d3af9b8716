package com.elvovel.cacheddatastore;

import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.Text;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A datastore Entity as the application handles it. Text values read back as Strings, and
 * setProperty follows the schema: a field typed "Text" (or a string too long to index) is stored
 * as Text, and an unindexed field is stored unindexed. The *Manually setters skip the schema.
 */
public class CachedEntity implements Serializable {

    private static final long serialVersionUID = 6187311432917052121L;

    /** The datastore refuses indexed strings longer than this many bytes. */
    private static final int MAX_INDEXED_STRING_BYTES = 1500;

    private final Entity entity;

    public CachedEntity(String kind) {
        this(new Entity(kind));
    }

    public CachedEntity(String kind, String keyName) {
        this(new Entity(kind, keyName));
    }

    public CachedEntity(String kind, long id) {
        this(new Entity(kind, id));
    }

    public CachedEntity(Key key) {
        this(new Entity(key));
    }

    private CachedEntity(Entity entity) {
        if (entity == null)
            throw new IllegalArgumentException("entity cannot be null.");
        this.entity = entity;
    }

    /**
     * @return null for a null entity
     */
    public static CachedEntity wrap(Entity entity) {
        if (entity == null)
            return null;
        return new CachedEntity(entity);
    }

    public Entity getEntity() {
        return entity;
    }

    public Key getKey() {
        return entity.getKey();
    }

    public String getKind() {
        return entity.getKind();
    }

    public Long getId() {
        return entity.getKey().getId();
    }

    public Object getProperty(String fieldName) {
        Object value = entity.getProperty(fieldName);
        if (value instanceof Text)
            return ((Text) value).getValue();
        return value;
    }

    public boolean hasProperty(String fieldName) {
        return entity.hasProperty(fieldName);
    }

    /**
     * The stored values as they are in the entity (Text is not unwrapped here).
     */
    public Map<String, Object> getProperties() {
        return entity.getProperties();
    }

    public void removeProperty(String fieldName) {
        entity.removeProperty(fieldName);
    }

    public void setProperty(String fieldName, Object value) {
        boolean unindexed = false;
        CachedSchema schema = SchemaInitializer.getSchema();
        if (schema != null) {
            if (value instanceof String && "Text".equals(schema.getFieldTypeName(getKind(), fieldName)))
                value = new Text((String) value);
            unindexed = schema.isFieldUnindexed(getKind(), fieldName);
        }
        if (value instanceof String && ((String) value).getBytes(StandardCharsets.UTF_8).length > MAX_INDEXED_STRING_BYTES)
            value = new Text((String) value);

        if (unindexed)
            entity.setUnindexedProperty(fieldName, value);
        else
            entity.setProperty(fieldName, value);
    }

    public void setPropertyManually(String fieldName, Object value) {
        entity.setProperty(fieldName, value);
    }

    public void setUnindexedPropertyManually(String fieldName, Object value) {
        entity.setUnindexedProperty(fieldName, value);
    }

    @Override
    public String toString() {
        return "CachedEntity" + entity.getKey();
    }
}
