/*
 * Command taking one typed argument; getNumArgs reports 1.
 */
package com.elvovel.html5engine.client.framework.inputs;

public class H5ECommand1Args<A1> extends H5ECommand {

    public int getNumArgs() {
        return 1;
    }
}
