/*
 * Pairs a non-null value with a float distance so that values can be sorted by distance.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.util.Dev;

import java.util.Objects;

public class DistanceSortableValue<T> implements Comparable<DistanceSortableValue<T>>  {
    public final T value;
    public final float distance;

    public DistanceSortableValue(T value, float distance) {
        //noinspection ConstantConditions - Enable runtime checks
        this.value = Dev.checkNotNull(value);
        this.distance = distance;
    }

    @Override
    public int compareTo(DistanceSortableValue<T> o) {
        // Orders by distance alone, so an ascending sort puts the smallest distance first.
        // Float.compare places NaN above every number.
        return Float.compare(distance, o.distance);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DistanceSortableValue<?> that = (DistanceSortableValue<?>) o;
        // Equality needs both the same distance and an equal value. Because Float.compare is used
        // here, two NaN distances count as equal.
        return Float.compare(that.distance, distance) == 0 && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, distance);
    }
}
