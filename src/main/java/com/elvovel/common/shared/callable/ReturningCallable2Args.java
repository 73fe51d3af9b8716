package com.elvovel.common.shared.callable;

/**
 * A base interface for {@link Callable}s that have a return value 
 * of type <code>R</code> and have 2 arguments.
 *
 * @param <R> The return type
 * @param <A1> The first argument
 * @param <A2> The second argument
 */
public interface ReturningCallable2Args<R, A1, A2> extends ReturningCallable<R> {
	
	/**
	 * Computes a result from two arguments, passed in type-parameter order.
	 */
	R call(A1 arg1, A2 arg2);
}
