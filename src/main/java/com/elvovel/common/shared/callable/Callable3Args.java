/*
 * Callback taking three typed arguments and returning nothing.
 */
package com.elvovel.common.shared.callable;

public interface Callable3Args<A1, A2, A3> extends Callable {
	
	void call(A1 a1, A2 a2, A3 a3);
}
