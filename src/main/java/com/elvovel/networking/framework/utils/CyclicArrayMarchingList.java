/*
 * Keeps a sliding window of capacity slots in a ring buffer, mapping each logical index from the
 * floor to the ceiling onto an array slot offset by headIndex. Raising the floor empties the slot
 * holding the oldest index and moves headIndex forward, so that slot is reused for the new ceiling
 * index. revertTo empties slots from the ceiling downward, and index checks come from the
 * fixed-capacity base class.
 */
package com.elvovel.networking.framework.utils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A fixed-length array-based reversible {@link MarchingList} implementation.
 */
public class CyclicArrayMarchingList<T> extends FixedCapacityMarchingList<T> implements Reversible {

    /**
     * Sized from capacity, which the superclass constructor has already set by the time field
     * initializers run.
     */
    protected final Object[] data = new Object[this.capacity];
    
    /**
     * Array slot that holds the element at indexFloor; it wraps back to 0 on reaching capacity.
     */
    protected int headIndex = 0;

    public CyclicArrayMarchingList(Integer indexFloor, Integer capacity) {
        super(indexFloor, capacity);
    }

    /**
     * @param index Reverts all elements above the provided index to "null".
     */
    public boolean revertTo(int index, List<T> elements) {
    
        // Walks from the ceiling down to index + 1, so collected elements arrive highest index
        // first; an index at or above the ceiling leaves every slot untouched.
        for (long i = getIndexCeiling(); i > index; i--) {
            int converted = convertIndex(i);
            if (elements != null) {
                elements.add((T) data[converted]);
            }
            data[converted] = null;
        }
    
        return false;
    }

    @Override
    public boolean revertTo(int index) {
        return revertTo(index, null);
    }

    private int convertIndex(long index) {
        // Offset from the floor plus the head slot, wrapped by capacity; for example floor 10,
        // headIndex 3 and capacity 4 map index 12 to (2 + 3) % 4 = 1.
        return (int) ((index - indexFloor + headIndex) % capacity);
    }

    @Override
    public T incrementIndexFloor() {

        // The dropped element is returned so the caller can release or reuse it.
        T nixed = (T) data[headIndex];
        data[headIndex] = null;

        indexFloor++;
        headIndex++;

        if (headIndex >= capacity)
            headIndex = 0;
        
        return nixed;
    }

    /**
     * Will NOT revert any elements prior to or at the provided index!
     * @return Returns true iff the slot was previously empty
     */
    @Override
    public boolean set(int index, T element) {
    
        checkIndex(index);

        final Object previous = data[convertIndex(index)];
        data[convertIndex(index)] = element;

        return previous == null;
    
    }

    @Override
    public T get(int index) {
    
        checkIndex(index);
        return (T) data[convertIndex(index)];

    }

    @Override
    public Iterator<T> iterator() {
    
        return new Iterator<T>() {

            // Starts one slot before headIndex so the first next() lands on headIndex; for example
            // headIndex 2 and capacity 4 give 5, which next() wraps to 6 % 4 = 2.
            int currentIndex = headIndex + CyclicArrayMarchingList.this.capacity - 1;

            int count = 0;

            @Override
            public boolean hasNext() {

                // Yields exactly capacity slots from the floor to the ceiling, including empty
                // ones as null.
                return count < CyclicArrayMarchingList.this.capacity;
            
            }

            @Override
            public T next() {

                if (!hasNext()) {
                    throw new RuntimeException("No next element");
                }
            
                currentIndex = convertIndex(currentIndex + 1);
                count++;
                return (T) CyclicArrayMarchingList.this.data[currentIndex];
            
            }

            private int convertIndex(int index) {

                return index % CyclicArrayMarchingList.this.capacity;

            }

            @Override
            public void remove() {
                throw new RuntimeException("Not implemented");
            }
            
        };
    
    }

    @Override
    public void reset(int indexFloor, boolean clearEntries) {

        this.indexFloor = indexFloor;
        headIndex = 0;
        // Every slot is emptied whatever clearEntries says, and headIndex returns to 0 so the new
        // floor maps to slot 0.
        Arrays.fill(data, null);

    }
    
}
