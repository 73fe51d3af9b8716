package com.elvovel.networking.framework.utils;

import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A sparse timeline: a doubly linked chain of entries sorted by index from oldest to newest, where
 * each value holds from its index until the next entry. Optional index points are offsets from the
 * floor, and each one caches the entry in effect at that offset to shorten lookups.
 */
public class ChainedTimelineValue<T> extends DynamicCapacityMarchingList<T> implements Reversible {

	private static final int EXPIRED_SHELLS_CAP = 10;
	private Entry nextExpiredShell = null;
	private int expiredShellsCount = 0;
	private Entry newestEntry = null;
	private Entry oldestEntry = null;
	private T defaultValue = null;

	private final int[] indexPoints;

	private final List<Entry> indexPointEntries;

	@Deprecated
	public ChainedTimelineValue(final int indexFloor, final int[] indexPoints) {
		super(indexFloor);
		if (indexPoints == null) {
			this.indexPoints = null;
			this.indexPointEntries = null;
		} else {
			// The list is prefilled with nulls so slots can be set by position. The point array is
			// copied before sorting, so the caller's array stays untouched.
			final ArrayList<Entry> list = new ArrayList<>(indexPoints.length);
			list.addAll(Collections.nCopies(indexPoints.length, null));
			indexPointEntries = list;
			this.indexPoints = new int[indexPoints.length];
			System.arraycopy(indexPoints, 0, this.indexPoints, 0, indexPoints.length);
			Arrays.sort(this.indexPoints);
		}
	}

	public ChainedTimelineValue(final int indexFloor) {
		this(indexFloor, null);
	}

	/**
	 * The cast is unchecked, so a value of the wrong type fails only where it is read as T.
	 */
	public void setDefaultValue(final Object defaultValue) {
		this.defaultValue = (T) defaultValue;
	}

	/**
	 * Only the chain ends and the floor are reset. Entries are not returned to the shell pool
	 * here.
	 */
	public void clear() {
		newestEntry = null;
		oldestEntry = null;
		indexFloor = 0;
	}

	public void clearAndExpire() {
		if (newestEntry != null) {
			Entry next;
			for (Entry entry = newestEntry; entry.next != null && expiredShellsCount < EXPIRED_SHELLS_CAP; entry = next) {
				next = entry.next;
				expireEntry(entry);
			}
		}
		clear();
	}

	/**
	 * Reuses a reset shell from the pool when one exists. The pool is linked through next, so that
	 * link is cleared before the shell is handed out.
	 */
	private Entry newEntry() {
		if (nextExpiredShell == null)
			return new Entry();
		final Entry shellToReuse = nextExpiredShell;
		nextExpiredShell = nextExpiredShell.next;
		expiredShellsCount--;
		shellToReuse.next = null;
		return shellToReuse;
	}

	/**
	 * Returns the entry to the shell pool. Once EXPIRED_SHELLS_CAP shells are pooled, an entry is
	 * only reset and no longer referenced here.
	 */
	private void expireEntry(final Entry entry) {
		entry.reset();
		if (expiredShellsCount < EXPIRED_SHELLS_CAP) {
			entry.next = nextExpiredShell;
			nextExpiredShell = entry;
			expiredShellsCount++;
		}
	}

	/**
	 * Points every cached index point slot that holds exactly oldEntry at newEntry instead.
	 */
	private void replaceIndexPointEntry(final Entry oldEntry, final Entry newEntry) {
		for (int i = 0; i < indexPointEntries.size(); i++) {
			if (indexPointEntries.get(i) == oldEntry) {
				indexPointEntries.set(i, newEntry);
			}
		}
	}

