/*
 * Builds the timeline-backed value stores and converts them to and from SerializedDataList: single
 * values use ChainedTimelineSingleValueStore and sorted sets use
 * RangeMarchingListSortedSetValueStore. Each serialize and parse method casts its store argument
 * back to the concrete class made by the matching create method, so the stores passed in are
 * expected to come from this factory; any other implementation fails the cast with a
 * ClassCastException.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.networking.framework.utils.ChainedTimelineValue;

public class TimelineValueStoreFactory implements ValueStoreFactory {

    @Override
    public <T> SingleValueStore<T> createSingleValueStore(int tickFloor, Class<T> valueClass) {
        return new ChainedTimelineSingleValueStore<>(tickFloor, valueClass);
    }

    @Override
    public <T> SerializedDataList serialize(SingleValueStore<T> valueStore, int fromTick, long maxTicks, T defaultValue) {
        // A missing store still serializes, as an empty timeline that carries the given default
        // value.
        if (valueStore == null)
            return ChainedTimelineValue.createEmptySerialized(defaultValue);
        return ((ChainedTimelineSingleValueStore<T>) valueStore).serialize(fromTick, maxTicks);
    }

    @Override
    public <T> SortedSetValueStore<T> createSortedSetValueStore(int tickFloor, Class<T> valueClass) {
        return new RangeMarchingListSortedSetValueStore<>(tickFloor, valueClass);
    }

    @Override
    public <T> void parse(SortedSetValueStore<T> valueStore, SerializedDataList serializedSet) {
        // Parses with a tick difference of zero and drops the boolean that the three-argument
        // overload returns.
        parse(valueStore, serializedSet, 0L);
    }

    @Override
    public <T> SerializedDataList serialize(SortedSetValueStore<T> valueStore, int fromTick, long maxTicks) {
        RangeMarchingListSortedSetValueStore<T> set = (RangeMarchingListSortedSetValueStore<T>) valueStore;
        return set.serializeEntries(fromTick, maxTicks);
    }

    @Override
    public <T> boolean parse(SortedSetValueStore<T> valueStore, SerializedDataList serializedSet, long tickDiff) {
        RangeMarchingListSortedSetValueStore<T> set = (RangeMarchingListSortedSetValueStore<T>) valueStore;
        return set.deserializeEntries(serializedSet, tickDiff);
    }

    @Override
    public <T> void parse(SingleValueStore<T> valueStore, SerializedDataList serialized) {
        ((ChainedTimelineSingleValueStore<T>) valueStore).parse(serialized);
    }
}
