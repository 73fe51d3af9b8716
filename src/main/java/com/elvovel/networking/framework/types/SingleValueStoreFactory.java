package com.elvovel.networking.framework.types;

import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.utils.ChainedTimelineValue;

import java.util.Collections;
import java.util.Map;
import java.util.SortedSet;

/**
 * Builds sync-packet-aware stores. The serialize and parse methods cast to those concrete types,
 * so any other store implementation fails with ClassCastException.
 */
public class SingleValueStoreFactory implements ValueStoreFactory {

    private final Simulator simulator;

    public SingleValueStoreFactory(Simulator simulator) {
        this.simulator = simulator;
    }

    @Override
    public <T> SingleValueStore<T> createSingleValueStore(int tickFloor, Class<T> valueClass) {
        // tickFloor is unused because these stores keep no tick history.
        return new SyncPacketAwareSingleValueStore<>(simulator, valueClass);
    }

    @Override
    public <T> SortedSetValueStore<T> createSortedSetValueStore(int tickFloor, Class<T> valueClass) {
        return new SyncPacketAwareSortedSetValueStore<>(simulator, valueClass);
    }

    @Override
    public <T> SerializedDataList serialize(SingleValueStore<T> valueStore, int startTick, long tickDiff, T defaultValue) {
        // A null store still serializes, as an empty timeline that carries the default.
        if (valueStore == null) return ChainedTimelineValue.createEmptySerialized(defaultValue);

        // We assume what we are receiving here is actually a SyncPacketAwareSingleValueStore

        SyncPacketAwareSingleValueStore<T> singleValueStore = (SyncPacketAwareSingleValueStore<T>) valueStore;

        // Only the current value is written, as a single entry keyed startTick - tickDiff; for
        // example, startTick 100 and tickDiff 40 give key 60.
        return ChainedTimelineValue.createSerialized(0L, singleValueStore.getDefaultValue(), Collections.singletonMap(startTick - tickDiff, singleValueStore.get()));
    }

    @Override
    public <T> SerializedDataList serialize(SortedSetValueStore<T> valueStore, int startTick, long tickDiff) {

        SyncPacketAwareSortedSetValueStore<T> setValueStore = (SyncPacketAwareSortedSetValueStore<T>) valueStore;

        SortedSet<T> set = setValueStore.getUnmodifiable();
        Object[] entryData = new Object[set.size()];

        int i = 0;
        for (T entry : set) {
            // Each entry is [start tick, null end, value]. The null end marks the entry as open,
            // which parse below relies on.
            entryData[i++] = SerializerFactory.createSerializedDataList(new Object[]{startTick - tickDiff, null, entry});
        }

        return SerializerFactory.createSerializedDataList(entryData);
    }

    @Override
    public <T> void parse(SortedSetValueStore<T> valueStore, SerializedDataList serialized) {
        parse(valueStore, serialized, 0L);
    }

    @Override
    public <T> boolean parse(SortedSetValueStore<T> valueStore, SerializedDataList data, long tickDiff) {
        SyncPacketAwareSortedSetValueStore<T> sortedSetValueStore = (SyncPacketAwareSortedSetValueStore<T>) valueStore;

        Object[] entryData = data.deserializeConsistentData(SerializedDataList.class);
        // An empty payload changes nothing and returns false. Otherwise entries are only added to
        // the set; nothing here removes existing ones.
        boolean hasData = entryData.length > 0;

        SortedSet<T> set = sortedSetValueStore.getForSyncPacketModification();
        if (hasData) {
            for (Object anEntryData : entryData) {
                SerializedDataList serializedEntry = (SerializedDataList) anEntryData;
                Object[] entry = serializedEntry.deserializeData(Integer.class, Integer.class, sortedSetValueStore.getValueClass());

                // While it is perfectly possible to do add or non-add-based parsing here,
                //  the nature of SortedSets and them employing the Compare protocol
                //  renders them irreducibly different from ListValues

                // So in our case we just disregard the start/end numbers and just use our
                //  methods.
                Integer endIndex = (Integer) entry[1];
                // Entries carrying an end index are skipped; only open entries are added.
                if (endIndex == null) {
                    set.add((T) entry[2]);
                }
                // There is no empty-entry case either with sorted set values
            }
        }

        return hasData;
    }

    @Override
    public <T> void parse(SingleValueStore<T> valueStore, SerializedDataList serialized) {
        // The cast makes this resolve to the sync-packet-aware overload below rather than
        // recursing.
        parse((SyncPacketAwareSingleValueStore<T>) valueStore, serialized);
    }

    public <T> void parse(SyncPacketAwareSingleValueStore<T> valueStore, SerializedDataList input) {
        if (input == null) return;

        Class<T> dataClass = valueStore.getValueClass();

        // Header layout is [marker, default value, tick-to-value map].
        Object[] header = input.deserializeData(Object.class, dataClass, SerializedDataMap.class);

        T defaultValue = (T) header[1];

        // Always reset to the serialized default value
        valueStore.resetToDefaultValue(defaultValue);

        // The reset already happened, so a null marker, null map or empty map all leave the store
        // at the serialized default.
        if (header[0] == null) return;

        SerializedDataMap<Integer, T> data = (SerializedDataMap<Integer, T>) header[2];

        if (data == null) return;

        Map<Integer, T> dataMap = data.deserializeData(Integer.class, dataClass);

        if (dataMap.size() == 0) return;

        // We want the most recent one, so we have to find the max tick number for that
        Integer newestTick = Collections.max(dataMap.keySet());

        // This is the value we want to finally use
        T value = dataMap.get(newestTick);

        // Only the newest tick's value is applied; for example, {60: a, 75: b} applies b. The tick
        // itself is dropped, because the store is keyed by sync packet count.
        valueStore.updateFromSyncPacket(value);
    }
}
