/*
 * Server event type with two arguments, typed by A1 and A2.
 */
package com.elvovel.networking.framework.types;

public class ServerEventType2Args<A1, A2> extends ServerEventType {

    @Override
    public int getNumArgs() {
        return 2;
    }
}
