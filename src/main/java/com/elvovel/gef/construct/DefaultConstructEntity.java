/*
 * Represents a construct definition as a schema entity plus an ordered property map, and copies
 * definition values onto live objects. An instance wraps a SchemaEntity and a LinkedHashMap filled
 * from a definition and serves get and set by field name. The static generateEntityFrom works on a
 * GameObject, PropertyContainerEntityBase, CachedEntity or EmbeddedEntity. It finds the object's
 * schema kind, copies each schema field present in the map, then each field of every aspect the
 * object already lists, converting each value first. For a GameObject with UPPhysicalCoreAspect,
 * it last fills that aspect's Name and Class.
 */
package com.elvovel.gef.construct;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Text;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.DBUtils;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaAspect;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;
import com.elvovel.gef.SchemaFieldType;
import com.elvovel.gef.framework.FieldType;
import com.elvovel.gef.framework.SubEntityCapable;
import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultConstructEntity implements ConstructEntityWrapper {

    /**
     * Keeps insertion order. setProperty changes only this map, while the stored values are the
     * same objects the definition held.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    private final SchemaEntity schemaEntity;

    /**
     * The schema entity is resolved from the definition's kind. An unknown kind throws
     * IllegalArgumentException, so an instance built this way never has a null schemaEntity.
     */
    public DefaultConstructEntity(DBSchema schema, PropertyContainerEntityBase definitionEntity) {
        String schemaEntityName = definitionEntity.getKind();
        this.schemaEntity = schema.getSchemaEntityByName(schemaEntityName);
        if (this.schemaEntity == null)
            throw new IllegalArgumentException("The definition entity we were given is not part of the schema. Unable to find schema entity for '" + schemaEntityName + "'.");
        this.properties.putAll(definitionEntity.getProperties());
    }

    /**
     * Stores schemaEntity without checking it and starts with no properties. If schemaEntity is
     * null, getSchemaField throws NullPointerException.
     */
    public DefaultConstructEntity(SchemaEntity schemaEntity) {
        this.schemaEntity = schemaEntity;
    }

    public DefaultConstructEntity(SchemaEntity schemaEntity, CachedEntity definitionEntity) {
        this(schemaEntity);
        this.properties.putAll(definitionEntity.getProperties());
    }

    @Override
    public SchemaEntity getSchemaEntity() {
        return this.schemaEntity;
    }

    @Override
    public SchemaField getSchemaField(String fieldName) {
        return this.schemaEntity.getFieldByName(fieldName);
    }

    @Override
    public Object getProperty(String fieldName) {
        // Returns null both for a field that was never set and for one set to null.
        return this.properties.get(fieldName);
    }

    @Override
    public void setProperty(String fieldName, Object value) {
        this.properties.put(fieldName, value);
    }

    /**
     * Passing a null sourceKind turns off sub-entity dropping in the conversion step. It also
     * leaves a keyless EmbeddedEntity to take its kind from its "subentityKind" property.
     */
    public static void generateEntityFrom(DBSchema schema, Object object, Map<String, Object> properties) {
        generateEntityFrom(schema,object,null, properties);
    }

    public static void generateEntityFrom(DBSchema schema, Object object, String sourceKind, Map<String, Object> properties) {
        // A null map is a no-op, and the object is left unchanged.
        if (properties == null)
            return;

        String schemaKind = null;
        if (object instanceof GameObject) {
            schemaKind = ((GameObject<?>)object).getSchemaKind();
        } else if (object instanceof PropertyContainerEntityBase) {
            schemaKind = ((PropertyContainerEntityBase)object).getKind();
        } else if (object instanceof CachedEntity) {
            schemaKind = ((CachedEntity)object).getKind();
        } else if (object instanceof EmbeddedEntity) {
            EmbeddedEntity ee = ((EmbeddedEntity)object);

            // For an EmbeddedEntity the kind comes from its key first, then from sourceKind, then
            // from its "subentityKind" property. If all three are absent, schemaKind stays null
            // and is passed to the schema lookup as it is.
            if(ee.getKey() != null){
                schemaKind = ee.getKey().getKind();
            } else if (sourceKind != null) {
                schemaKind = sourceKind;
            } else {
                //if we cant find a key to determine schema kind we should instead look into the properties of the embedded entity

                Object subKind = ee.getProperty("subentityKind");

                if (subKind != null) {
                    schemaKind = subKind.toString();
                }
            }
        }
        else
            throw new RuntimeException("Unhandled object type: " + object.getClass().getSimpleName());

        // An unknown kind throws before any property is written, so the object is never partly
        // updated.
        SchemaEntity sEntity = schema.getSchemaEntityByName(schemaKind);
        if (sEntity == null)
            throw new IllegalArgumentException("The schema for kind '" + schemaKind + "' is not found in the database.");


        // DEBUG: Log what properties we're trying to set and what fields are available
        System.out.println("[SPAWN-DEBUG] generateEntityFrom: schemaKind=" + schemaKind + ", objectType=" + object.getClass().getSimpleName());

        System.out.println("[SPAWN-DEBUG]   properties.containsKey(FIELD_Name)=" + properties.containsKey("FIELD_Name") + ", value=" + properties.get("FIELD_Name"));
        System.out.println("[SPAWN-DEBUG]   properties.containsKey(FIELD_Class)=" + properties.containsKey("FIELD_Class") + ", value=" + properties.get("FIELD_Class"));
        System.out.println("[SPAWN-DEBUG]   sEntity.getFields().size()=" + sEntity.getFields().size());
        // Check if schema contains FIELD_Name or FIELD_Class
        boolean hasFieldName = false;
        boolean hasFieldClass = false;
        // This scan only feeds the log line below and changes nothing.
        for(SchemaField f : sEntity.getFields()) {
            if("FIELD_Name".equals(f.getName())) hasFieldName = true;
            if("FIELD_Class".equals(f.getName())) hasFieldClass = true;
        }

        System.out.println("[SPAWN-DEBUG]   sEntity.getFields() contains FIELD_Name=" + hasFieldName + ", FIELD_Class=" + hasFieldClass);

        // Set all individual properties from the definition entity
        for(SchemaField sField : sEntity.getFields()) {
            String fieldName = sField.getName();

            // Only keys that are both in the map and schema fields are copied, and other map keys
            // are ignored. A key present with a null value is still written as null.
            if (properties.containsKey(fieldName)) {
                Object property = properties.get(fieldName);
                // sourceKind is passed on so that a value coming from a sub-entity source field
                // becomes null rather than being copied.
                property = convertSourcePropertyToDestinationProperty(schema,sField,sourceKind,fieldName,property);
                if (object instanceof GameObject)
                    ((GameObject<?>)object).setProperty(fieldName, property);
                else if (object instanceof PropertyContainerEntityBase)
                    ((PropertyContainerEntityBase)object).setProperty(fieldName, property);
                else if (object instanceof CachedEntity)
                    ((CachedEntity)object).setProperty(fieldName, property);
                else if (object instanceof EmbeddedEntity)
                    ((EmbeddedEntity)object).setProperty(fieldName, property);
            }
        }

        // Process the aspects
        Collection<String> aspectList = null;

        // Aspect names are read from the target object, not from the map, so only aspects the
        // object already has are filled.
        if (object instanceof GameObject)
            aspectList = ((GameObject<?>)object).getAspectNames();
        else if (object instanceof PropertyContainerEntityBase)
            aspectList = (Collection<String>) ((PropertyContainerEntityBase)object).getProperty("_aspects");
        else if (object instanceof CachedEntity)
            aspectList = (Collection<String>) ((CachedEntity)object).getProperty("_aspects");
        else if (object instanceof EmbeddedEntity)
            aspectList = (Collection<String>) ((EmbeddedEntity)object).getProperty("_aspects");

        if (aspectList != null) {
            for(String aspectId : aspectList) {
                // An aspect name missing from the schema is skipped silently.
                SchemaAspect sAspect = schema.getSchemaAspectByName(aspectId);
                if (sAspect != null) {
                    for(int i=0; i<sAspect.getFields().size(); i++) {
                        SchemaField sField = sAspect.getFields().get(i);
                        // Map keys for aspect fields are "aspectId:fieldName", so aspect "Stats"
                        // with field "HP" reads key "Stats:HP". A GameObject stores the bare name
                        // "HP" on its aspect, while the other three types store the prefixed key
                        // as a flat property.
                        String fieldName = aspectId + ":" + sField.getName();

                        if (properties.containsKey(fieldName)) {
                            Object property = properties.get(fieldName);
                            // The prefixed name goes to the conversion as the source field name,
                            // so the sub-entity check looks up the field type under
                            // "aspectId:fieldName".
                            property = convertSourcePropertyToDestinationProperty(schema,sField,sourceKind,fieldName,property);
                            if (object instanceof GameObject)
                                ((GameObject<?>)object).getAspect(aspectId).setProperty(sField.getName(), property);
                            else if (object instanceof PropertyContainerEntityBase)
                                ((PropertyContainerEntityBase)object).setProperty(fieldName, property);
                            else if (object instanceof CachedEntity)
                                ((CachedEntity)object).setProperty(fieldName, property);
                            else if (object instanceof EmbeddedEntity)
                                ((EmbeddedEntity)object).setProperty(fieldName, property);
                        }
                    }
                }
            }
        }

        // Map Entity-level Name/Class fields to the Core aspect if Core aspect exists
        if (object instanceof GameObject && aspectList != null && aspectList.contains("UPPhysicalCoreAspect")) {
            final GameObject<?> gameObject = (GameObject<?>)object;
            final GameAspect<?> coreAspect = gameObject.getAspect("UPPhysicalCoreAspect");
            if (coreAspect != null) {
                // Map entity-level Name field to core aspect if it wasn't already set
                if (properties.containsKey("FIELD_Name") && !properties.containsKey("UPPhysicalCoreAspect:FIELD_Name")) {
                    final Object fieldName = properties.get("FIELD_Name");
                    if (fieldName != null) {
                        coreAspect.setProperty("FIELD_Name", fieldName);
                        System.out.println("[SPAWN-DEBUG] Mapped entity FIELD_Name to UPPhysicalCoreAspect: " + fieldName);
                    }
                }
                // Map entity-level Class field to core aspect if it wasn't already set
                if (properties.containsKey("FIELD_Class") && !properties.containsKey("UPPhysicalCoreAspect:FIELD_Class")) {
                    final Object fieldClass = properties.get("FIELD_Class");
                    if (fieldClass != null) {
                        coreAspect.setProperty("FIELD_Class", fieldClass);
                        System.out.println("[SPAWN-DEBUG] Mapped entity FIELD_Class to UPPhysicalCoreAspect: " + fieldClass);
                    }
                }
            }
        }
    }

    /**
     * Returns null for null input. Otherwise the value is converted by destination type: Long
     * takes rounded Doubles and parsed Strings, Curve takes toString, and Text wraps
     * DBUtils.textToString. Any other value, such as an Integer for a Long field, passes through
     * unchanged. The result becomes null last if the source field's type is SubEntityCapable.
     */
    public static Object convertSourcePropertyToDestinationProperty(DBSchema db, SchemaField destinationSField, String sourceKind, String sourceFieldName, Object sourceProperty){

        if (sourceProperty != null) {
            if (destinationSField.getType() == SchemaFieldType.Long) {
                if (sourceProperty instanceof Double)
                    sourceProperty = Math.round((double)((Double)sourceProperty));
                else if(sourceProperty instanceof String){
                    // A blank or whitespace-only string clears the field. Other text goes to
                    // Long.parseLong, which throws NumberFormatException for input such as "1.5".
                    if(((String)sourceProperty).trim().equals(""))
                        sourceProperty = null;
                    else
                        sourceProperty = Long.parseLong((String) sourceProperty);
                }
            }
            else if (destinationSField.getType() == SchemaFieldType.Curve) {
                sourceProperty = sourceProperty.toString();
            }
            else if (destinationSField.getType() == SchemaFieldType.Text) {
                sourceProperty = new Text(DBUtils.textToString(sourceProperty));
            }

            // The check needs both the source kind and the field name. It uses the source schema's
            // field type, not the destination's, and runs after the conversion above.
            if(sourceKind != null && sourceFieldName != null) {
                FieldType fieldType = db.getFieldType(sourceKind, sourceFieldName);
                if (fieldType instanceof SubEntityCapable)
                    sourceProperty = null; // Sub-entity fields are not copied over
            }
        }
        return sourceProperty;
    }

}
