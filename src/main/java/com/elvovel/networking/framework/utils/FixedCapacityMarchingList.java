/*
 * Base for marching lists that hold a fixed number of indexes starting at the floor, so the
 * ceiling moves up with the floor. checkIndex rejects indexes outside that window, and
 * isValidIndex tests the same range without throwing.
 */
package com.elvovel.networking.framework.utils;

public abstract class FixedCapacityMarchingList<T> extends MarchingListBase<T> {

    private static final int DEFAULT_CAPACITY = 16;

    protected final int capacity;

    protected FixedCapacityMarchingList(Integer indexFloor, Integer capacity) {
        super(indexFloor);

        // A null capacity falls back to 16.
        if (capacity == null) {
            capacity = DEFAULT_CAPACITY;
        } else if (capacity < 0) {
            throw new IllegalArgumentException("Invalid capacity (must be a positive value): " + capacity);
        }

        this.capacity = capacity;
    }

    @Override
    public int getIndexCeiling() {
        // The window is inclusive; floor 10 with capacity 16 gives a ceiling of 25.
        return indexFloor + capacity - 1;
    }

    public boolean isValidIndex(int index) {
        return index >= getIndexFloor() && index <= getIndexCeiling();
    }

    protected void checkIndex(long index) {
        int minIndex = getIndexFloor();
        long maxIndex = getIndexCeiling();

        if (index < minIndex) {
            throw new IndexOutOfBoundsException("Index " + index + " is below index floor: " + minIndex);
        }
        if (index > maxIndex) {
            throw new IndexOutOfBoundsException("Index " + index + " is above index ceiling: " + maxIndex);
        }
    }

    public int getCapacity() {
        return this.capacity;
    }
    
}
