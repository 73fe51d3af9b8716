/*
 * Keeps the elements of a marching list in a map keyed by their index, between a floor inherited
 * from the base class and a ceiling kept here. The ceiling is the highest index ever set since the
 * last reset, and never falls below the floor. Advancing the floor drops one entry at a time.
 */
package com.elvovel.networking.framework.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Implements a MarchingList using a Map to store the data.
 *
 * @param <T> The element type
 */
public abstract class AbstractMapMarchingList<T> extends DynamicCapacityMarchingList<T> {

    /**
     * newMap() runs during construction, before any subclass field initializers, so an
     * implementation must not read subclass fields.
     */
    private final Map<Integer, T> data = newMap();
    private int indexCeiling;

    public AbstractMapMarchingList() {
        this(null);
    }

    public AbstractMapMarchingList(Integer indexFloor) {
        super(indexFloor);
        indexCeiling = this.indexFloor;
    }

    @Override
    public int getIndexCeiling() {
        return indexCeiling;
    }

    @Override
    public T incrementIndexFloor() {
        // Removes the entry at the old floor, which may be null if that index was never set. With
        // floor 3 and ceiling 3, the floor becomes 4 and the ceiling follows it to 4.
        T nixedElement = data.remove(indexFloor);
        indexFloor++;
        if (indexFloor > indexCeiling) indexCeiling = indexFloor;
        return nixedElement;
    }

    @Override
    public boolean set(int index, T element) {
        checkIndex(index);
        // Returns true when the index held no entry or held null before.
        T previous = data.put(index, element);
        if (index > indexCeiling) indexCeiling = index;
        return previous == null;
    }

    @Override
    public T get(int index) {
        checkIndex(index);
        return data.get(index);
    }

    @Override
    public void reset(int indexFloor, boolean clearEntries) {
        this.indexFloor = indexFloor;
        this.indexCeiling = indexFloor;
        if (clearEntries) data.clear();
    }

    @Override
    public Iterator<T> iterator() {
        // Order follows the map from newMap(), not necessarily index order.
        return data.values().iterator();
    }

    public Set<Integer> keySet() {
        return data.keySet();
    }

    public void clear() {
        data.clear();
    }

    protected abstract Map<Integer, T> newMap();

}
