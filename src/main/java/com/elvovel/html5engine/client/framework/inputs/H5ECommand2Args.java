/*
 * Command taking two typed arguments; getNumArgs reports 2.
 */
package com.elvovel.html5engine.client.framework.inputs;

public class H5ECommand2Args<A1, A2> extends H5ECommand {

    public int getNumArgs() {
        return 2;
    }
}
