/*
 * Keeps one value keyed by the simulator's current sync packet count rather than by tick. Reads,
 * writes and sync-packet updates all pass that count to the inherited store methods. The
 * tick-taking interface methods drop their tick and delegate to the count-based ones. History
 * operations do nothing: revertTo returns false, getValueIndex and incrementIndexFloor return
 * null, and updateIndexFloor is empty.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.networking.framework.utils.SyncPacketAwareValueStore;

public class SyncPacketAwareSingleValueStore<T> extends SyncPacketAwareValueStore<T> implements SingleValueStore<T> {

    private final Simulator simulator;
    private final Class<T> valueClass;

    public SyncPacketAwareSingleValueStore(Simulator simulator, Class<T> valueClass) {
        this.simulator = simulator;
        this.valueClass = valueClass;
    }

    public T get() {
        return getValue(simulator.getSyncPacketCount());
    }

    public T get(int tick) {
        // The tick is ignored, so every tick reads the value for the current packet count.
        return get();
    }

    public T getAsLocalValue(ReturningCallable1Args<T,T> callable) {
        // If the value is already local for the current packet count, it is returned as is.
        // Otherwise the callback derives a new value from the current one, and that value is
        // stored and returned.
        if (isLocalValue())
            return get();
        T newLocal = callable.call(get());
        set(newLocal);
        return newLocal;
    }

    public Integer getValueIndex(int tick) {
        return null;
    }

    public boolean revertTo(int tick) {
        return false;
    }

    public void updateIndexFloor(int newFloor, boolean nullifyElementBelowFloor) {
        // Do nothing, we have no history dependency
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public T incrementIndexFloor(boolean nullifyElementBelowFloor) {
        return null;
    }

    public boolean incrementIndexFloorReturnsEntry(boolean nullifyElementBelowFloor) {
        return false;
    }

    @Override
    public void updateFromSyncPacket(int tick, T value) {
        // The tick is dropped, and the update is recorded against the current sync packet count.
        updateFromSyncPacket(value);
    }

    public void updateFromSyncPacket(T value) {
        updateValueFromSyncPacket(simulator.getSyncPacketCount(), value);
    }

    public boolean isLocalValue() {
        return isLocalValue(simulator.getSyncPacketCount());
    }

    public boolean set(T value) {
        return setValue(simulator.getSyncPacketCount(), value);
    }

    public boolean set(int tick, T value) {
        // The tick is ignored, and the value is written against the current sync packet count.
        return set(value);
    }
}
