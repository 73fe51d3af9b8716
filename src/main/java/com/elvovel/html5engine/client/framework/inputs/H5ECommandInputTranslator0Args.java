/*
 * Builds a command's params with no input values at all.
 */
package com.elvovel.html5engine.client.framework.inputs;

public interface H5ECommandInputTranslator0Args<C extends H5ECommand> extends H5ECommandInputTranslator {
    public H5ECommandParams<C> generateParams(C command);
}
