/*
 * Declares a tick-indexed sorted-set store. It supports reading the set at a tick, adding,
 * replacing and removing elements, and finding, or finding and removing, the first element a
 * checker accepts. It can also revert to a tick, optionally with a per-element validator, move the
 * index floor and reset.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.networking.framework.utils.ListReversionValidator;

import java.util.SortedSet;

public interface SortedSetValueStore<T> {
    SortedSet<T> get(int tick);

    boolean addOrReplace(int tick, T object);

    boolean add(int tick, T newValue);

    boolean remove(int tick, T object);

    T findFirst(int tick, ReturningCallable1Args<Boolean, T> checker);

    T findAndRemoveFirst(int endTick, ReturningCallable1Args<Boolean, T> checker);

    boolean revertTo(int tick);

    boolean revertTo(int tick, ListReversionValidator<T> elementChecker);

    void updateIndexFloor(int newValue);

    boolean isEmpty();

    void reset(int tick, boolean reverse);

}
