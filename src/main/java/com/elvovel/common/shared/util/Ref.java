package com.elvovel.common.shared.util;

/**
 * A mutable holder, e.g. for a result written from inside a lambda.
 */
public class Ref<T> {

    private T value;

    public Ref() {
    }

    public Ref(T initialValue) {
        this.value = initialValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    /**
     * True while the held value is not null.
     */
    public boolean isSet() {
        return value != null;
    }
}
