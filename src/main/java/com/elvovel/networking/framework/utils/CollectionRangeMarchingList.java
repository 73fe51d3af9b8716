/*
 * Keeps a time-indexed collection as a doubly linked chain of entries. Each entry holds a value,
 * the index at which it appears and, once removed, the index at which it disappears, and every
 * query names an index and sees only the entries alive there. Removals only stamp an end index and
 * lower nextIndexToRemove; updateIndexFloor later unlinks entries whose end is at or below the new
 * floor and can return their values. revertTo undoes additions and removals made after an index,
 * and maxIndex tracks the highest start index as the iteration ceiling. The chain can be written
 * to serialized lists and rebuilt from them, with a tick offset applied to both indices.
 */
package com.elvovel.networking.framework.utils;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Subclasses supply add, addAll and createCollection. Every query and removal here walks the chain
 * from first, so each costs time linear in the number of entries, including ended entries not yet
 * pruned.
 */
public abstract class CollectionRangeMarchingList<C extends Collection,T> extends DynamicCapacityMarchingList<C> implements Reversible {

    /**
     * Head and tail of the chain; checkConsistency requires both to be null together or both set.
     */
    protected CollectionRangeMarchingList<C,T>.Entry first, last;
    /**
     * Largest startIndex of any entry, or indexFloor if none is greater; recomputed by revertTo,
     * reset and deserializeEntries, and reported as the index ceiling.
     */
    protected int maxIndex;
    /**
     * Smallest endIndex among entries still linked, or null when none has ended; updateIndexFloor
     * skips its scan while the new floor is below it.
     */
    protected Integer nextIndexToRemove;
    /**
     * Type the value slot is read as when an entry is deserialized.
     */
    protected Class<T> valueClass;

    public CollectionRangeMarchingList(Integer indexFloor, Class<T> valueClass) {
        super(indexFloor);
        this.valueClass = valueClass;
    }

    /**
     * Counts entries alive at index, walking ended ones too; with entries [start 2] and [start 4,
     * end 6], size(5) is 2 and size(6) is 1.
     */
    public int size(int index) {

        checkIndex(index);

        // The do-while reads first before any test, so the empty chain has to return here.
        if (first == null)
            return 0;

        CollectionRangeMarchingList<C,T>.Entry entry = first;
        int size = 0;
        do {
            if (entry.isValid(index))
                size += 1;
            entry = entry.next;
        } while(entry != null);

        return size;
    }

    /**
     * Matching uses Objects.equals, so a null value can be looked up.
     */
    public boolean contains(int index, Object o) {
        checkIndex(index);
        CollectionRangeMarchingList<C,T>.Entry entry = first;
        while(entry != null) {
            if (entry.isValid(index) && Objects.equals(entry.value, o))
                return true;
            entry = entry.next;
        }
        return false;
    }

    public boolean isEmpty(int index) {
        checkIndex(index);
        CollectionRangeMarchingList<C,T>.Entry entry = first;
        while(entry != null) {
            if (entry.isValid(index))
                return false;
            entry = entry.next;
        }
        return true;
    }

    /**
     * Returns the value of the earliest linked entry alive at index, or null; a stored null value
     * looks the same as no match.
     */
    public T first(int index) {
        checkIndex(index);
        CollectionRangeMarchingList<C,T>.Entry entry = first;
        while(entry != null) {
            if (entry.isValid(index))
                return entry.value;
            entry = entry.next;
        }
        return null;
    }

    /**
     * Same as first(int) but walks back from the tail.
     */
    public T last(int index) {
        checkIndex(index);
        CollectionRangeMarchingList<C,T>.Entry entry = last;
        while(entry != null) {
            if (entry.isValid(index))
                return entry.value;
            entry = entry.previous;
        }
        return null;
    }

    /**
     * Ends every entry alive at index by setting its end to index, so they stay visible at earlier
     * indices until the floor passes index; nextIndexToRemove is lowered so pruning will reach
     * them.
     */
    protected void clear(int index) {
        checkIndex(index);
        CollectionRangeMarchingList<C,T>.Entry entry = first;
        while(entry != null) {
            if (entry.isValid(index)) {
                entry.endIndex = index;
                if (nextIndexToRemove == null || nextIndexToRemove > index)
                    nextIndexToRemove = index;
            }
            entry = entry.next;
        }
    }

    @Override
    public C incrementIndexFloor() {
        // Moving the floor one step also gathers the values of entries pruned by that step.
        return updateIndexFloor(indexFloor+1, true);
    }

