/*
 * Command with no arguments, so getNumArgs reports 0.
 */
package com.elvovel.html5engine.client.framework.inputs;

public class H5ECommand0Args extends H5ECommand {

    public int getNumArgs() {
        return 0;
    }
}
