/*
 * Field metadata for list-valued fields that also records the class of the list elements.
 */
package com.elvovel.networking.framework.reflection;

import com.elvovel.common.shared.types.UPList;
import com.elvovel.networking.framework.types.ListField;

import java.util.Map;

public class MetaClassListField<T> extends MetaClassField<UPList<T>, ListField<T>> {

    public final Class<T> listElementClass;

    public MetaClassListField(String name, String description, Map<String, String> editorConfig, Class<ListField> fieldClass, Class<T> listElementClass) {
        //noinspection unchecked
        super(name, description, editorConfig, (Class<ListField<T>>) (Class) fieldClass);
        this.listElementClass = listElementClass;
    }

}
