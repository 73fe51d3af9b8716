/*
 * Two-argument network event type whose argument classes are stored as typed fields and, in the
 * same order, in argClasses.
 */
package com.elvovel.networking.framework.types;

public class NetworkEventType2Args<A1, A2> extends NetworkEventType {
    public final Class<A1> arg1Class;
    public final Class<A2> arg2Class;

    public NetworkEventType2Args(Class<A1> arg1Class, Class<A2> arg2Class) {
        super(arg1Class, arg2Class);
        this.arg1Class = arg1Class;
        this.arg2Class = arg2Class;
    }

    @Override
    public int getNumArgs() {
        return 2;
    }
}
