/*
 * Ties a callback to its monitor and to the MonitorCaller that runs it. call() delegates to that
 * caller and returns its keep-or-drop result.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable0Args;

import java.util.Objects;

final public class MonitorSubscription {
    final Monitor monitor;
    private final MonitorCaller component;
    final Callable0Args callable;

    public MonitorSubscription(Monitor monitor, MonitorCaller component, Callable0Args callable) {
        this.monitor = monitor;
        this.component = component;
        this.callable = callable;
    }

    boolean call() {
        return component.callMonitor(this);
    }

    /**
     * Equality and hashCode use all three fields, so subscribing the same monitor, component and
     * callback twice leaves one entry in Monitor's set. monitor may be null, but component and
     * callable are dereferenced directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        MonitorSubscription that = (MonitorSubscription) o;
        if (!Objects.equals(monitor, that.monitor)) { return false; }
        if (!component.equals(that.component)) { return false; }
        return callable.equals(that.callable);
    }

    @Override
    public int hashCode() {
        int result = monitor != null ? monitor.hashCode() : 0;
        result = 31 * result + component.hashCode();
        result = 31 * result + callable.hashCode();
        return result;
    }
}
