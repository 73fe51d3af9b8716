package com.elvovel.common.shared.types;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The map behind map fields: insertion-ordered (so iteration is the same on every peer) and
 * aware of its key and value classes.
 */
public class UPMapImpl<K, V> extends LinkedHashMap<K, V> implements UPMap<K, V> {

    private final Class<K> keyClass;
    private final Class<V> valueClass;

    @SuppressWarnings("unchecked")
    public UPMapImpl(Class<? extends K> keyClass, Class<? extends V> valueClass) {
        this.keyClass = (Class<K>) keyClass;
        this.valueClass = (Class<V>) valueClass;
    }

    public UPMapImpl(Map<? extends K, ? extends V> entries, Class<K> keyClass, Class<V> valueClass) {
        super(entries);
        this.keyClass = keyClass;
        this.valueClass = valueClass;
    }

    /**
     * A shallow copy with the same key and value classes.
     */
    public UPMapImpl(UPMapImpl<K, V> other) {
        this(other, other.keyClass, other.valueClass);
    }

    @Override
    public Class<K> getKeyClass() {
        return keyClass;
    }

    @Override
    public Class<V> getValueClass() {
        return valueClass;
    }
}
