package com.elvovel.common.shared.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that tells its listeners when it changes.
 */
public class ReactiveValue<T> {

    private T value;
    private final List<ReactiveValueListener<T>> listeners = new ArrayList<>();

    public ReactiveValue(T initialValue) {
        this.value = initialValue;
    }

    public T getValue() {
        return value;
    }

    /**
     * Notifies the listeners, in the order they were added, only when the new value differs
     * (by equals) from the old one.
     */
    public void setValue(T newValue) {
        T oldValue = value;
        if (Check.equal(oldValue, newValue))
            return;
        value = newValue;
        for (ReactiveValueListener<T> listener : new ArrayList<>(listeners))
            listener.onChange(oldValue, newValue);
    }

    public void addListener(ReactiveValueListener<T> listener) {
        listeners.add(listener);
    }

    public void removeListener(ReactiveValueListener<T> listener) {
        listeners.remove(listener);
    }

    /**
     * Registers the listener and hands it the current value right away (as a change from null),
     * so it needs no separate initial read.
     *
     * @return the listener, for a later {@link #removeListener}
     */
    public ReactiveValueListener<T> getAndListen(ReactiveValueListener<T> listener) {
        addListener(listener);
        listener.onChange(null, value);
        return listener;
    }
}
