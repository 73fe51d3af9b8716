/*
 * Base for marching lists without an upper bound: index checks reject only indexes below the
 * current floor.
 */
package com.elvovel.networking.framework.utils;

public abstract class DynamicCapacityMarchingList<T> extends MarchingListBase<T> {

    protected DynamicCapacityMarchingList(Integer indexFloor) {
        super(indexFloor);
    }

    protected void checkIndex(long index) {
        int minIndex = getIndexFloor();

        if (index < minIndex) {
            throw new IndexOutOfBoundsException("Index " + index + " is below index floor: " + minIndex);
        }
    }
}
