/*
 * Holds a value delivered by sync packets together with a local override that counts only for the
 * sync packet count it was set in. updateValueFromSyncPacket replaces the synced value and drops
 * any local override. setValue stores a local value tagged with its count, and getValue returns
 * that local value only when asked for the same count.
 */
package com.elvovel.networking.framework.utils;

public class SyncPacketAwareValueStore<T> {

    private T defaultValue;

    private T lastSyncPacketValue;
    private int lastUpdateSyncPacketCount = 0;

    private T localValue;
    /**
     * -1 means no local value is held; it never equals a non-negative count.
     */
    private int lastLocalSetSyncPacketCount = -1;

    public T getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void resetToDefaultValue(T defaultValue) {
        setDefaultValue(defaultValue);
        resetToDefaultValue();
    }


    /**
     * Resets to the default value, discarding any local value
     */
    public void resetToDefaultValue() {
        // Using count 0 lets any later setValue with a non-negative count be accepted.
        updateValueFromSyncPacket(0, this.defaultValue);
    }

    public void clear() {
        this.defaultValue = null;
        this.lastSyncPacketValue = null;
        this.localValue = null;
        this.lastLocalSetSyncPacketCount = -1;
        this.lastUpdateSyncPacketCount = 0;
    }

    public void updateValueFromSyncPacket(int syncPacketCount, T value) {
        this.lastUpdateSyncPacketCount = syncPacketCount;
        this.lastLocalSetSyncPacketCount = -1;
        this.lastSyncPacketValue = value;
        this.localValue = null;
    }

    public T getValue(int syncPacketCount) {
        if (isLocalValue(syncPacketCount))
            return this.localValue;
        else {
            return this.lastSyncPacketValue;
        }
    }

    public boolean isLocalValue(int syncPacketCount) {
        boolean setWithinThisSyncCycle = this.lastLocalSetSyncPacketCount == syncPacketCount;
        // For example, a local value set at count 5 is returned by getValue(5), but getValue(6)
        // returns the synced value.
        return setWithinThisSyncCycle && this.lastLocalSetSyncPacketCount >= lastUpdateSyncPacketCount;
    }


    /**
     * @return Returns true iff the value is accepted.
     */
    public boolean setValue(int syncPacketCount, T value) {
        // Values older than the last sync update or the last local set are not accepted.
        if (syncPacketCount < this.lastUpdateSyncPacketCount || syncPacketCount < this.lastLocalSetSyncPacketCount)
            return false;
        // The local value replaces any earlier one, and later sets with a lower count are then
        // refused.
        this.localValue = value;
        this.lastLocalSetSyncPacketCount = syncPacketCount;
        return true;
    }
}
