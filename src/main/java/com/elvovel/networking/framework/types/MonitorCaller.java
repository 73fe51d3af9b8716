/*
 * Runs a monitor subscription; returning false makes Monitor drop it.
 */
package com.elvovel.networking.framework.types;

public interface MonitorCaller {
    boolean callMonitor(MonitorSubscription callable);
}
