/*
 * Base for strategies that resolve event targets: each subclass declares its parameter class and
 * implements findTarget to turn watchers, a simulator and typed parameters into object references.
 */
package com.elvovel.networking.framework.inputs;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TargetWatcherCollection;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Collection;

public abstract class TargetProvider<T> {

    private final Class<T> paramClass;

    protected TargetProvider(Class<T> paramClass) {
        this.paramClass = paramClass;
    }

    public Class<T> getParamClass() {
        return paramClass;
    }

    public abstract Collection<UPObjectReference> findTarget(TargetWatcherCollection watchers, Simulator simulator, T params);

}
