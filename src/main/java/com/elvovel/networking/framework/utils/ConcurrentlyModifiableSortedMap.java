/*
 * Wraps a lazily created sorted map, a CachedTreeMap or a TreeMap as chosen at construction, so
 * callers can put and remove while walking it. A walk goes beginIteration, then one of iterator,
 * entryIterator or values, then endIteration; in between, put and remove are buffered in
 * pendingMapData and pendingMapDeletions and leave the map alone. endIteration applies deletions
 * first, then additions, and reports whether either buffer held anything. The _UNPROTECTED
 * accessors skip the state checks and leave the state alone.
 */
package com.elvovel.networking.framework.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements a sorted map that allows modification while iteration is taking place.
 */
public class ConcurrentlyModifiableSortedMap<K, V> {
	/**
	 * Shared empty iterator, cast to whatever element type is asked for; its remove does nothing.
	 */
	private final static Iterator<?> emptyIterator = new Iterator<Object>() {
		@Override
		public boolean hasNext() {
			return false;
		}
		@Override
		public Object next() {
			return null;
		}

		@Override
		public void remove() {
		}
	};

	/**
	 * beginIteration moves NotIterating to IterationRequested, the first accessor call moves it to
	 * Iterating, and endIteration or clear(true) moves it back.
	 */
	private enum State {
		NotIterating, IterationRequested, Iterating;
	}

	private State state = State.NotIterating;

	private Map<K,V> map = null;
	/**
	 * Puts made while iterating, in call order; a later put of the same key replaces the earlier
	 * value.
	 */
	private LinkedHashMap<K,V> pendingMapData = null;
	/**
	 * Keys removed while iterating; a key removed twice is listed twice, and the second removal
	 * from the map has no further effect.
	 */
	private ArrayList<K> pendingMapDeletions = null;

	private final boolean useValueCache;

	public ConcurrentlyModifiableSortedMap(boolean useValueCache) {
	    this.useValueCache = useValueCache;
	}

	public int size() {
		if (map == null)
			return 0;
		return map.size();
	}

	/**
	 * Reads only the map, so buffered puts and removals are not seen until endIteration.
	 */
	public V get(K key) {
		if (map == null)
			return null;
		return map.get(key);
	}

	/**
	 * Returns true if this map contains a mapping for key.
	 */
	public boolean containsKey(K key) {

		// Check the original map first. That's the obvious place where it should be
		if (map != null && map.containsKey(key))
			return true;

		// Second, check pending data
		if (pendingMapData != null)
			if (pendingMapData.containsKey(key))
				return true;

		// Pending deletions are not consulted, so a key of the map removed during iteration still
		// reports true.
		return false;
	}
	
	/**
	 * Writes to the map when idle, buffers while iterating, and throws between beginIteration and
	 * the accessor call. While buffering, the previous value returned comes only from earlier
	 * buffered puts, not from the map.
	 */
	public V put(K key, V value) {
		
		if (state == State.NotIterating) {
			if (map == null)
				if (useValueCache)
					map = new CachedTreeMap<>();
				else
					map = new TreeMap<K, V>();
			return map.put(key, value);
		} else if (state == State.Iterating) {
			if (pendingMapData == null)
				pendingMapData = new LinkedHashMap<K, V>(4);
			return pendingMapData.put(key, value);
		} else {
			throw new IllegalStateException("ConcurrentTreeMap must not be in the "+state+" state at this point.");
		}
	}

	public V remove(K key) {
		
		if (state == State.NotIterating) {
			if (map == null)
				return null;
			return map.remove(key);
		} else if (state == State.Iterating) {
			if (pendingMapDeletions == null)
				pendingMapDeletions = new ArrayList<>(4);
			
			// The value returned reflects the map, not a put buffered earlier in this iteration.
			V value = map == null ? null : map.get(key);
			pendingMapDeletions.add(key);
			// A put of the same key earlier in this iteration is dropped, so the removal wins.
			if (pendingMapData != null)
				pendingMapData.remove(key);
			return value;
		} else {
			throw new IllegalStateException("ConcurrentTreeMap must not be in the "+state+" state at this point.");
		}
	}

	public void clear() {
		clear(false);
	}

