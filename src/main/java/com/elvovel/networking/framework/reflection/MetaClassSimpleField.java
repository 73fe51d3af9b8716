/*
 * Field metadata for single-valued fields that also records the class of the stored value.
 */
package com.elvovel.networking.framework.reflection;

import com.elvovel.networking.framework.types.SimpleField;

import java.util.Map;

public class MetaClassSimpleField<T> extends MetaClassField<T, SimpleField<T>> {

    public final Class<T> elementClass;

    public MetaClassSimpleField(String name, String description, Map<String, String> editorConfig, Class<SimpleField> fieldClass, Class<T> elementClass) {
        //noinspection unchecked
        super(name, description, editorConfig, (Class<SimpleField<T>>) (Class) fieldClass);
        this.elementClass = elementClass;
    }

}
