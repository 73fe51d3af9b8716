package com.elvovel.common.shared.types;

import java.util.Map;

/**
 * A Map that also knows the classes of its keys and values.
 */
public interface UPMap<K, V> extends Map<K, V> {
    Class<K> getKeyClass();

    Class<V> getValueClass();
}
