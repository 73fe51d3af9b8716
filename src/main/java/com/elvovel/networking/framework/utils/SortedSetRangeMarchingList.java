package com.elvovel.networking.framework.utils;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Values are kept in one doubly linked list sorted by the comparator. Each entry starts at an
 * index and can later be ended, so an index's contents are the entries valid at that index.
 */
public class SortedSetRangeMarchingList<T> extends CollectionRangeMarchingList<Set<T>, T> {

    /**
     * Contains {@link IndexSet} objects.
     */
    private final LinkedHashMapMarchingList<IndexSet> cachedIndexSet;
    private final Comparator<T> comparator;

    /**
     * Natural ordering
     */
    public SortedSetRangeMarchingList(int indexFloor, Class<T> valueClass) {
        this(indexFloor, valueClass, null);
    }

    public SortedSetRangeMarchingList(int indexFloor, Class<T> valueClass, Comparator<T> comparator) {
        super(indexFloor, valueClass);
        // Caches one IndexSet view per index. Its floor is kept in step with this list's floor.
        this.cachedIndexSet = new LinkedHashMapMarchingList(indexFloor);
        this.comparator = comparator;
    }

    @Override
    public boolean set(int index, Set<T> elements) {
        checkIndex(index);
        // Replaces rather than merges: existing values at the index are ended first.
        clear(index);
        return addAll(index, elements);
    }

    @Override
    public SortedSet<T> get(int index) {
        checkIndex(index);

        // Don't let the cache get too big (e.g. if someone is calling this method a lot with
        // sequential indexes, the cache could grow too large!)
        updateCachedIndexFloor(this.indexFloor);

        // Repeated calls for the same index return the same view object while it stays cached.
        SortedSetRangeMarchingList<T>.IndexSet indexSet = cachedIndexSet.get(index);

        if (indexSet == null) {
            indexSet = new IndexSet(index);
            cachedIndexSet.set(index, indexSet);
        }

        return indexSet;
    }

    public boolean isEmpty() {
        return this.first == null;
    }

    /**
     * With no comparator the values must be Comparable, or this throws ClassCastException.
     */
    private int compare(T value1, T value2) {
        if (this.comparator != null) {
            return this.comparator.compare(value1, value2);
        } else {
            return ((Comparable) value1).compareTo(value2);
        }
    }

    /**
     * @return Returns true iff the element was added; false if an equivalent element is already
     * present for the provided index (as determined by the comparator or natural ordering).
     */
    @Override
    public boolean add(int index, T value) {
        return addOrProcessExisting(index, value, null);
    }

    public boolean addOrReplace(int index, T value) {
        // The existing entry keeps its list position. This is sound because the new value compares
        // equal to it.
        return addOrProcessExisting(index, value, entry -> {
            entry.value = value;
        });
    }

    /**
     * @return Returns true iff the element was added.
     */
    private boolean addOrProcessExisting(int index, T value,
                                         Callable1Args<Entry> onExistingEntry) {
        checkIndex(index);

        if (index > this.maxIndex) {
            this.maxIndex = index;
        }

        if (this.first == null) {
            this.first = new Entry(value, index);
            this.last = this.first;
            return true;
        } else {
            Entry entry = this.first;
            Entry lastEntry = null;

            // Iterate over the entries and either add a new entry in the appropriate place in the
            // list or add the value to an existing entry if there's an equivalent object at that
            // point in the chain
            do {
                int comparison = compare(value, entry.value);
                // An equivalent entry that is not valid at this index does not block the add. The
                // loop moves past it, and the new entry lands after it.
                if (comparison == 0 && entry.isValid(index)) {
                    // Found an equivalent object at the same index (or at least a valid one);
                    // don't add anything
                    if (onExistingEntry != null) {
                        onExistingEntry.call(entry);
                    }
                    return false;
                } else if (comparison < 0) {
                    // The value in "entry" has a higher ranking than "value", so we'll go ahead and
                    // insert "value" before (in between "lastEntry" and "entry").  Note that it is
                    // possible that lastEntry could be null (in which case "value" should be
                    // inserted as the first entry).
                    Entry newEntry = new Entry(value, index);

                    // "entry" is the entry we're currently comparing "value" against; "lastEntry"
                    // is the entry we previously compared "value" against.
                    newEntry.next = entry;
                    newEntry.previous = lastEntry;
                    entry.previous = newEntry;
                    if (lastEntry != null) {
                        lastEntry.next = newEntry;
                    }
                    // Now, if we just added to the beginning of the list, we need to make sure that
                    // "first" gets updated appropriately
                    if (entry == this.first) {
                        this.first = newEntry;
                    }
                    return true;
                } else {
                    // There is still more to process; continue the loop
                    lastEntry = entry;
                    entry = entry.next;
                }
            } while (entry != null);

            // If we've stopped iterating over entries before we've hit an existing entry or one
            // with a higher ranking than "entry", we have to be greater than all elements in the
            // list (i.e. we should be added as the last entry)
            Entry newEntry = new Entry(value, index);
            // Reached only when value ranks at or above every entry, so it becomes the new tail.
            this.last.next = newEntry;
            newEntry.previous = this.last;
            this.last = newEntry;

            return true;
        }
    }

