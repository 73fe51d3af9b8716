/*
 * Wraps a TreeMap and forwards reads and writes to it, but values() returns a cached read-only
 * list copy that each put, remove, putAll or clear discards. Keys and entries are exposed only
 * through a read-only view, so writes cannot get around that discarding.
 */
package com.elvovel.networking.framework.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A implementation of a cached TreeMap that always returns the same
 * enumeration list
 *
 * @param <K> The key Type
 * @param <V> The value Type
 */
public class CachedTreeMap<K, V> implements Map<K, V> {

    private List<V> valuesCache = null;
    private final Map<K, V> treeMap;
    /**
     * Changes made directly to the TreeMap passed to the constructor do not clear the cache.
     */
    private final Map<K, V> treeMap_view;

    public CachedTreeMap(TreeMap<K, V> treeMap) {
        this.treeMap = treeMap;
        this.treeMap_view = Collections.unmodifiableMap(treeMap);
    }

    public CachedTreeMap() {
        this(new TreeMap<>());
    }

    @Override
    public int size() {
        return treeMap.size();
    }

    @Override
    public boolean isEmpty() {
        return treeMap.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return treeMap.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return treeMap.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return treeMap.get(key);
    }

    @Override
    public V put(K key, V value) {
        valuesCache = null;
        return treeMap.put(key, value);
    }

    @Override
    public V remove(Object key) {
        valuesCache = null;
        return treeMap.remove(key);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        valuesCache = null;
        treeMap.putAll(m);
    }

    @Override
    public void clear() {
        valuesCache = null;
        this.treeMap.clear();
    }

    @Override
    public Set<K> keySet() {
        return treeMap_view.keySet();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Collection<V> values() {
        // Copies the values in key order on first call after a change. After put(1,"a"), two calls
        // return the same [a] instance; put(2,"b") discards it and the next call builds [a, b].
        if (valuesCache == null)
            valuesCache = Collections.unmodifiableList(Arrays.asList((V[]) treeMap.values().toArray()));
        return valuesCache;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return treeMap_view.entrySet();
    }

    @Override
    public String toString() {
        return treeMap.toString();
    }
}
