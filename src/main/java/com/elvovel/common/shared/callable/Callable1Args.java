/*
 * Callback taking one argument of type A1 and returning nothing.
 */
package com.elvovel.common.shared.callable;

public interface Callable1Args<A1> extends Callable {
	
	void call(A1 arg1);
}