    /**
     * Unlinks every entry whose endIndex is at or below newFloor and, when makeCollection is set,
     * adds their values to a collection from createCollection; returns null if nothing was pruned
     * or makeCollection is false. Example: with nextIndexToRemove 5 and entries ending at 5 and 9,
     * newFloor 6 unlinks the first and leaves nextIndexToRemove at 9, while newFloor 4 skips the
     * scan.
     */
    public C updateIndexFloor(int newFloor, boolean makeCollection) {

        C collection = null;

        if (nextIndexToRemove != null && newFloor >= nextIndexToRemove) {

            // Rebuilt below from the entries that stay linked.
            nextIndexToRemove = null;
            CollectionRangeMarchingList<C, T>.Entry entry = first;
            while (entry != null) {
                if (entry.endIndex != null) {
                    if (entry.endIndex <= newFloor) {
                        // The unlinked entry keeps its own next pointer, so the step at the end of
                        // the loop still moves on.
                        if (entry.previous != null)
                            entry.previous.next = entry.next;
                        if (entry.next != null)
                            entry.next.previous = entry.previous;
                        if (entry == first)
                            first = entry.next;
                        if (entry == last)
                            last = entry.previous;
                        if (makeCollection) {
                            if (collection == null)
                                collection = createCollection();
                            collection.add(entry.value);
                        }
                    } else if (nextIndexToRemove == null || entry.endIndex < nextIndexToRemove) {
                        nextIndexToRemove = entry.endIndex;
                    }
                }
                entry = entry.next;
            }
        }

        // The floor moves even when no scan ran.
        indexFloor = newFloor;

        return collection;
    }

    /**
     * Subclasses decide how an element is added at an index; IndexCollection.add and addAll route
     * here.
     */
    protected abstract boolean add(int index, T element);
    abstract boolean addAll(int index, Collection<? extends T> collection);
    protected abstract C createCollection();

    /**
     * Yields get(i) for each index from indexFloor up to maxIndex inclusive, and nothing while the
     * chain is empty; with floor 3 and maxIndex 5 the calls are get(3), get(4) and get(5).
     */
    @Override
    public Iterator<C> iterator() {
        return new Iterator<C>() {
            Integer index = null;
            @Override
            public boolean hasNext() {
                return first != null && (index == null || index < maxIndex);
            }

            @Override
            public C next() {
                index = index == null ? indexFloor : index + 1;
                return get(index);
            }

            @Override
            public void remove() {
                // Ends every entry alive at the index last returned.
                clear(index);
            }
        };
    }

    /**
     * Returns null when a fresh walk agrees with the links, with first and last, with
     * nextIndexToRemove and with maxIndex; otherwise it returns a message for the first mismatch,
     * giving the entry's position in the chain.
     */
    public String checkConsistency() {
        if (first == null && last == null)
            return null;
        if (first == null || last == null)
            return "first and last inconsistent: first=" + first + ", last=" + last;

        CollectionRangeMarchingList<C, T>.Entry entry =  first;
        Integer calcNextIndexToRemove = null;
        int calcMaxIndex = indexFloor;
        int index = 0;
        while (entry != null) {
            if (entry.next != null && entry.next.previous != entry)
                return "Inconsistent chain on " + index + ": entry=" + entry + " entry.next=" + entry.next + ", entry.next.previous=" + entry.next.previous;
            if (entry.previous != null && entry.previous.next != entry)
                return "Inconsistent chain on " + index + ": entry=" + entry + " entry.previous=" + entry.previous + ", entry.previous.next=" + entry.previous.next;
            if (entry.previous == null && entry != first)
                return "Inconsistent chain on " + index + ": entry=" + entry + " entry.previous=null, first=" + first;
            if (entry.next == null && entry != last)
                return "Inconsistent chain on " + index + ": entry=" + entry + " entry.next=null, last=" + last;
            if (entry.endIndex != null) {
                if (calcNextIndexToRemove == null || entry.endIndex < calcNextIndexToRemove)
                    calcNextIndexToRemove = entry.endIndex;
            }
            if (entry.startIndex > calcMaxIndex)
                calcMaxIndex = entry.startIndex;
            entry = entry.next;
            index += 1;
        }

        // Objects.equals because either side may be null.
        if (!Objects.equals(calcNextIndexToRemove, nextIndexToRemove))
            return "Inconsistent next index to remove: nextIndexToRemove=" + nextIndexToRemove + ", calc=" + calcNextIndexToRemove;
        if (calcMaxIndex != maxIndex)
            return "Inconsistent max-index: maxIndex=" + maxIndex + ", calc=" + calcMaxIndex;

        return null;
    }