	/**
	 * A version of method defined in superclass that supports a parameter determining how values older than new floor will be treated.
	 *
	 * @param newFloor                  The new floor.
	 * @param nullifyElementBelowFloor  If true, past values will be removed if their index is older than new floor (default array
	 *                                  behavior); if false, a single value older than floor (if set) won't be removed, so getting by that
	 *                                  value will still be possible (thus represents default value until its index is updated) (default
	 *                                  chained array behavior).
	 */
	public void updateIndexFloor(final int newFloor, final boolean nullifyElementBelowFloor) {
		if (newFloor == indexFloor) {
			return;
		} else if (newFloor < indexFloor) {
			reset(newFloor, false);
			return;
		}

		if (newFloor == indexFloor + 1) {
			incrementIndexFloor(nullifyElementBelowFloor);
		}

		indexFloor = newFloor;
		if (newestEntry == null) {
			return;
		}
		if (oldestEntry == newestEntry && nullifyElementBelowFloor == false) {
			return;
		}

		// Each cached entry is the one in effect at floor plus its point offset. Points are
		// sorted, so once one resolves to the newest entry all later ones do too, and the scan
		// stops there. Each pass moves a cached entry forward as many links as needed.
		if ((indexPointEntries != null) && (indexPointEntries.get(0) != newestEntry)) {
			for (int i = 0; i < indexPointEntries.size(); i++) {
				final Entry en = indexPointEntries.get(i);
				final int supposedIndex = indexPoints[i] + indexFloor;
				if (en == newestEntry) {
					break;
				}
				Entry next = en.next; //all indexPointEntries are non-null
				while ((next != null) && (next.index <= supposedIndex)) {
					indexPointEntries.set(i, next);
					next = next.next;
				}
			}
		}

		Entry entry = oldestEntry;

		// As long as we have entries that are out of bounds, we'll continue to remove them
		// If one entry remains, it needs to NOT be removed in order to preserve rollback information
		// If however we're in a 'strict' case where no accidental leftovers at border are present, all outdated entries are removed
		while (entry.index < indexFloor && entry.next != null) {
			// References to an entry leaving the chain are moved to its successor before it
			// goes back to the shell pool.
			final Entry nextEntry = entry.next;
			if ((indexPointEntries != null) && (nullifyElementBelowFloor || (nextEntry.index < indexFloor))) {
				replaceIndexPointEntry(entry, nextEntry);
			}
			if ((entry != newestEntry) && (nextEntry.index < indexFloor)) {
				expireEntry(entry);
				entry = nextEntry;
			} else {
				// Without nullifying, the last entry below the floor stays as the oldest and still
				// answers reads for indices below its successor.
				if (!nullifyElementBelowFloor) {
					break;
				}
				expireEntry(entry);
				entry = nextEntry;
				break;
			}
		}

		// The first surviving entry becomes the head. Cutting its back link keeps expired shells
		// out of backward walks.
		oldestEntry = entry;
		entry.previous = null;
		return;
	}

	/**
	 * Performs superclass's {@link DynamicCapacityMarchingList#incrementIndexFloor()} increment, and...<br />
	 * Retrieves the oldest value and removes the Entry if it fell below the new floor, or returns null if none was removed.
	 */
	@Override
	public T incrementIndexFloor() {
		return incrementIndexFloor(true);
	}

	/**
	 * Retrieves the oldest value and removes the Entry (not always), or returns null if one doesn't exist.
	 */
	public T incrementIndexFloor(final boolean nullifyElementBelowFloor) {
		indexFloor++;
		if (newestEntry == null) {
			return null;
		}

		if ((oldestEntry == newestEntry) && (nullifyElementBelowFloor == false)) {
			return null;
		}

		// Same catch-up of cached index point entries, measured against the incremented floor.
		if ((indexPointEntries != null) && (indexPointEntries.get(0) != newestEntry)) {
			for (int i = 0; i < indexPointEntries.size(); i++) {
				final Entry en = indexPointEntries.get(i);
				final int supposedIndex = indexPoints[i] + indexFloor;
				if (en == newestEntry) {
					break;
				}
				final Entry next = en.next; //all indexPointEntries are non-null
				if (next.index <= supposedIndex) {
					indexPointEntries.set(i, next);
				}
			}
		}

		// Only the oldest entry is removed when it's out of bounds
		// Unless nullifying, the last entry below the floor is kept in order to preserve rollback information

		final boolean pruneOldestEntry;
		// Nullifying removes the oldest entry as soon as it is below the floor. Otherwise it goes
		// only when its successor is also below, so one value from before the floor is kept. At
		// most one entry is removed per call. With entries 4 and 6 and a new floor of 6,
		// nullifying removes 4; otherwise 4 stays until the floor passes 6.
		if (nullifyElementBelowFloor) {
			pruneOldestEntry = oldestEntry.index < indexFloor;
		} else {
			pruneOldestEntry = ((oldestEntry.next != null) && (oldestEntry.next.index < indexFloor));
		}

		if (pruneOldestEntry) {
			final T valueBeingRemoved = oldestEntry.value;
			final Entry entryBeingRemoved = oldestEntry;

			oldestEntry = oldestEntry.next;

			if (oldestEntry != null) {
				oldestEntry.previous = null;
			}

			if (entryBeingRemoved == newestEntry) {
				newestEntry = null;
			}
			if (indexPointEntries != null) {
				replaceIndexPointEntry(entryBeingRemoved, oldestEntry);
			}
			expireEntry(entryBeingRemoved);
			return valueBeingRemoved;
		}
		return null;
	}

