/*
 * Command logic taking the execution context, a target and two typed arguments.
 */
package com.elvovel.voidspace.client.inputs;

public interface CommandCallback2Arg<T,A1,A2> {

	void execute(ActionExecutionContext executionContext, T target, A1 arg1, A2 arg2);

}