    /**
     * Returns the stored value equal to value that is alive at index, or null.
     */
    public T get(int index, T value) {
        checkIndex(index);
        CollectionRangeMarchingList<C,T>.Entry entry = first;
        while(entry != null) {
            if (entry.isValid(index) && Objects.equals(value, entry.value))
                return entry.value;
            entry = entry.next;
        }
        return null;
    }

    /**
     * Ends every alive entry equal to the value, not just the first, at index; the unchecked cast
     * is used only for equality.
     */
    public boolean remove(int index, Object valueObject) {
        checkIndex(index);
        T value = (T) valueObject;
        CollectionRangeMarchingList<C,T>.Entry entry = first;
        boolean removed = false;
        while(entry != null) {
            if (entry.isValid(index) && Objects.equals(value, entry.value)) {
                entry.endIndex = index;
                removed = true;
            }
            entry = entry.next;
        }
        if (removed) {
            if (nextIndexToRemove == null || nextIndexToRemove > index)
                nextIndexToRemove = index;
        }
        return removed;
    }

    /**
     * Ends each entry alive at index whose value c does not contain, so an empty c ends all of
     * them.
     */
    public boolean retainAll(int index, Collection<?> c) {
        checkIndex(index);

        CollectionRangeMarchingList<C,T>.Entry entry = first;
        boolean changed = false;
        while(entry != null) {
            if (entry.isValid(index) && !c.contains(entry.value)) {
                entry.endIndex = index;
                changed = true;
                if (nextIndexToRemove == null || nextIndexToRemove > index)
                    nextIndexToRemove = index;
            }
            entry = entry.next;
        }

        return changed;
    }

    /**
     * Ends each entry alive at index whose value c contains.
     */
    public boolean removeAll(int index, Collection<?> c) {
        checkIndex(index);

        CollectionRangeMarchingList<C,T>.Entry entry = first;
        boolean changed = false;
        while(entry != null) {
            if (entry.isValid(index) && c.contains(entry.value)) {
                entry.endIndex = index;
                changed = true;
                if (nextIndexToRemove == null || nextIndexToRemove > index)
                    nextIndexToRemove = index;
            }
            entry = entry.next;
        }

        return changed;
    }

    @Override
    public boolean revertTo(int index) {
        return revertTo(index, null);
    }

    /**
     * Unlinks entries started after index and clears end indices set after index, so those entries
     * are alive again; a validator, when given, can veto either step for a value. Example:
     * revertTo(6) unlinks an entry started at 7 and turns [start 5, end 8] into [start 5, open].
     * Returns whether anything changed.
     */
    public boolean revertTo(int index, ListReversionValidator<T> validator) {
        checkIndex(index);

        CollectionRangeMarchingList<C,T>.Entry entry = first;
        boolean changed = false;
        // maxIndex is rebuilt from the entries kept as the walk goes.
        maxIndex = indexFloor;
        while(entry != null) {
            if (entry.startIndex > index && validate(validator, entry)) {
                if (entry == first) {
                    // Removing the sole entry empties the chain and resets the bookkeeping.
                    if (entry == last) {
                        last = null;
                        first = null;
                        maxIndex = indexFloor;
                        nextIndexToRemove = null;
                    } else {
                        first = entry.next;
                    }
                } else if (entry == last) {
                    last = entry.previous;
                }
                if (entry.previous != null)
                    entry.previous.next = entry.next;
                if (entry.next != null)
                    entry.next.previous = entry.previous;
                changed = true;
            } else {
                // An entry that stays linked can still have its removal undone.
                if (entry.endIndex != null && entry.endIndex > index && validate(validator, entry)) {
                    entry.endIndex = null;
                    changed = true;
                }
                if (entry.startIndex > maxIndex)
                    maxIndex = entry.startIndex;
            }
            entry = entry.next;
        }

        return changed;
    }

    /**
     * A null validator accepts every entry.
     */
    private boolean validate(ListReversionValidator<T> validator, CollectionRangeMarchingList<C, T>.Entry entry) {
        return validator == null || validator.revertValue(entry.value);
    }

    /**
     * Iterates the values alive at index in chain order.
     */
    public Iterator<T> indexIterator(int index) {
        checkIndex(index);
        return new CollectionIndexIterator(index);
    }

    @Override
    public void reset(int indexFloor, boolean clearEntries) {
        this.indexFloor = indexFloor;
        if (clearEntries) {
            first = null;
            last = null;
            maxIndex = indexFloor;
        } else {
            maxIndex = indexFloor;
            Entry entry = first;
            while (entry != null) {
                if (entry.startIndex > maxIndex)
                    maxIndex = entry.startIndex;
                entry = entry.next;
            }
        }
    }

