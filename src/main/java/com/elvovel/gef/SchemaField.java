/*
 * Holds one field definition of a schema entity or aspect: its name, type, description, index and
 * required flags and default value, all set through plain setters. The type is kept as a
 * SchemaFieldType constant. getFieldType turns that constant into a framework FieldType object by
 * reflection, matching each constant name to a class named FieldType plus that name. Fields sort
 * by name alone.
 */
package com.elvovel.gef;

import com.elvovel.gef.framework.FieldType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SchemaField implements Comparable<SchemaField> {

    private Long id;

    private SchemaEntityBase entity;

    private String name;

    private SchemaFieldType type;

    private String description;

    private boolean isUnindexed;
    private boolean isRequired;

    private Object defaultValue;


    public SchemaField(DBSchema db) {

    }

    public SchemaField() {
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public SchemaEntityBase getEntity() {
        return entity;
    }

    public void setEntity(SchemaEntityBase entity) {
        this.entity = entity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {

        return name;
    }

    /**
     * Aspect fields get the aspect name as a prefix; for example, aspect "Combat" with field "hp"
     * gives "Combat:hp", while a field of a plain entity stays "hp".
     */
    public String getLiteralFieldName() {

        if (this.entity instanceof SchemaAspect) {
            return this.entity.getName() + ":" + this.name;
        } else {
            return this.name;
        }
    }

    /**
     * valueOf needs the exact constant name, case included. An unknown name throws
     * IllegalArgumentException and null throws NullPointerException; either way the previous type
     * is kept.
     */
    public void setType(String type) {

        this.type = SchemaFieldType.valueOf(type);
    }

    public SchemaFieldType getType() {
        return type;

    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public Object getDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Only names are compared, so same-named fields of different entities order as equal, and a
     * null name on either side throws NullPointerException.
     */
    public int compareTo(SchemaField otherField) {
        return this.name.compareTo(otherField.getName());
    }

    public boolean isUnindexed() {
        return this.isUnindexed;
    }

    public boolean isRequired() {
        return this.isRequired;
    }

    public void setUnindexedField(boolean value) {
        this.isUnindexed = value;
    }

    public void setRequiredField(boolean value) {
        this.isRequired = value;
    }

    /**
     * For example, type Boolean loads com.elvovel.gef.framework.FieldTypeBoolean and calls its
     * (DBSchema, SchemaField) constructor. A type with no such class yields null, which callers
     * must handle, and any other reflection failure becomes IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    public FieldType getFieldType(DBSchema db) {

        String className = "FieldType" + this.getType().toString();

        try {
            Class<FieldType> clazz = (Class<FieldType>) Class.forName("com.elvovel.gef.framework." + className);
            Constructor<?> constructor = clazz.getConstructor(DBSchema.class, SchemaField.class);
            return (FieldType) constructor.newInstance(db, this);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            throw new IllegalStateException("Shouldn't be possible.", e);
        }
    }

}
