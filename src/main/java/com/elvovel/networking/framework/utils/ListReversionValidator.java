/*
 * Callback that takes a single value and answers with a boolean.
 */
package com.elvovel.networking.framework.utils;

public interface ListReversionValidator<T> {
    public boolean revertValue(T value);
}
