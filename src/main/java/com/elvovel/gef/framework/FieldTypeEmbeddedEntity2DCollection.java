/*
 * Stores a field whose value is a grid of embedded entities, converting between raw datastore
 * lists and wrapped containers. getValueFromEntity reads the flat list of embedded entities plus a
 * companion '<field>|metadata' list of longs and packs them, wrapped, into a ValueStruct.
 * setValueOnEntity takes such a struct, turns any placeholder items into freshly keyed embedded
 * entities, unwraps everything and writes both properties back. Text conversion goes through the
 * key string: getStringOfValue emits it, getValueFromString parses it back, and the add-row and
 * add-column hooks embed it with a display name in browser calls.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.PropertyContainerEmbeddedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;
import com.elvovel.gef.SchemaFieldType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FieldTypeEmbeddedEntity2DCollection extends FieldType2DCollectionBase<PropertyContainerEmbeddedEntity> {

    public FieldTypeEmbeddedEntity2DCollection(DBSchema db, SchemaField field) {
        super(db, field);
    }

    /**
     * Casts the generic two-level object list to embedded entities without checking element types,
     * exactly as getFieldValueAs2DEmbeddedEntityList does.
     */
    public static List<List<EmbeddedEntity>> getFieldValueAs2DKeyList(CachedEntity entity, String fieldName) {
        return (List) getFieldValueAs2DObjectList(entity, fieldName);
    }

    private String getDefaultKind() {
        String defaultValue = (String) field.getDefaultValue();
        return defaultValue;

    }

    /**
     * Uses the kind's label field value when the entity has one set, otherwise the entity's key
     * string. The kind must exist in the schema, because its label field is looked up first.
     */
    private String getEmbeddedEntityName(PropertyContainerEmbeddedEntity entity) {
        SchemaEntity schemaEntity = db.getSchemaEntityByName(entity.getKind());
        String dataEntityName = "(not set)";
        if (entity.getProperty(schemaEntity.getLabelField()) != null) {
            dataEntityName = entity.getProperty(schemaEntity.getLabelField()) + "";
        } else if (entity instanceof PropertyContainerEmbeddedEntity) {
            dataEntityName = entity.getKey().toString();
        } else if (entity.getOwningEntityKey().getName() != null)
            dataEntityName = entity.getOwningEntityKey().getName();
        return dataEntityName;
    }

    // *** Pseudo events ***
    @Override
    protected String getAddRowJavascript(GEFKey entityKey, PropertyContainerEmbeddedEntity value) {
        // Without a value the browser call gets only the quoted field id; with a value it also
        // gets the key string and display name, both escaped for a JavaScript string literal.
        String fieldIdQuoted = "\"" + getDataFieldId(entityKey) + "\"";
        if (value == null)
            return "addRow_EmbeddedEntity2DCollection(event, " + fieldIdQuoted + ");";
        else
            return "addRow_EmbeddedEntity2DCollection(event, " + fieldIdQuoted + ", \""
                    + textToJavascript(getStringOfValue(value)) + "\", \"" + textToJavascript(getEmbeddedEntityName(value)) + "\");";
    }

    @Override
    protected String getAddColumnJavascript(GEFKey entityKey, int row, PropertyContainerEmbeddedEntity value) {
        // Same shape as the row call with the row index after the field id, for example
        // addColumn_EmbeddedEntity2DCollection(event, "id", 3); when no value is given.
        String fieldIdQuoted = "\"" + getDataFieldId(entityKey) + "\"";
        if (value == null)
            return "addColumn_EmbeddedEntity2DCollection(event, " + fieldIdQuoted + ", " + row + ");";
        else
            return "addColumn_EmbeddedEntity2DCollection(event, " + fieldIdQuoted + ", " + row + ", \""
                    + textToJavascript(getStringOfValue(value)) + "\", \"" + textToJavascript(getEmbeddedEntityName(value)) + "\");";
    }

    @Override
    String schemaFieldUI_DefaultTextboxPlaceholder() {
        return "EntityKind";
    }

    @Override
    String schemaFieldUI_DefaultTextboxHint() {
        return super.schemaFieldUI_DefaultTextboxHint();
    }

    @Override
    protected PropertyContainerEmbeddedEntity getValueFromString(String value) {
        // Text that parses as a key resolves to the entity it names; text that fails to parse for
        // any reason becomes a container built from that text instead of an error.
        GEFKey key = null;
        try {
            key = GEFKey.newFromString(db, value);
        } catch (Exception e) {
            return new PropertyContainerEmbeddedEntity(value);
        }
        return (PropertyContainerEmbeddedEntity) key.getEntity(db);
    }

    @Override
    protected String getStringOfValue(PropertyContainerEmbeddedEntity value) {
        return value.getKey().toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getValueFromEntity(PropertyContainerEntityBase entity, String fieldName) {
        List<EmbeddedEntity> collection = (List<EmbeddedEntity>) entity.getProperty(fieldName);
        List<Long> metadata = (List<Long>) entity.getProperty(fieldName + "|metadata");

        // INTEGRITY CHECK
        // Under what circumstances does one of those lists exists while the other doesn't?
        if ((collection == null || collection.isEmpty()) || (metadata == null || metadata.isEmpty()))
            return null;

        // Reached only when both the entity list and the metadata list are non-empty; if either is
        // missing or empty the whole field reads as null.
        List<PropertyContainerEmbeddedEntity> pceeList = new ArrayList<PropertyContainerEmbeddedEntity>();
        int i = 0;
        for (EmbeddedEntity e : collection) {
            // Each item gets a path from the parent key, field name and position, so with field
            // 'cells' the third item gets '<key>@cells[2]'. The index counts through the flat
            // list.
            pceeList.add(new PropertyContainerEmbeddedEntity(entity.getOwningEntity(), e, entity.getKindFor(db, fieldName), PropertyContainerEmbeddedEntity.parseEmbeddedFieldNamePathFromKeyString(entity.getKey().toString() + "@" + fieldName + "[" + i + "]")));
            i++;
        }

        // We have to build the value object here, with the actual wrapped entities
        ValueStruct result = new ValueStruct();
        result.collection = pceeList;
        // Metadata is passed through as read; only the entities are wrapped.
        result.metadata = metadata;

        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValueOnEntity(PropertyContainerEntityBase entity, String fieldName, Object value) {
        ValueStruct v = (ValueStruct) value;
        // A null value is handed to the superclass to clear the field, skipping both property
        // writes below.
        if (v == null) {
            super.setValueOnEntity(entity, fieldName, null);
            return;
        }

        for (int i = 0; i < v.collection.size(); i++) {
            // Placeholders are replaced inside the caller's collection, so the struct passed in is
            // modified.
            if (v.collection.get(i).isPlaceholder()) {

                final String embeddedEntityKind = entity.getKindFor(db, fieldName);

                EmbeddedEntity newEntity = new EmbeddedEntity();
                // The new embedded entity gets a key of the field's kind with a random long id.
                newEntity.setKey(KeyFactory.createKey(embeddedEntityKind, new Random().nextLong()));

                String existingPath = entity.getKey().embeddedEntityDataPath;
                if (existingPath == null)
                    existingPath = "";

                PropertyContainerEmbeddedEntity newPCEE = new PropertyContainerEmbeddedEntity(entity.getOwningEntity(), newEntity, embeddedEntityKind, existingPath + "@" + fieldName + "[" + i + "]");
                SchemaEntity sEntity = newPCEE.getSchemaEntity(db);
                // The placeholder's name becomes the label only when the kind has a label field of
                // type String or Text; other label types leave the new entity unlabeled.
                if (sEntity.getLabelField() != null) {
                    SchemaFieldType fieldType = sEntity.getFieldByName(sEntity.getLabelField()).getType();
                    if (fieldType == SchemaFieldType.String || fieldType == SchemaFieldType.Text) {
                        String name = v.collection.get(i).getPlaceholderName();
                        newPCEE.setProperty(sEntity.getLabelField(), name);
                    }
                }
                v.collection.set(i, newPCEE);
            }
        }

        // An empty collection leaves eeList null, so the field is written as null rather than an
        // empty list.
        List<EmbeddedEntity> eeList = null;
        if (v.collection != null)
            for (PropertyContainerEmbeddedEntity pcee : v.collection) {
                if (eeList == null)
                    eeList = new ArrayList<EmbeddedEntity>();
                eeList.add((EmbeddedEntity) pcee.getUnwrappedEntity());
            }

        // And now we set the data
        entity.setProperty(fieldName, eeList);
        // Metadata is stored unindexed under the '<field>|metadata' name that getValueFromEntity
        // reads.
        entity.setUnindexedPropertyManually(fieldName + "|metadata", v.metadata);
    }

    public static List<List<EmbeddedEntity>> getFieldValueAs2DEmbeddedEntityList(CachedEntity entity, String fieldName) {
        return (List) getFieldValueAs2DObjectList(entity, fieldName);
    }
}
