/*
 * Empty generic marker interface; it declares no methods for implementers.
 */
package com.elvovel.networking.framework.types;

public interface LinkMonitor<T> {
}
