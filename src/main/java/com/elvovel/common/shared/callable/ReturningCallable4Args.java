package com.elvovel.common.shared.callable;

/**
 * A base interface for {@link Callable}s that have a return value 
 * of type <code>R</code> and have 4 arguments.
 *
 * @param <R> The return type
 * @param <A1> The first argument
 * @param <A2> The second argument
 * @param <A3> The third argument
 * @param <A4> The fourth argument
 */
public interface ReturningCallable4Args<R, A1, A2, A3, A4> extends ReturningCallable<R> {
	
	/**
	 * Four-argument variant; the arguments arrive in A1 to A4 order and yield one R.
	 */
	R call(A1 a1, A2 a2, A3 a3, A4 a4);
}
