/*
 * Command taking three typed arguments; getNumArgs reports 3.
 */
package com.elvovel.html5engine.client.framework.inputs;

public class H5ECommand3Args<A1, A2, A3> extends H5ECommand {

    public int getNumArgs() {
        return 3;
    }
}
