package com.elvovel.common.shared.callable;

/**
 * A base interface for {@link Callable}s that have a return value 
 * of type <code>R</code> and have no arguments.
 *
 * @param <R> The return type
 */
public interface ReturningCallable0Args<R> extends ReturningCallable<R> {
	
	/**
	 * Supplies a value of type R without taking any input.
	 */
	R call();
}
