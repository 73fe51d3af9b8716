package com.elvovel.networking.framework.types;

import com.elvovel.json.shared.serialization.SerializedDataList;

/**
 * Overloads are chosen from the static store type, so a store must be typed as SingleValueStore or
 * SortedSetValueStore at the call site. Each store kind has its own create, parse and serialize
 * methods.
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public interface ValueStoreFactory {

    <T> SingleValueStore<T> createSingleValueStore(int propertyIndex, Class<T> valueType);

    <T> SortedSetValueStore<T> createSortedSetValueStore(int propertyId, Class<T> valueType);

    /**
     * Parse a state update downstream of type SingleValue and feed it to the corresponding value store object
     *
     * @param store The store to modify
     * @param data  The json data to modify the store with
     */
    <T> void parse(SingleValueStore<T> store, SerializedDataList data);

    /**
     * Parse a state update downstream of type SortedSet and feed it to the corresponding value store object
     *
     * @param store The store to modify
     * @param data  The json data to modify the store with
     */
    <T> void parse(SortedSetValueStore<T> store, SerializedDataList data);

    /**
     * Parse an event downstream of type SortedSet and feed it to the corresponding value store object
     *
     * @param store The store to modify
     * @param data  The json event from the server
     */
    <T> boolean parse(SortedSetValueStore<T> store, SerializedDataList data, long tick);

    <T> SerializedDataList serialize(SingleValueStore<T> store, int serverPropertyId, long currentTick, T oldValue);

    <T> SerializedDataList serialize(SortedSetValueStore<T> store, int serverPropertyId, long currentTick);

}
