/*
 * Pairs an event class with optional include and exclude aspect bitmaps and decides matches by
 * handing the masks that are present to the matching BitFilterHelper check. At construction it
 * also walks the event class's superclass chain to fix whether events are single-processing.
 * Equality and hashing compare the event class and both mask arrays by content; singleProcessing
 * is left out because it is derived from the event class.
 */
package com.elvovel.networking.framework.systems;

import com.elvovel.networking.framework.BitFilterHelper;
import com.elvovel.networking.framework.systems.events.QueuedSystemEvent;
import com.elvovel.networking.framework.systems.events.SingleProcessingSystemEvent;
import com.elvovel.networking.framework.systems.events.SystemEvent;
import com.elvovel.networking.framework.types.UPObject;

import java.util.Arrays;

/**
 * This class represents a filter within the system. Each filter contains an event class and two masks: One that represents
 * the aspects that an UPObject must have to be eligible for being processed, and another for each aspect that will disqualify
 * the object. If either is null, then the filter for that side is ignored.
 */
public class Filter<T extends SystemEvent<T>> {

    private final Class<T> eventClass;
    private final int[] includeFilterBits;
    private final int[] excludeFilterBits;
    private final boolean singleProcessing;

    /**
     * Package-private; FilterBuilder.build passes null for a side whose aspect set was empty.
     */
    Filter(Class<T> eventClass, int[] includeFilterBits, int[] excludeFilterBits){
        this.eventClass = eventClass;
        this.includeFilterBits = includeFilterBits;
        this.excludeFilterBits = excludeFilterBits;
        // Defaults to false, so an event class extending neither marker class is treated as
        // queued.
        boolean singleProcessing = false;
        Class clazz = eventClass;
        // The nearest marker on the way up decides. For example, a class extending
        // SingleProcessingSystemEvent directly stops on the first step with true.
        while (clazz != Object.class){
            if (clazz == SingleProcessingSystemEvent.class)
            {
                singleProcessing = true;
                break;
            }
            if (clazz == QueuedSystemEvent.class)
            {
                singleProcessing = false;
                break;
            }
            clazz = clazz.getSuperclass();
        }
        this.singleProcessing = singleProcessing;
    }

    public int[] getIncludeFilterBits() {
        return this.includeFilterBits;
    }

    public int[] getExcludeFilterBits() {
        return this.excludeFilterBits;
    }

    public Class<T> getEventClass() {
        return this.eventClass;
    }

    public boolean matches(UPObject object) {
        return matches( object.getAspectBitMap());
    }

    /**
     * There are four cases by which masks are non-null: both use the combined check, one uses only
     * the positive or only the negative check, and neither accepts every bitmap.
     */
    public boolean matches(int[] aspectBitMap) {
        if (includeFilterBits != null) {
            if (excludeFilterBits != null)
            {
                return BitFilterHelper.checkFilters(aspectBitMap, includeFilterBits, excludeFilterBits);
            } else {
                return BitFilterHelper.checkPositiveFilters(aspectBitMap, includeFilterBits);
            }
        } else {
            if (excludeFilterBits != null)
            {
                return BitFilterHelper.checkNegativeFilters( aspectBitMap, excludeFilterBits);
            } else {
                // We don't need any filters
                return true;
            }
        }
    }

    public boolean isSingleProcessing()
    {
        return this.singleProcessing;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Filter<?> filter = (Filter<?>) o;

        // Arrays.equals treats two null masks as equal and a null mask as unequal to a non-null
        // one, which matches the null handling in hashCode.
        if (!Arrays.equals(includeFilterBits, filter.includeFilterBits)) return false;
        if (!Arrays.equals(excludeFilterBits, filter.excludeFilterBits)) return false;
        return eventClass.equals(filter.eventClass);
    }

    @Override
    public int hashCode() {
        // A null mask contributes 0, and each step multiplies by 31 before adding the next part.
        int result = includeFilterBits != null ? Arrays.hashCode(includeFilterBits) : 0;
        result = 31 * result + (excludeFilterBits != null ? Arrays.hashCode(excludeFilterBits) : 0);
        result = 31 * result + eventClass.hashCode();
        return result;
    }
}