	/**
	 * Predicts, without changing anything, whether incrementIndexFloor with the same flag would
	 * remove an entry. It tests against indexFloor + 1 because the floor has not moved yet.
	 */
	public boolean incrementIndexFloorReturnsEntry(final boolean nullifyElementBelowFloor) {
		if (oldestEntry == null) {
			return false;
		}
		if (nullifyElementBelowFloor) {
			return oldestEntry.index < indexFloor + 1;
		} else {
			return (oldestEntry.next != null) && (oldestEntry.next.index < indexFloor + 1);
		}
	}

	@Override
	public boolean set(final int index, final T element) {
		checkIndex(index);
		if (newestEntry == null) {
			final Entry newEntry = newEntry();
			newestEntry = newEntry;
			oldestEntry = newEntry;
			newEntry.value = element;
			newEntry.index = index;
			if (indexPoints != null) {
				Collections.fill(indexPointEntries, newEntry);
			}
			return true;
		} else if (newestEntry.index == index) {
			newestEntry.value = element;
			return false;
		} else if (index > newestEntry.index) {
			final Entry newEntry = newEntry();
			newEntry.index = index;
			newEntry.value = element;
			if (indexPoints != null) {
				for (int i = indexPoints.length - 1; i >= 0; i--) {
					if (indexPoints[i] + indexFloor >= index) {
						indexPointEntries.set(i, newEntry);
					} else {
						break;
					}
				}
			}
			newestEntry.next = newEntry;
			newEntry.previous = newestEntry;
			newestEntry = newEntry;
			return true;
		} else {
			// Here index lies between the oldest and newest entries. The entry found is at or
			// before it and, if not equal, has a successor after it.
			final Entry previousEntry = fetchEntryFor(index);
			if (previousEntry != null) {
				final Entry nextEntry = previousEntry.next;
				if (previousEntry.index == index) {
					previousEntry.value = element;
					return false;
				} else {
					final Entry newEntry = newEntry();
					newEntry.index = index;
					newEntry.value = element;
					if (indexPoints != null) {
						for (int i = 0; i < indexPoints.length; i++) {
							if ((indexPoints[i] + indexFloor >= index) && (indexPoints[i] + indexFloor < nextEntry.index)) {
								indexPointEntries.set(i, newEntry);
							}
						}
					}
					previousEntry.next = newEntry;
					nextEntry.previous = newEntry;
					newEntry.previous = previousEntry;
					newEntry.next = nextEntry;
					return true;
				}
			} else {
				final Entry newEntry = newEntry();
				newEntry.index = index;
				newEntry.value = element;
				if (indexPoints != null) {
					for (int i = 0; i < indexPoints.length; i++) {
						if (indexPoints[i] + indexFloor < oldestEntry.index) {
							indexPointEntries.set(i, newEntry);
						} else {
							break;
						}
					}
				}
				newEntry.next = oldestEntry;
				oldestEntry.previous = newEntry;
				oldestEntry = newEntry;
				return true;
			}
		}
	}

	@Override
	public T get(final int index) {
		// Values carry forward: an entry at 5 answers get(7) until a later entry exists. Before
		// the oldest entry, or when there are none, the default value is returned.
		final Entry entry = fetchEntryFor(index);
		return entry != null ? entry.value : defaultValue;
	}

	public Integer getValueIndex(final int index) {
		// Skips checkIndex. A null result means no entry exists at or before index.
		final Entry entry = fetchEntryFor(index, false);
		if (entry == null) {
			return null;
		}
		return entry.index;
	}

	private Entry fetchEntryFor(final int index) {
		return fetchEntryFor(index, true);
	}

