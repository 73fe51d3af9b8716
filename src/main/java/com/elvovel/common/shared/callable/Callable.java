package com.elvovel.common.shared.callable;

/**
 * A common interface from which all Callables are derived.
 *
 * @see ReturningCallable
 */
public interface Callable {

}
