/*
 * One-argument network event type; arg1Class is kept typed and as the only entry of argClasses.
 */
package com.elvovel.networking.framework.types;

public class NetworkEventType1Args<A1> extends NetworkEventType {
    public final Class<A1> arg1Class;

    public NetworkEventType1Args(Class<A1> arg1Class) {
        super(arg1Class);
        this.arg1Class = arg1Class;
    }

    @Override
    public int getNumArgs() {
        return 1;
    }
}