	private Entry fetchEntryFor(final int index, final boolean verifyIndex) {
		if (verifyIndex) {
			checkIndex(index);
		}
		if (newestEntry == null) {
			return null;
		} else if (newestEntry.index <= index) {
			return newestEntry;
		} else if (oldestEntry.index > index) {
			return null;
		}

		Entry entryToCheck = newestEntry;
		if (indexPointEntries != null) {
			// Index points are offsets from the floor, so the search uses index - indexFloor. A
			// miss yields the first point above that offset, clamped to the last point, as the
			// starting entry. With points {0, 10, 20}, floor 100 and index 115, the offset 15
			// starts the walk at the entry cached for point 20.
			final int pointIndex = Arrays.binarySearch(indexPoints, index - indexFloor);
			if (pointIndex >= 0) {
				return indexPointEntries.get(pointIndex);
			}
			int insertIndex = -pointIndex - 1;
			if (insertIndex >= indexPointEntries.size()) {
				insertIndex = indexPointEntries.size() - 1;
			}
			entryToCheck = indexPointEntries.get(insertIndex);
		}
		if (entryToCheck == null) {
			return null;
		}
		// The cached start may lie after the wanted index, so walk back to the first entry at or
		// below it. Otherwise walk forward to the entry whose successor is past the index.
		if (entryToCheck.index > index) {
			while (entryToCheck != null) {
				if (entryToCheck.index <= index) {
					return entryToCheck;
				}
				entryToCheck = entryToCheck.previous;
			}
		} else {
			while (entryToCheck != null) {
				if ((entryToCheck.index <= index) && (entryToCheck.next != null) && (entryToCheck.next.index > index)) {
					return entryToCheck;
				}
				entryToCheck = entryToCheck.next;
			}
		}
		return null;
	}

	@Override
	public int getIndexCeiling() {
		// With no entries, the floor serves as the ceiling.
		return newestEntry != null ? newestEntry.index : indexFloor;
	}

	/**
	 * Drops every entry newer than index, newest first, and returns each one to the shell pool.
	 * The result is true when anything was removed.
	 */
	@Override
	public boolean revertTo(final int index) {
		checkIndex(index);
		final Entry oldNewestEntry = newestEntry;
		while (newestEntry != null && newestEntry.index > index) {
			final Entry previousEntry = newestEntry.previous;
			if (previousEntry != null) {
				previousEntry.next = null;
			}
			if (indexPointEntries != null) {
				replaceIndexPointEntry(newestEntry, previousEntry);
			}
			expireEntry(newestEntry);
			newestEntry = previousEntry;
			if (newestEntry == null) {
				oldestEntry = null;
			}
		}
		return oldNewestEntry != newestEntry;
	}

	/**
	 * Unlike get, a gap between entries and the default value both give null here.
	 */
	public T getStrict(final int index) {
		final Entry entry = fetchEntryFor(index);
		return (entry != null && entry.index == index) ? entry.value : null;
	}

	public boolean hasEntryAtIndex(final int index) {
		final Entry entry = fetchEntryFor(index);
		return (entry != null && entry.index == index);
	}

	@Override
	public void reset(final int indexFloor, final boolean clearEntries) {
		if (clearEntries) {
			clear();
		}
		this.indexFloor = indexFloor;
	}

	@Override
	public String toString() {
		// Output looks like "{ default=x , 3=a , 5=b }".
		final StringBuilder s = new StringBuilder("{ ");
		Entry entry = oldestEntry;
		if (defaultValue != null) {
			s.append("default=").append(defaultValue);
			if (entry != null) {
				s.append(" , ");
			}
		}
		while (entry != null) {
			s.append(entry.index).append("=").append(entry.value);
			entry = entry.next;
			if (entry != null) {
				s.append(" , ");
			}
		}
		s.append(" }");
		return s.toString();
	}

	@Override
	public ChainedTimelineIterator iterator() {
		return new ChainedTimelineIterator();
	}

