/*
 * Server event type with three arguments, typed by A1 to A3.
 */
package com.elvovel.networking.framework.types;

public class ServerEventType3Args<A1, A2, A3> extends ServerEventType {

    @Override
    public int getNumArgs() {
        return 3;
    }
}
