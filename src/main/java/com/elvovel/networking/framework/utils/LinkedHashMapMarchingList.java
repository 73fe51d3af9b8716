/*
 * Marching list whose storage map, supplied by newMap, keeps its entries in insertion order.
 */
package com.elvovel.networking.framework.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@link LinkedHashMap}-based {@link MarchingList} implementation.
 */
public class LinkedHashMapMarchingList<T> extends AbstractMapMarchingList<T> {

    public LinkedHashMapMarchingList() {
        // A null floor becomes 0 in MarchingListBase.
        this(null);
    }

    public LinkedHashMapMarchingList(Integer indexFloor) {
        super(indexFloor);
    }

    @Override
    protected Map<Integer, T> newMap() {
        return new LinkedHashMap<>();
    }
}
