/*
 * Network event type without arguments, so argClasses is empty.
 */
package com.elvovel.networking.framework.types;

public class NetworkEventType0Args extends NetworkEventType {
    public NetworkEventType0Args() {
        super();
    }

    @Override
    public int getNumArgs() {
        return 0;
    }
}
