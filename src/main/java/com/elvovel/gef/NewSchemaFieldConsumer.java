/*
 * Captures the arguments for one new schema field and, when accept is called with a loaded schema,
 * passes them together with that schema to DBSchemaService.addFieldToLoadedSchema. Because it is a
 * raw Consumer it accepts any object, so the argument must be a DatabaseDrivenDBSchema or the cast
 * throws ClassCastException.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;

import java.util.function.Consumer;

public final class NewSchemaFieldConsumer implements Consumer {
    public final Key key;
    public final CachedEntity entity;
    public final String name;
    public final SchemaFieldType type;
    public final Object defaultValue;
    public final String description;
    public final boolean requiredField;
    public final boolean unindexedField;

    public NewSchemaFieldConsumer(Key key, CachedEntity entity, String name, SchemaFieldType type, Object defaultValue, String description, boolean requiredField, boolean unindexedField) {
        this.key = key;
        this.entity = entity;
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.description = description;
        this.requiredField = requiredField;
        this.unindexedField = unindexedField;
    }

    @Override
    public final void accept(Object schema) {
        // All captured values are final, so the same consumer passes the same arguments each time
        // it is applied.
        DBSchemaService.addFieldToLoadedSchema(this.key, this.entity, this.name, this.type, this.defaultValue, this.description, this.requiredField, this.unindexedField, (DatabaseDrivenDBSchema)schema);
    }
}
