package com.elvovel.voidspace.client.inputs;

import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;

/**
 * This is our action logic. It receives the target and the command parameters, and does some action.
 */
public interface CommandCallback<T> {

	/**
	 * Logic run for the given target
	 *
	 * @param commandParams Parameters of the triggering command
	 */
	void execute(ActionExecutionContext executionContext, T target, H5ECommandParams commandParams);

}
