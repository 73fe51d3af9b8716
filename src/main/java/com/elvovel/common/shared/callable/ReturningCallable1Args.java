package com.elvovel.common.shared.callable;

/**
 * A base interface for {@link Callable}s that have a return value 
 * of type <code>R</code> and have 1 argument.
 *
 * @param <R> The return type
 * @param <A1> The first argument
 */
public interface ReturningCallable1Args<R,A1> extends ReturningCallable<R> {
	
	/**
	 * Maps one argument to a result, the same shape as a one-argument function.
	 */
	R call(A1 arg1);
}
