package com.elvovel.networking.framework.utils;

/**
 * List that assumes indexes don't change and that items in lower indexes can be moved to null to
 * enable memory release.
 */
public interface MarchingList<T> extends Iterable<T> {

    public T get(int index);

    /**
     * The boolean result is defined by each implementation.
     */
    public boolean set(int index, T element);

    /**
     * Causes the element at the current index floor to be set to null.
     */
    public T incrementIndexFloor();

    public int getIndexFloor();

    /**
     * Highest index currently addressable, inclusive.
     */
    public int getIndexCeiling();

    public void reset(int indexFloor, boolean clearEntries);

}
