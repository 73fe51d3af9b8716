/*
 * Base for handlers that run a command from its params when valid.
 */
package com.elvovel.html5engine.client.framework.inputs;

public abstract class H5ECommandHandler {

    protected H5ECommandHandler() {
    }

    abstract public void execute(H5ECommandParams params);

    abstract public boolean isValid();
}