    /**
     * Visits every linked entry in chain order, ended or not.
     */
    public void forEachEntry(Callable1Args<Entry> callable) {
        Entry entry = first;
        while (entry != null) {
            callable.call(entry);
            entry = entry.next;
        }
    }

    /**
     * Serializes each entry the predicate accepts as [start+tickDiff, end+tickDiff or null,
     * value], in chain order.
     */
    public SerializedDataList serializeEntries(long tickDiff, ReturningCallable1Args<Boolean, Entry> callable) {
        List<SerializedDataList> serializedEntryList = new ArrayList<>();
        Entry entry = first;
        while (entry != null) {
            if (callable.call(entry)) {
                serializedEntryList.add(serializeEntry(entry, tickDiff));
            }
            entry = entry.next;
        }
        return SerializerFactory.createSerializedDataList(serializedEntryList.toArray());
    }

    public SerializedDataList serializeEntries(long startTick, long tickDiff) {
        // Leaves out only entries that both started and ended before startTick; with startTick 10,
        // [start 3, end 8] is left out while [start 3, end 12] and [start 3, open] are kept.
        return serializeEntries(tickDiff, entry -> entry.startIndex >= startTick || entry.endIndex == null || entry.endIndex >= startTick);
    }

    public void deserializeEntries(SerializedDataList serializedDataList) {
        deserializeEntries(serializedDataList, 0L);
    }

    /**
     * Replaces the chain with the entries in the list, shifting both indices by tickCorrection,
     * and rebuilds maxIndex and nextIndexToRemove while linking them. Returns whether the list
     * held any entries, even if all were skipped; an empty list resets to an empty chain at the
     * current floor. The result is then checked by checkConsistency through Dev.check.
     */
    public boolean deserializeEntries(SerializedDataList serializedDataList, long tickCorrection) {
        Object[] entryData = serializedDataList.deserializeConsistentData(SerializedDataList.class);
        boolean hasData = entryData.length > 0;

        maxIndex = indexFloor;
        nextIndexToRemove = null;

        if (hasData) {
            Entry lastEntry = null;
            boolean isFirst = true;
            first = null;
            for (Object anEntryData : entryData) {
                SerializedDataList serializedEntry = (SerializedDataList) anEntryData;
                Entry entry = deserializeEntry(serializedEntry, tickCorrection);
                // An entry whose corrected end is below zero is not linked; for example, end 4
                // with correction -6 gives -2.
                if (entry.endIndex != null && entry.endIndex < 0)
                    continue;
                if (isFirst) {
                    first = entry;
                    isFirst = false;
                }
                // Entries are linked in serialized order.
                entry.previous = lastEntry;
                if (lastEntry != null)
                    lastEntry.next = entry;
                if (entry.startIndex > maxIndex)
                    maxIndex = entry.startIndex;
                if (entry.endIndex != null) {
                    if (nextIndexToRemove == null || entry.endIndex < nextIndexToRemove)
                        nextIndexToRemove = entry.endIndex;
                }
                lastEntry = entry;
            }
            last = lastEntry;

            if (first == null) {
                first = last;
            }

        } else {
            reset(indexFloor, true);
        }

        String checkMessage = checkConsistency();
        Dev.check(checkMessage == null, checkMessage);

        return hasData;
    }
    protected Entry deserializeEntry(SerializedDataList list, long tickCorrection) {
        Object[] entryData = list.deserializeData(Long.class, Long.class, getValueClass());
        // Math.toIntExact throws ArithmeticException if a corrected index leaves the int range.
        int startIndex = Math.toIntExact((Long)entryData[0]+tickCorrection);
        Entry entry = new Entry((T)entryData[2], startIndex);
        Long endIndex = (Long) entryData[1];
        if (endIndex != null)
            entry.endIndex = Math.toIntExact(endIndex + tickCorrection);
        return entry;
    }

    protected SerializedDataList serializeEntry(Entry entry, long tickDiff) {
        return serializeEntry(entry.value, entry.startIndex, entry.endIndex, tickDiff);
    }

