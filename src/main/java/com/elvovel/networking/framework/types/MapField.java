package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.types.UPMap;
import com.elvovel.common.shared.types.UPMapImpl;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.fieldTypes.UPMapWrapper;

import java.util.Map;

/**
 * Represents a field in the game state that is a map of keys to values. eg. Map<Integer,
 * String>, Map<String, Long>
 */
public class MapField<K, V> extends Field<UPMap<K, V>> {

    final Class<K> keyClass;
    final Class<V> valueClass;

    public MapField(UPAspect<?> aspect, Class<K> keyClass, Class<V> valueClass) {
        this(aspect, FieldSecurity.OPEN, keyClass, valueClass);
    }

    public MapField(UPAspect<?> aspect, FieldSecurity fieldSecurity, Class<K> keyClass, Class<V> valueClass) {
        super(aspect, fieldSecurity, null);
        this.keyClass = keyClass;
        this.valueClass = valueClass;
    }

    /**
     * Returns the raw map wrapped with the key and value classes. The cast means the stored value
     * must be a UPMapImpl or null.
     */
    public UPMap<K, V> get() {
        return UPMapWrapper
                .wrap(keyClass, valueClass, (UPMapImpl<K, V>) getRaw());
    }

    /**
     * A UPMapImpl is stored as given and null clears the field. A wrapper is unwrapped only if it
     * reports a change, so writing back an unchanged get() result leaves the field untouched. Any
     * other map goes into a new UPMapImpl.
     */
    public void set(Map<K, V> object) {

        if (object instanceof UPMapImpl)
            setRaw((UPMap<K, V>) object);
        else if (object instanceof UPMapWrapper) { //This is a source wrapper -- probably not what we want, but let's unwrap it anyway
            UPMapWrapper<K, V> wrapper = (UPMapWrapper<K, V>) object;
            if (wrapper.wasModified())
                //Change the underlying state if the wrapper state was changed
                setRaw(wrapper.getWrappedMap());
            else
                //Don't do anything
                return;

        } else if (object == null)
            setRaw(null);
        else
            setRaw(new UPMapImpl<K, V>(object, keyClass, valueClass));
    }

    /**
     * An unset field counts as empty and returns 0.
     */
    public int size() {
        final UPMap<K, V> map = getRaw();
        return map != null ? map.size() : 0;
    }

    /**
     * Reports UPMapImpl, the type that set() builds, cast to the generic field type.
     */
    @Override
    public Class<UPMap<K, V>> getFieldClass() {
        return UPUtils.castClass(UPMapImpl.class);
    }

    public Class<K> getKeyClass() {
        return this.keyClass;
    }

    public Class<V> getValueClass() {
        return this.valueClass;
    }

}