    @Override
    public boolean remove(int index, Object valueObject) {
        // Reports false when nothing was ended, including when the stored value itself is null.
        return removeAndReturn(index, (T) valueObject) != null;
    }

    /**
     * @return Returns the removed element (i.e. the one now ending at "index"), or null if none was.
     */
    public T removeAndReturn(int index, T value) {
        checkIndex(index);

        T removedElement = null;
        Entry entry = this.first;
        while (entry != null) {
            int comparison = compare(value, entry.value);
            // The list is sorted, so once value ranks below an entry no later entry can match.
            if (comparison < 0) {
                // Couldn't be found; abort
                break;
            } else if (comparison == 0 && entry.isValid(index)) {
                // If the value is still valid, end it
                entry.endIndex = index;
                removedElement = entry.value;
                break;
            }

            entry = entry.next;
        }

        if (removedElement != null) {
            // Keeps the lowest index at which any entry has been ended.
            updateNextIndexToRemove(index);
        }

        return removedElement;
    }

    protected void updateNextIndexToRemove(int index) {
        if (this.nextIndexToRemove == null || this.nextIndexToRemove > index) {
            this.nextIndexToRemove = index;
        }
    }

    public T findAndRemoveFirst(int index, ReturningCallable1Args<Boolean, T> predicate) {
        checkIndex(index);

        T removedElement = null;

        Entry entry = this.first;
        while (entry != null) {

            // The predicate is only tested on entries valid at the index, so the match returned is
            // the first one in sort order.
            if (entry.isValid(index) && predicate.call(entry.value)) {
                // If the value is still valid, end it
                entry.endIndex = index;
                removedElement = entry.value;
                break;
            }

            entry = entry.next;
        }

        if (removedElement != null) {
            updateNextIndexToRemove(index);
        }

        return removedElement;
    }

    public T findFirst(int index, ReturningCallable1Args<Boolean, T> predicate) {
        checkIndex(index);

        Entry entry = this.first;
        while (entry != null) {
            if (entry.isValid(index) && predicate.call(entry.value)) {
                return entry.value;
            }

            entry = entry.next;
        }

        return null;
    }

    @Override
    protected Set<T> createCollection() {
        // LinkedHashSet keeps the sorted order the values are added in.
        return new LinkedHashSet<>();
    }

    @Override
    public Set<T> updateIndexFloor(int newFloor, boolean makeCollection) {
        int indexFloor = this.indexFloor;
        Set<T> returnValue = super.updateIndexFloor(newFloor, makeCollection);

        updateCachedIndexFloor(newFloor);
        return returnValue;
    }

    private void updateCachedIndexFloor(int newFloor) {
        // A jump of more than 5 resets the cache instead of stepping it. Example: cache floor 10
        // and new floor 16 resets; new floor 15 steps five times.
        if (newFloor - this.cachedIndexSet.indexFloor > 5) {
            this.cachedIndexSet.reset(newFloor, true);
        } else {
            while (this.cachedIndexSet.indexFloor < newFloor) {
                this.cachedIndexSet.incrementIndexFloor();
            }
        }
    }

    @Override
    public String checkConsistency() {

        String checkSuper = super.checkConsistency();
        if (checkSuper != null) {
            return checkSuper;
        }

        // Now, also ensure the list is in sorted order
        Entry entry = this.first;
        while (entry != null) {
            if (entry.previous != null) {
                if (compare(entry.previous.value, entry.value) > 0) {
                    return "Previous entry has higher value than current entry: entry=" + entry
                            + ", previous=" + entry.previous;
                }
            }
            if (entry.next != null) {
                if (compare(entry.value, entry.next.value) > 0) {
                    return "Next entry has lower value than current entry: entry=" + entry
                            + ", next=" + entry.next;
                }
            }

            entry = entry.next;
        }

        return null;
    }

