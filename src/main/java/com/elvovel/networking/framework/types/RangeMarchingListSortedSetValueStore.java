/*
 * Presents a SortedSetRangeMarchingList as a SortedSetValueStore, with the one-argument floor
 * update forwarding false to the inherited two-argument form.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.networking.framework.utils.SortedSetRangeMarchingList;

public class RangeMarchingListSortedSetValueStore<T> extends SortedSetRangeMarchingList<T> implements SortedSetValueStore<T> {
    public RangeMarchingListSortedSetValueStore(int indexFloor, Class<T> valueClass) {
        super(indexFloor, valueClass);
    }

    @Override
    public void updateIndexFloor(int newFloor) {
        updateIndexFloor(newFloor, false);
    }
}
