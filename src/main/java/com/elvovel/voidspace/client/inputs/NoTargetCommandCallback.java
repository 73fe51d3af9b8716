package com.elvovel.voidspace.client.inputs;

import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;

/**
 * Action logic for commands that run without resolving any targets.
 */
public interface NoTargetCommandCallback {

	/**
	 * Logic for an action that has no targets.
	 *
	 * @param commandParams Parameters of the triggering command
	 */
	void execute(ActionExecutionContext executionContext, H5ECommandParams commandParams);

}
