/*
 * Base for handlers that only need a start flag, reducing any command parameters to one Boolean.
 */
package com.elvovel.networking.framework.inputs;

import com.elvovel.html5engine.client.framework.inputs.H5ECommandHandler;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;

public abstract class SimpleCommandHandler extends H5ECommandHandler {

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void execute(H5ECommandParams currentParams) {
        // Example: [false] gives execute(false); an empty array or a non-Boolean first parameter
        // gives execute(true).
        if (currentParams.getParameters().length > 0) {
            final Object param = currentParams.getParameters()[0];
            if (param instanceof Boolean) {
                execute((Boolean) param);
                return;
            }
        }
        execute(true); //So that these commands can be bound to keyboard keys directly
    }

    public abstract void execute(final Boolean start);

}
