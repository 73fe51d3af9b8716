/*
 * Supplies a command of type C through a single get method.
 */
package com.elvovel.voidspace.client.inputs;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand;

public interface H5ECommandSupplier<C extends H5ECommand> {
	C get();
}