    /**
     * Produces the layout deserializeEntry reads: start, end or null, then value, with tickDiff
     * added in long arithmetic; start 5, end 9 and tickDiff -3 give [2, 6, value].
     */
    public static SerializedDataList serializeEntry(Object value, int startIndex, Integer endIndex, long tickDiff) {
        Long endIndexVal;
        if (endIndex != null)
            endIndexVal = endIndex+tickDiff;
        else
            endIndexVal = null;
        return SerializerFactory.createSerializedDataList(startIndex+tickDiff, endIndexVal, value);
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    @Override
    public int getIndexCeiling() {
        return maxIndex;
    }

    /**
     * One value's lifetime: alive from startIndex inclusive up to endIndex exclusive, or with no
     * end while endIndex is null.
     */
    public class Entry {
        Integer endIndex;
        int startIndex;
        T value;
        CollectionRangeMarchingList<C,T>.Entry next, previous;

        public Entry(T value, int index) {
            this.value = value;
            this.startIndex = index;
        }

        /**
         * For example, start 3 and end 6 make the entry valid at 3, 4 and 5 only.
         */
        boolean isValid(long index) {
            return isCreated(index) && !isDeleted(index);
        }

        boolean isCreated(long index) {
            return index >= this.startIndex;
        }

        boolean isDeleted(long index) {
            return this.endIndex != null && index >= this.endIndex;
        }

        public T getValue() {
            return this.value;
        }

        public Integer getEndIndex() {
            return this.endIndex;
        }

        public int getStartIndex() {
            return this.startIndex;
        }

        @Override
        public String toString() {
            return "Entry{" +
                    "startIndex=" + startIndex +
                    ", endIndex=" + endIndex +
                    ", value=" + value +
                    '}';
        }
    }

    /**
     * Live Collection view of the values alive at one fixed index; each call goes to the outer
     * list with that index, so later changes show through. toArray and containsAll first copy the
     * values through the iterator.
     */
    protected class IndexCollection implements Collection<T> {

        int index;

        public IndexCollection(int index) {
            this.index = index;
        }

        @Override
        public int size() {
            return CollectionRangeMarchingList.this.size(index);
        }

        @Override
        public boolean isEmpty() {
            return CollectionRangeMarchingList.this.isEmpty(index);
        }

        @Override
        public boolean contains(Object o) {
            return CollectionRangeMarchingList.this.contains(index, o);
        }

        @Override
        public Iterator<T> iterator() {
            return CollectionRangeMarchingList.this.indexIterator(index);
        }

        @Override
        public Object[] toArray() {
            List<T> list = new ArrayList<>(this);
            return list.toArray();
        }

        @Override
        public <T1> T1[] toArray(T1[] a) {
            return new ArrayList<>(this).toArray(a);
        }

        @Override
        public boolean add(T element) {
            return CollectionRangeMarchingList.this.add(index, element);
        }

        @Override
        public boolean remove(Object element) {
            return CollectionRangeMarchingList.this.remove(index, element);
        }

        @Override
        public boolean containsAll(Collection<?> c) {
            return new ArrayList<>(this).containsAll(c);
        }

        @Override
        public boolean addAll(Collection<? extends T> c) {
            return CollectionRangeMarchingList.this.addAll(index, c);
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            return CollectionRangeMarchingList.this.removeAll(index, c);
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            return CollectionRangeMarchingList.this.retainAll(index, c);
        }

        @Override
        public void clear() {
            CollectionRangeMarchingList.this.clear(index);
        }
    }

    /**
     * hasNextEntry caches the result of hasNext, with null meaning not yet looked up, so repeated
     * hasNext calls do not advance. The first lookup starts at first, and later ones start after
     * the entry last returned.
     */
    protected class CollectionIndexIterator implements Iterator<T> {
        final int index;
        Entry entry = null;
        Boolean hasNextEntry = null;
        Entry nextEntry = null;

        public CollectionIndexIterator(int index) {
            this.index = index;
        }

        @Override
        public boolean hasNext() {
            if (hasNextEntry == null) {
                if (entry == null) {
                    if (first == null)
                        hasNextEntry = false;
                    else
                        entry = first;
                } else
                    entry = entry.next;
                if (hasNextEntry == null) {
                    hasNextEntry = false;
                    while (entry != null) {
                        if (entry.isValid(index)) {
                            hasNextEntry = true;
                            nextEntry = entry;
                            break;
                        }
                        entry = entry.next;
                    }
                }
            }
            return hasNextEntry;
        }

        @Override
        public T next() {
            // Returns null instead of throwing when nothing is left.
            if (!hasNext())
                return null;
            entry = nextEntry;
            nextEntry = null;
            hasNextEntry = null;
            return entry.value;
        }

        /**
         * Ends the last returned entry at index+1, so it still counts at this index and is gone
         * from the next; remove(int, Object) instead ends entries at index itself.
         */
        @Override
        public void remove() {
            entry.endIndex = index+1;
            if (nextIndexToRemove == null || nextIndexToRemove > index+1)
                nextIndexToRemove = index+1;
        }
    }
}
