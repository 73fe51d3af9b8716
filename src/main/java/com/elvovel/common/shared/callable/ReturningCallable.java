package com.elvovel.common.shared.callable;

/**
 * A common interface from which all Callables returning a value are derived
 *
 * @param <R> The return type
 * 
 * @see Callable
 */
public interface ReturningCallable<R> extends Callable{

}
