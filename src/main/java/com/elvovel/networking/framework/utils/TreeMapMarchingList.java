/*
 * Marching list whose storage map, supplied by newMap, keeps its index keys in ascending order.
 */
package com.elvovel.networking.framework.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * A {@link TreeMap}-based {@link MarchingList} implementation.
 */
public class TreeMapMarchingList<T> extends AbstractMapMarchingList<T> {

    public TreeMapMarchingList() {
        // A null floor becomes 0 in MarchingListBase.
        this(null);
    }

    public TreeMapMarchingList(Integer indexFloor) {
        super(indexFloor);
    }

    @Override
    protected Map<Integer, T> newMap() {
        return new TreeMap<>();
    }
}
