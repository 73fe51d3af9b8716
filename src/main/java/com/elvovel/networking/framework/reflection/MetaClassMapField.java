/*
 * Field metadata for map-valued fields that also records the key and value element classes.
 */
package com.elvovel.networking.framework.reflection;

import com.elvovel.common.shared.types.UPMap;
import com.elvovel.networking.framework.types.MapField;

import java.util.Map;

public class MetaClassMapField<K, V> extends MetaClassField<UPMap<K, V>, MapField<K, V>> {

    /**
     * Kept as Class<?>, although the constructor takes Class<K> and Class<V>.
     */
    public final Class<?> keyElementClass;
    public final Class<?> valueElementClass;

    public MetaClassMapField(String name, String description, Map<String, String> editorConfig, Class<MapField> fieldClass, Class<K> keyElementClass, Class<V> valueElementClass) {
        //noinspection unchecked
        super(name, description, editorConfig, (Class<MapField<K, V>>) (Class) fieldClass);
        this.keyElementClass = keyElementClass;
        this.valueElementClass = valueElementClass;
    }

}
