/*
 * Server event type whose getNumArgs declares zero arguments.
 */
package com.elvovel.networking.framework.types;

public class ServerEventType0Args extends ServerEventType {

    @Override
    public int getNumArgs() {
        return 0;
    }
}