	public Map<Integer, T> toSortedMap() {
		final TreeMap<Integer, T> map = new TreeMap<>();
		for (Entry entry = oldestEntry; entry != null; entry = entry.next) {
			map.put(entry.index, entry.value);
		}
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Equality and hash use only the value. Index and links are ignored.
	 */
	private class Entry{

		Integer    index      = null;
		T          value      = null;
		Entry      next       = null;
		Entry      previous   = null;

		void reset() {
			this.index = null;
			this.value = null;
			this.previous = null;
			this.next = null;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final Entry other = (Entry) obj;
			if ((value == null) && (other.value != null)) {
				return false;
			} else if ((value != null) && !value.equals(other.value)) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Starts before the oldest entry, so next() and previous() both return it first. At either end
	 * they return null instead of throwing. nextIndex and previousIndex give stored entry indices,
	 * with Integer.MIN_VALUE and Integer.MAX_VALUE when there is no neighbour.
	 */
	public class ChainedTimelineIterator implements ListIterator<T> {

		private Entry currentEntry;

		@Override
		public boolean hasNext() {
			if (currentEntry == null) {
				return oldestEntry == null ? false : true;
			}
			return currentEntry.next == null ? false : true;
		}

		@Override
		public int nextIndex() {
			if (currentEntry == null) {
				return oldestEntry == null ? Integer.MIN_VALUE : oldestEntry.index;
			}
			return currentEntry.next == null ? Integer.MIN_VALUE : currentEntry.next.index;
		}

		@Override
		public T next() {
			if (currentEntry == null) {
				if (oldestEntry == null) {
					return null;
				}
				currentEntry = oldestEntry;
			} else {
				if (currentEntry.next == null) {
					return null;
				}
				currentEntry = currentEntry.next;
			}
			return currentEntry.value;
		}

		@Override
		public void remove() {
			// Unlinks the current entry, moves the head or tail pointer if it was one, and returns
			// it to the shell pool.
			final Entry prev = currentEntry.previous;
			final Entry next = currentEntry.next;
			if (prev != null) {
				prev.next = next;
			}
			if (next != null) {
				next.previous = prev;
			}
			if (currentEntry == newestEntry) {
				newestEntry = prev;
			}
			if (currentEntry == oldestEntry) {
				oldestEntry = next;
			}
			expireEntry(currentEntry);
			currentEntry = prev;
		}

		@Override
		public boolean hasPrevious() {
			if (currentEntry == null) {
				return oldestEntry == null ? false : true;
			}
			return currentEntry.previous == null ? false : true;
		}

		@Override
		public T previous() {
			if (currentEntry == null) {
				if (oldestEntry == null) {
					return null;
				}
				currentEntry = oldestEntry;
			} else {
				if (currentEntry.previous == null) {
					return null;
				}
				currentEntry = currentEntry.previous;
			}
			return currentEntry.value;
		}

		@Override
		public int previousIndex() {
			if (currentEntry == null) {
				return oldestEntry == null ? Integer.MAX_VALUE : oldestEntry.index;
			}
			return currentEntry.previous == null ? Integer.MAX_VALUE : currentEntry.previous.index;
		}

		@Override
		public void set(final T e) {
			throw new RuntimeException("Not supported");
		}

		@Override
		public void add(final T e) {
			throw new RuntimeException("Not supported");
		}

	}

	public static <T> SerializedDataList createEmptySerialized(final T defaultValue) {
		return createSerialized(null, defaultValue, null);
	}

	public static <T> SerializedDataList createSerialized(final Long floor, final T defaultValue, final Map<Long, Object> data) {
		return SerializerFactory.createSerializedDataList(floor, defaultValue,
				data != null ? SerializerFactory.createSerializedDataMap(data) : null);
	}

	public static <T> T getSerializedDefaultValue(final SerializedDataList dataList, final Class<T> dataClass) {
		return (T) deserializeHeader(dataList, dataClass)[1];
	}

	public static <T> T getSerializedNewestValue(final SerializedDataList input, final Class<T> dataClass) {
		if (input == null) {
			return null;
		}
		final Object[] header = deserializeHeader(input, dataClass);
		final T defaultValue = (T) header[1];
		final Integer indexFloor = (Integer) header[0];
		if (indexFloor == null) {
			return defaultValue;
		}
		final SerializedDataMap<Integer, T> data = (SerializedDataMap) header[2];
		if (data == null) {
			return defaultValue;
		}
		final Map<Integer, T> dataMap = data.deserializeData(Integer.class, dataClass);
		if (dataMap.isEmpty()) {
			return defaultValue;
		}
		// The newest value is the one at the highest key, so map order is not relied on.
		final Integer newestIndex = Collections.max(dataMap.keySet());
		return dataMap.get(newestIndex);
	}

	public static <T> boolean serializedContainsData(final SerializedDataList dataList, final Class<T> dataClass) {
		return deserializeHeader(dataList, dataClass)[2] != null;
	}

	// Header layout: [0] index floor, [1] default value, [2] data map
	private static <T> Object[] deserializeHeader(final SerializedDataList input, final Class<T> dataClass) {
		if (input == null) {
			throw new NullPointerException();
		}
		return input.deserializeData(Integer.class, dataClass, SerializedDataMap.class);
	}

	/**
	 * Serializes the values relative to tickDiff. Values should be simple enough to be serialized/parsed natively (basic
	 * maps/lists/sets/Integer); however provided {@link ValueSerializer} can be used to serialize these entries in more complex way.
	 *
	 * @param startTick First tick from which values should be treated as new. One value before this tick, if present, is stored.
	 * @param tickDiff  The amount all stored indices (and the index floor) are shifted down by
	 */
	public SerializedDataList serialize(final int startTick, final long tickDiff) {
		return serialize(startTick, tickDiff, null);
	}

	/**
	 * Serializes the values relative to tickDiff. Values should be simple enough to be serialized/parsed natively (basic
	 * maps/lists/sets/Integer); however provided {@link ValueSerializer} can be used to serialize these entries in more complex way.
	 *
	 * @param startTick First tick from which values should be treated as new. One value before this tick, if present, is stored.
	 * @param tickDiff  The amount all stored indices (and the index floor) are shifted down by
	 */
	public SerializedDataList serialize(final int startTick, final long tickDiff, final ValueSerializer<T> serializer) {
		Entry entry = newestEntry;
		// With nothing stored and no default, the result is an all-null list, which
		// getSerializedNewestValue reads back as null.
		if ((entry == null) && (defaultValue == null)) {
			return createEmptySerialized(null);
		}
		final Map<Long, Object> data = new LinkedHashMap<>();
		boolean firstUnderStartTick = true;
		// Walks from newest to oldest and keeps every entry at or after startTick plus the first
		// one below it, which holds the value in effect at startTick. Entries 3, 7, 12 and 15 with
		// startTick 10 and tickDiff 5 give keys 10, 7 and 2, in that order.
		while (entry != null) {
			if (entry.index < startTick) {
				if (firstUnderStartTick) {
					firstUnderStartTick = false;
				} else {
					break;
				}
			}
			Object val = entry.value;
			if (serializer != null)
				val = serializer.serializeValue(entry.value, tickDiff);
			// Integer minus long yields a long key, shifted by tickDiff like the floor.
			data.put(Long.valueOf(entry.index - tickDiff), val);
			entry = entry.previous;
		}

		Object serDefaultVal = null;
		if (defaultValue != null) {
			if (serializer == null) {
				serDefaultVal = defaultValue;
			} else {
				serDefaultVal = serializer.serializeValue(defaultValue, tickDiff);
			}
		}

		return createSerialized(getIndexFloor() - tickDiff, serDefaultVal, data);
	}

	public static interface ValueSerializer<T> {
		public Object serializeValue(T value, long floorDiff);
	}

	public <V> void parse(final SerializedDataList input, final Class<V> dataClass, final ValueParser<V, T> parser) {
		if (input == null) {
			return;
		}

		final Object[] header = deserializeHeader(input, dataClass);

		//get default value
		final V defaultValueUnparsed = (V) header[1];
		if (parser == null) {
			this.defaultValue = (T) defaultValueUnparsed;
		} else {
			// The default value has no index of its own, so the parser receives 0 for it.
			this.defaultValue = parser.parseValue(0, defaultValueUnparsed);
		}

		//get index floor
		final Integer indexFloor = (Integer) header[0];
		// The default value has already been replaced even when the input holds no floor or no
		// entries. Existing entries are left as they are in those cases.
		if (indexFloor == null) {
			return;
		}

		//entries
		final SerializedDataMap<Integer, V> data = (SerializedDataMap) header[2];
		if (data == null) {
			return;
		}
		final Map<Integer, V> dataMap = data.deserializeData(Integer.class, dataClass);
		if (dataMap.size() == 0) {
			return;
		}

		// Clearing sets the floor to 0, so the same call then sets it to the serialized floor.
		reset(indexFloor, true);
		for (final Map.Entry<Integer, V> entry : dataMap.entrySet()) {
			final int index = entry.getKey().intValue();
			final V dat = entry.getValue();
			T value;
			if (parser == null) {
				value = (T) dat;
			} else {
				value = parser.parseValue(index, dat);
			}
			// An entry below the floor, such as the carried-in value written by serialize, is set
			// with the floor temporarily lowered to its index. The floor is then restored.
			if (index < indexFloor) {
				reset(index, false);
				set(index, value);
				reset(indexFloor, false);
			} else {
				set(index, value);
			}
		}
	}

	public static interface ValueParser <V,T> {
		public T parseValue(int index, V dataValue);
	}

	public <V> void parse(final SerializedDataList data, final Class<V> dataClass) {
		parse(data, dataClass, null);
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	public T getNewestEntry() {
		return newestEntry != null ? newestEntry.value : null;
	}

	public T getOldestEntry() {
		return oldestEntry != null ? oldestEntry.value : null;
	}

}
