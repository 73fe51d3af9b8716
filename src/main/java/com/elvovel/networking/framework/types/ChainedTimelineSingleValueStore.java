/*
 * Adapts a chained timeline value to the single-value store interface, and keeps the value class
 * so serialized data can be parsed without the caller naming the type.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.networking.framework.utils.ChainedTimelineValue;

public class ChainedTimelineSingleValueStore<T> extends ChainedTimelineValue<T> implements SingleValueStore<T> {

    private final Class<T> valueClass;

    public ChainedTimelineSingleValueStore(int indexFloor, Class<T> valueClass) {
        super(indexFloor);
        this.valueClass = valueClass;
    }

    @Override
    public void resetToDefaultValue(T defaultValue) {
        setDefaultValue(defaultValue);
        // The new default is applied before the timeline is cleared and expired.
        clearAndExpire();
    }

    @Override
    public void updateFromSyncPacket(int tick, T value) {
        set(tick, value);
    }

    /**
     * The class given at construction is used as the target type for parsing.
     */
    public void parse(SerializedDataList serialized) {
        parse(serialized, valueClass);
    }
}
