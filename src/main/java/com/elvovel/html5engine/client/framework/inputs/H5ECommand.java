package com.elvovel.html5engine.client.framework.inputs;

/**
 * Each subclass fixes the argument count that translators for its parameters must supply.
 */
public abstract class H5ECommand {

    /**
     * Returns the exact number of arguments that parameters that will be generated for this command
     * need to have.
     */
    abstract public int getNumArgs();
}
