package com.elvovel.common.shared.callable;

/**
 * A base interface for {@link Callable}s that have a return value 
 * of type <code>R</code> and have 3 arguments.
 *
 * @param <R> The return type
 * @param <A1> The first argument
 * @param <A2> The second argument
 * @param <A3> The third argument
 */
public interface ReturningCallable3Args<R, A1, A2, A3> extends ReturningCallable<R> {
	
	/**
	 * Computes a result of type R from three arguments, given in A1, A2, A3 order.
	 */
	R call(A1 a1, A2 a2, A3 a3);
}