    @Override
    public void reset(int indexFloor, boolean clearEntries) {
        super.reset(indexFloor, clearEntries);
        // Cached views refer to old indexes, so they are dropped along with the entries.
        cachedIndexSet.reset(indexFloor, true);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        checkIndex(index);

        // An empty collection changes nothing and returns false.
        if (c.isEmpty()) {
            // Do nothing!
            return false;
        }

        // A single value goes through add, which can return false on an equivalent entry. Larger
        // collections always return true.
        if (c.size() == 1) {
            return add(index, c.iterator().next());
        }

        // The TreeSet sorts the values and drops equivalent duplicates, so they can be merged into
        // the list in one forward pass. A null comparator means natural ordering.
        TreeSet<T> sortedSet = new TreeSet<>(this.comparator);
        sortedSet.addAll(c);

        if (index > this.maxIndex) {
            this.maxIndex = index;
        }

        if (this.first == null) {
            // Seeds an empty list with the smallest value, then merges the rest.
            this.first = new Entry(sortedSet.pollFirst(), index);
            this.last = this.first;

            if (sortedSet.isEmpty()) {
                return true;
            }
        }

        Entry entry = this.first;
        Entry lastEntry = null;

        T value = sortedSet.pollFirst();
        while (entry != null) {
            int compare = compare(value, entry.value);
            // Equal values move past existing entries. As in add, a value already valid at the
            // index is skipped.
            if (compare == 0 && entry.isValid(index)) {
                if (sortedSet.isEmpty()) {
                    break;
                }
                value = sortedSet.pollFirst();
                lastEntry = entry;
                entry = entry.next;
            } else if (compare >= 0) {
                // Not yet ready to insert
                lastEntry = entry;
                entry = entry.next;
            } else {
                // The value in "entry" has a higher ranking than "value", so we'll go ahead and
                // insert "value" before (in between "lastEntry" and "entry").  Note that it is
                // possible that lastEntry could be null (in which case "value" should be
                // inserted as the first entry).
                Entry newEntry = new Entry(value, index);

                // "entry" is the entry we're currently comparing "value" against; "lastEntry"
                // is the entry we previously compared "value" against.
                newEntry.next = entry;
                newEntry.previous = lastEntry;
                entry.previous = newEntry;
                if (lastEntry != null) {
                    lastEntry.next = newEntry;
                }
                // Now, if we just added to the beginning of the list, we need to make sure that
                // "first" gets updated appropriately
                if (entry == this.first) {
                    this.first = newEntry;
                }
                // entry is not advanced, so the next larger value is compared against the same
                // entry and inserted after newEntry.
                lastEntry = newEntry;

                if (sortedSet.isEmpty()) {
                    break;
                } else {
                    value = sortedSet.pollFirst();
                }
            }
        }

        // If we ran past the end of the list, "value" and any remaining elements must all be
        // above the last entry in the list
        if (entry == null) {
            // Every value still left ranks above the tail, so they are appended in sorted order.
            while (true) {
                Entry newEntry = new Entry(value, index);
                this.last.next = newEntry;
                newEntry.previous = this.last;
                this.last = newEntry;

                if (sortedSet.isEmpty()) {
                    break;
                }
                value = sortedSet.pollFirst();
            }
        }

        return true;
    }

    /**
     * Live view of the values valid at one index. Changes to the list show through it.
     */
    protected class IndexSet extends IndexCollection implements Set<T>, SortedSet<T> {

        public IndexSet(int index) {
            super(index);
        }

        @Override
        public Comparator<? super T> comparator() {
            return SortedSetRangeMarchingList.this.comparator;
        }

        @Override
        public SortedSet<T> subSet(T fromElement, T toElement) {
            throw new UnsupportedOperationException();
        }

        @Override
        public SortedSet<T> headSet(T toElement) {
            throw new UnsupportedOperationException();
        }

        @Override
        public SortedSet<T> tailSet(T fromElement) {
            throw new UnsupportedOperationException();
        }

        @Override
        public T first() {
            return SortedSetRangeMarchingList.this.first(this.index);
        }

        @Override
        public T last() {
            return SortedSetRangeMarchingList.this.last(this.index);
        }

        @Override
        public String toString() {
            // Copies into a plain set so formatting follows standard set output.
            return new LinkedHashSet<>(this).toString();
        }

        @Override
        public boolean equals(Object obj) {
            // Compare the contents as plain sets
            if (!(obj instanceof Set)) return false;

            // Any Set is accepted; contents are compared as plain sets.
            return new LinkedHashSet<>(this).equals(new LinkedHashSet<>((Set) obj));
        }

        @Override
        public int hashCode() {
            return new LinkedHashSet<>(this).hashCode();
        }
    }
}
