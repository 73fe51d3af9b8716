/*
 * Holds two shared translators that turn a button's on/off state into command parameters: one that
 * reports presses only, and one that reports both edges.
 */
package com.elvovel.voidspace.client.controls;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams1Args;

public class SimpleTriggerTranslator {

	/**
	 * For on it returns the shared zero-argument parameter instance; for off it returns null, so a
	 * release gives no parameters.
	 */
	final static H5ECommandInputTranslator1Args<Boolean, H5ECommand0Args> INSTANCE = (command, on) -> {
		if (on) {
			return H5ECommandParams0Args.getInstance();
		}
		return null;
	};

	/**
	 * Gives new parameters for both press and release, carrying the state, for example true going
	 * down and false coming up.
	 */
	final static H5ECommandInputTranslator1Args<Boolean, H5ECommand1Args<Boolean>> UP_AND_DOWN = (command, on) -> {
		return new H5ECommandParams1Args<>(on);
	};

}
