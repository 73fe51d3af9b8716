/*
 * Command logic taking the execution context, a target and one typed argument.
 */
package com.elvovel.voidspace.client.inputs;

public interface CommandCallback1Arg<T,A1> {

	void execute(ActionExecutionContext executionContext, T target, A1 arg1);

}
