package com.elvovel.networking.framework.fieldTypes;

import com.elvovel.common.shared.types.UPMap;
import com.elvovel.common.shared.types.UPMapImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Wraps a UPMapImpl for copy-on-write, like {@link UPListWrapper}. Reads go to the wrapped map.
 * The first mutating call replaces it with a copy, after which mutations go to that copy instead
 * of the map passed to wrap. The key, value and entry views are read-only, so every change goes
 * through the copy.
 */
public class UPMapWrapper<K, V> implements UPMap<K, V> {
	private Class<K> keyClass;
	private Class<V> valueClass;
	private UPMapImpl<K, V> map;

	private boolean modified = false;

	private UPMapWrapper() { }

	/**
	 * A null map reads as empty, and its classes are taken from the arguments. Otherwise the map's
	 * own key and value classes win.
	 */
	public static <K, V> UPMapWrapper<K, V> wrap(Class<K> keyClass, Class<V> valueClass, UPMapImpl<K, V> map) {
		UPMapWrapper<K, V> wrapper = new UPMapWrapper<>();
		wrapper.map = map;
		if (map == null) {
			wrapper.keyClass = keyClass;
			wrapper.valueClass = valueClass;
		} else {
			wrapper.keyClass = map.getKeyClass();
			wrapper.valueClass = map.getValueClass();
		}
		return wrapper;
	}

	/**
	 * Runs at most once per wrapper. A null map becomes a new empty map of the wrapper's classes.
	 */
	protected void onChange() {
		if (modified) return;

		if (map == null)
			map = new UPMapImpl<>(keyClass, valueClass);
		else
			map = new UPMapImpl<>(map);

		modified = true;
	}

	/**
	 * True once any mutating call ran, even one that changed nothing. Reads never set it.
	 */
	public boolean wasModified() {
		return modified;
	}

	public UPMapImpl<K, V> getWrappedMap() {
		return map;
	}

	@Override
	public Class<K> getKeyClass() {
		return keyClass;
	}

	@Override
	public Class<V> getValueClass() {
		return valueClass;
	}

	@Override
	public int size() {
		if (map == null) return 0;
		return map.size();
	}

	@Override
	public boolean isEmpty() {
		if (map == null) return true;
		return map.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		if (map == null) return false;
		return map.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		if (map == null) return false;
		return map.containsValue(value);
	}

	@Override
	public V get(Object key) {
		if (map == null) return null;
		return map.get(key);
	}

	@Override
	public V put(K key, V value) {
		onChange();
		return map.put(key, value);
	}

	@Override
	public V remove(Object key) {
		onChange();
		return map.remove(key);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		onChange();
		map.putAll(m);
	}

	@Override
	public void clear() {
		// Clearing a null or empty map returns before onChange, so wasModified stays false.
		if (map == null || map.isEmpty()) return;
		onChange();
		map.clear();
	}

	@Override
	public Set<K> keySet() {
		if (map == null) return Collections.emptySet();
		return Collections.unmodifiableSet(map.keySet());
	}

	@Override
	public Collection<V> values() {
		if (map == null) return Collections.emptyList();
		return Collections.unmodifiableCollection(map.values());
	}

	@Override
	public Set<Entry<K, V>> entrySet() {
		if (map == null) return Collections.emptySet();
		return Collections.unmodifiableMap(map).entrySet();
	}

	/**
	 * Hash and equality use only the wrapped map, as for UPListWrapper.
	 */
	@Override
	public int hashCode() {
		return map == null ? 0 : map.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof UPMapWrapper))
			return false;
		UPMapWrapper<?, ?> other = (UPMapWrapper<?, ?>) obj;
		return map == null ? other.map == null : map.equals(other.map);
	}

	@Override
	public String toString() {
		return "UPMapWrap[" + map + "]";
	}
}
