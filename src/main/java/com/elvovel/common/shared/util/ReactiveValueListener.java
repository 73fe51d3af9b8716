package com.elvovel.common.shared.util;

public interface ReactiveValueListener<T> {

    /**
     * Invoked when the observed value changes from oldValue to newValue
     *
     * @param oldValue the previous value
     * @param newValue the updated new value
     */
    void onChange(T oldValue, T newValue);

}
