/*
 * Server event type with one argument, typed by A1 at compile time.
 */
package com.elvovel.networking.framework.types;

public class ServerEventType1Args<A1> extends ServerEventType {

    @Override
    public int getNumArgs() {
        return 1;
    }
}
