package com.elvovel.html5engine.client.framework.inputs;

import java.util.Arrays;

/**
 * The argument values for one firing of a command of type C, in the command's argument order.
 */
public class H5ECommandParams<C extends H5ECommand> {

    private final Object[] parameters;

    public H5ECommandParams(Object... parameters) {
        this.parameters = parameters;
    }

    public Object[] getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(parameters);
    }
}
