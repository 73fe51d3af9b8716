package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.utils.ListReversionValidator;
import com.elvovel.networking.framework.utils.PlatformSpecificInstanceFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;

/**
 * This is a mostly dumb/stateless version of a value store. It represents a static value as a local state and/or a last-known sync-packet state
 *
 * @param <T> The value type
 */
public class SyncPacketAwareSortedSetValueStore<T> implements SortedSetValueStore<T> {

    /**
     * Zero sorts below any real sync-packet count, so a fresh store reads the packet value and
     * never the local copy.
     */
    private int lastUpdateSyncPacketCount = 0; // Setting this to zero here ensures we're always processing the last sync packet by default
    private int lastLocalSetSyncPacketCount = -1; // Must be different from lastUpdateSyncPacketCount to begin with
    private final Simulator simulator;
    private final Class<T> valueClass;
    private SortedSet<T> lastSyncPacketValue, lastSyncPacketValue_view;
    private SortedSet<T> localValue, localValue_view;

    public SyncPacketAwareSortedSetValueStore(Simulator simulator, Class<T> valueClass) {
        this.simulator = simulator;
        this.valueClass = valueClass;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    private SortedSet<T> createSet() {
        return PlatformSpecificInstanceFactory.INSTANCE.createConcurrentSortedSet();
    }

    public void clear() {
        if (lastSyncPacketValue != null) {
            lastSyncPacketValue.clear();
        }
        if (localValue != null) {
            localValue.clear();
        }
        this.lastLocalSetSyncPacketCount = -1;
        this.lastUpdateSyncPacketCount = 0;
    }

    public SortedSet<T> getForSyncPacketModification() {
        return getForSyncPacketModification(simulator.getSyncPacketCount());
    }

    /**
     * Resets the store to packet mode. Any local edits are dropped, both sets are emptied, and the
     * caller refills the returned mutable set. Readers only ever get the read-only view.
     */
    public SortedSet<T> getForSyncPacketModification(int syncPacketNumber) {
        lastUpdateSyncPacketCount = syncPacketNumber;
        lastLocalSetSyncPacketCount = -1;
        if (lastSyncPacketValue == null) {
            lastSyncPacketValue = createSet();
            lastSyncPacketValue_view = Collections.unmodifiableSortedSet(lastSyncPacketValue);
        } else {
            lastSyncPacketValue.clear();
        }
        if (localValue != null) {
            localValue.clear();
        }
        return lastSyncPacketValue;
    }

    // The tick value is actually ignored here.
    // We use the number of sync-packets that this field can see to keep track of versions

    @Override
    public void updateIndexFloor(int tick) {
        // Not needed
    }

    /**
     * Scans the current view, local or packet, in sort order. Returns null when nothing matches or
     * the set is empty.
     */
    @Override
    public T findFirst(int tick, ReturningCallable1Args<Boolean, T> condition) {
        for (T entry : getUnmodifiable()) {
            if (condition.call(entry))
                return entry;
        }

        return null;
    }

    @Override
    public T findAndRemoveFirst(int tick, ReturningCallable1Args<Boolean, T> condition) {
        // Goes through the local copy so the removal never touches the packet set. Removing via
        // the iterator avoids a ConcurrentModificationException.
        for (Iterator<T> iter = getForModification().iterator(); iter.hasNext(); ) {
            T entry = iter.next();

            if (condition.call(entry)) {
                iter.remove();
                return entry;
            }
        }
        return null;
    }

    @Override
    public SortedSet<T> get(int tick) {
        return getUnmodifiable();
    }

    public SortedSet<T> getUnmodifiable() {
        return getUnmodifiable(simulator.getSyncPacketCount());
    }

    /**
     * Returns an empty set when the chosen backing set was never created. Otherwise returns a
     * cached read-only view.
     */
    private SortedSet<T> getUnmodifiable(int syncPacketCount) {
        if (isLocalValue(syncPacketCount)) {
            if (localValue == null) {
                return Dev.emptySortedSet();
            }
            return localValue_view;
        }

        if (lastSyncPacketValue == null) {
            return Dev.emptySortedSet();
        }

        return lastSyncPacketValue_view;
    }

    /**
     * Local wins only if it was written at this same count and no newer packet has arrived since.
     * Example: packet 7 arrives, then a local add at count 7 makes reads at 7 local. At count 8
     * reads fall back to the packet value.
     */
    public boolean isLocalValue(int syncPacketCount) {
        return lastLocalSetSyncPacketCount >= lastUpdateSyncPacketCount && lastLocalSetSyncPacketCount == syncPacketCount;
    }

    /**
     * Copy-on-first-write per sync count. The first change at a new count recopies the packet
     * value into the local set. Later changes at that count keep building on it.
     */
    private SortedSet<T> getForModification(int syncPacketNumber) {
        if (localValue == null) {
            // This is the first time we're getting this to modify locally

            localValue = createSet();
            localValue_view = Collections.unmodifiableSortedSet(localValue);
        }

        // If the local version was already set within this sync cycle, it's up to date
        boolean isLocalValue = isLocalValue(syncPacketNumber);
        // If it wasn't, we need to update the local version with the last-known version
        if (!isLocalValue) {
            localValue.clear();
            if (lastSyncPacketValue != null)
                localValue.addAll(lastSyncPacketValue);
        }

        // now whatever the current value is, it's been synced to the last sync packet
        lastLocalSetSyncPacketCount = syncPacketNumber;

        return localValue;
    }

    private SortedSet<T> getForModification() {
        return getForModification(simulator.getSyncPacketCount());
    }

    @Override
    public void reset(int newFloor, boolean clearEntries) {
        if (clearEntries)
            clear();
    }

    @Override
    public boolean add(int tick, T value) {
        return getForModification().add(value);
    }

    @Override
    public boolean addOrReplace(int tick, T value) {
        final SortedSet<T> set = getForModification();
        boolean removed = set.remove(value); // This forces removal of the existing value (which may be different but technically considered "equal")
        set.add(value);
        return removed;
    }

    @Override
    public boolean remove(int tick, T value) {
        return getForModification().remove(value);
    }

    @Override
    public boolean isEmpty() {
        return getUnmodifiable().isEmpty();
    }


    @Override
    public boolean revertTo(int tick) {
        // This option is just not available here
        return false;
    }

    @Override
    public boolean revertTo(int tick, ListReversionValidator<T> listReversionValidator) {
        // This option is just not available here
        return false;
    }

}
