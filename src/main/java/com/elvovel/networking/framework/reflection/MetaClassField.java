/*
 * Base metadata for one aspect field: it adds editor settings and the field class to the name and
 * description. Through get, it fetches the matching field object from any aspect instance.
 */
package com.elvovel.networking.framework.reflection;

import com.elvovel.networking.framework.types.Field;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;

import java.util.Map;

public abstract class MetaClassField<T, F extends Field<T>> extends MetaClassData {

    private final Class<F> fieldClass;
    private final Map<String, String> editorConfig;


    public MetaClassField(String name, String description, Map<String, String> editorConfig, Class<F> fieldClass) {
        super(name, description);
        this.fieldClass = fieldClass;
        // Stored as given, so changes the caller makes to the map later are visible through
        // getEditorConfig.
        this.editorConfig = editorConfig;
    }

    public F get(UPAspect aspect) {
        // The inherited index is this field's position in the aspect's field list; the unchecked
        // cast means a mismatched entry fails only where the caller uses it.
        return (F) TypeAccessHelper.getFields(aspect).get(index);
    }

    public Class<F> getFieldClass() {
        return fieldClass;
    }

    public Map<String, String> getEditorConfig() {
        return editorConfig;
    }

}
