/*
 * Declares a per-tick single-value store covering reads and writes by tick, a default value,
 * reverting, moving the index floor, and applying values from sync packets.
 */
package com.elvovel.networking.framework.types;

public interface SingleValueStore<T> {
    boolean set(int tick, T newValue);

    T get(int tick);

    T getDefaultValue();

    void setDefaultValue(T newDefaultValue);

    void resetToDefaultValue(T newDefaultValue);

    Integer getValueIndex(int tick);

    boolean revertTo(int tick);

    void updateIndexFloor(int newFloor, boolean deleteEntries);

    T incrementIndexFloor(boolean deleteHistory);

    boolean incrementIndexFloorReturnsEntry(boolean deleteHistory);

    void updateFromSyncPacket(int tick, T value);
}
