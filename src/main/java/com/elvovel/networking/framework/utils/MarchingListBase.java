/*
 * Holds the index floor shared by marching lists; a null floor given to the constructor becomes 0.
 */
package com.elvovel.networking.framework.utils;

public abstract class MarchingListBase<T> implements MarchingList<T> {

    protected int indexFloor;

    protected MarchingListBase(Integer indexFloor) {
        this.indexFloor = indexFloor == null ? 0 : indexFloor;
    }

    @Override
    public int getIndexFloor() {
        return indexFloor;
    }

}
