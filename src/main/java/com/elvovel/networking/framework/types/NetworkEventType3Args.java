/*
 * Three-argument network event type. Each argument class is kept as a typed field and, in order,
 * in the shared argClasses array, whose length matches getNumArgs.
 */
package com.elvovel.networking.framework.types;

public class NetworkEventType3Args<A1, A2, A3> extends NetworkEventType {
    public final Class<A1> arg1Class;
    public final Class<A2> arg2Class;
    public final Class<A3> arg3Class;

    public NetworkEventType3Args(Class<A1> arg1Class, Class<A2> arg2Class, Class<A3> arg3Class) {
        super(arg1Class, arg2Class, arg3Class);
        this.arg1Class = arg1Class;
        this.arg2Class = arg2Class;
        this.arg3Class = arg3Class;
    }

    @Override
    public int getNumArgs() {
        return 3;
    }
}