	/**
	 * force returns to NotIterating from any state and empties the map and both buffers; without
	 * force, clearing during an iteration throws.
	 */
	public void clear(boolean force) {
		if (force) {
			this.state = State.NotIterating;
			if (map != null)
				map.clear();
			if (pendingMapData != null)
				pendingMapData.clear();
			if (pendingMapDeletions != null)
				pendingMapDeletions.clear();
		} else {
			if (state != State.NotIterating)
				throw new IllegalStateException("ConcurrentTreeMap must not be in the "+state+" state at this point.");
			if (map == null)
				return;
			this.map.clear();
		}

	}

	/**
	 * Only one accessor call is allowed per beginIteration, since that call moves the state to
	 * Iterating.
	 */
	public Iterator<K> iterator() {

		if (state != State.IterationRequested)
			throw new IllegalStateException("ConcurrentTreeMap must not be in the "+state+" state at this point. "
					+ "beginIteration() must be called before calling this method and endIteration() must be called once iterations are complete.");

		state = State.Iterating;

		if (map == null)
			return (Iterator<K>) emptyIterator;

		return map.keySet().iterator();
	}

	public Iterator<Map.Entry<K,V>> entryIterator() {

		if (state != State.IterationRequested)
			throw new IllegalStateException("ConcurrentTreeMap must not be in the "+state+" state at this point. "
					+ "beginIteration() must be called before calling this method and endIteration() must be called once iterations are complete.");

		state = State.Iterating;

		if (map == null)
			return (Iterator<Map.Entry<K,V>>)  emptyIterator;

		return map.entrySet().iterator();
	}
	
	/**
	 * No state check and no state change, so puts and removes made while this iterator is in use
	 * go straight to the map.
	 */
	public Iterator<K> iterator_UNPROTECTED() {
		if (map == null)
			return (Iterator<K>) emptyIterator;
		return map.keySet().iterator();
	}

	public Iterator<Map.Entry<K,V>> entryIterator_UNPROTECTED() {
		if (map == null)
			return (Iterator<Map.Entry<K,V>>) emptyIterator;
		return map.entrySet().iterator();
	}

	public Collection<V> values() {

		if (state != State.IterationRequested)
			throw new IllegalStateException("ConcurrentTreeMap must not be in the "+state+" state at this point. "
					+ "beginIteration() must be called before calling this method and endIteration() must be called once iterations are complete.");

		state = State.Iterating;

		if (map == null)
			return Collections.emptyList();

		return map.values();
	}

	public Collection<V> values_UNPROTECTED() {
		if (map == null)
			return Collections.emptyList();
		return map.values();
	}

	public void beginIteration() {
		if (state != State.NotIterating)
			throw new IllegalStateException("ConcurrentTreeMap must not be in the "+state+" state at this point.");
		state = State.IterationRequested;
	}
	public List<K> getPendingDeletions() {
		if (pendingMapDeletions == null)
			return null;
		return Collections.unmodifiableList(pendingMapDeletions);
	}

	public Map<K,V> getPendingAdditions() {
		if (pendingMapData == null)
			return null;
		return Collections.unmodifiableMap(pendingMapData);
	}
	/**
	 * Removing key k and then putting k in one iteration leaves k mapped to the new value, because
	 * that buffered put survives and additions are applied after deletions. Putting and then
	 * removing drops the buffered put, so k ends up absent.
	 */
	public boolean endIteration() {
		if (state != State.Iterating)
			throw new IllegalStateException("ConcurrentTreeMap must not be in the "+state+" state at this point.");
		state = State.NotIterating;
		boolean changed = false;
		if (pendingMapDeletions != null && !pendingMapDeletions.isEmpty()) {
			Iterator<K> i = pendingMapDeletions.iterator();
			while(i.hasNext()) {
				K key = i.next();
				if (map != null)
					map.remove(key);
			}
			pendingMapDeletions.clear();
			changed = true;
		}
		if (pendingMapData != null && !pendingMapData.isEmpty()) {
			if (map == null)
				if (useValueCache)
					map = new CachedTreeMap<>();
				else
					map = new TreeMap<K, V>();
			map.putAll(pendingMapData);
			pendingMapData.clear();
			changed = true;
		}

		return changed;
	}

	/**
	 * Returns true if this map contains no key-value mappings.
	 */
	public boolean isEmpty() {
		// Like size, this ignores buffered additions.
		if (map == null)
			return true;
		if (map.size() > 0) {
			return false;
		} else {
			return true;
		}
	}
}
