/*
 * Holds one value per aspect and marks it with the current tick on each set, so that CacheBase can
 * tell whether the value is still valid.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.ReturningCallable0Args;

public class Cache<T> extends CacheBase {

    protected T data;

    public Cache(UPAspect aspect) {
        super(aspect);
    }

    @Override
    public void clear() {
        super.clear();
        data = null;
    }

    public void set(T value) {
        data = value;
        onChange();
    }
    public T get(ReturningCallable0Args<T> defaultCallable) {
        if (!isSet()) set(defaultCallable.call());
        return data;
    }

    public T get(T defaultValue) {
        if (!isSet()) set(defaultValue);
        return data;
    }

    public T get() {
        // When no valid value is present, clear drops any stale data, so get returns null.
        if (!isSet()) clear();
        return data;
    }
}
