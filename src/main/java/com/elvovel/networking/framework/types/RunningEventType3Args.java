/*
 * Pairs a start and a stop three-argument network event type, while itself also being a
 * three-argument network event type built from the given argument classes; the getters return the
 * stored pair unchanged.
 */
package com.elvovel.networking.framework.types;

/***
 * A way of defining a paired set of {@link NetworkEventType3Args} instances, as a start-event and stop-event.
 */
public class RunningEventType3Args<A1, A2, A3> extends NetworkEventType3Args<A1, A2, A3> implements RunningEventType {

    public final NetworkEventType3Args<A1, A2, A3> startEventType;
    public final NetworkEventType3Args<A1, A2, A3> stopEventType;

    /**
     * Both paired types are null here, and since the fields are final, both getters return null
     * for this instance.
     */
    public RunningEventType3Args(Class<A1> arg1Class, Class<A2> arg2Class, Class<A3> arg3Class) {
        this(null, null, arg1Class, arg2Class, arg3Class);
    }

    /**
     * The three argument classes are forwarded to the superclass in order, and the start and stop
     * types are stored as given.
     */
    public RunningEventType3Args(NetworkEventType3Args<A1, A2, A3> startEventType, NetworkEventType3Args<A1, A2, A3> stopEventType, Class<A1> arg1Class, Class<A2> arg2Class, Class<A3> arg3Class) {
        super(arg1Class, arg2Class, arg3Class);
        this.startEventType = startEventType;
        this.stopEventType = stopEventType;
    }

    @Override
    public NetworkEventType3Args<A1, A2, A3> getStartEventType() {
        return startEventType;
    }

    @Override
    public NetworkEventType3Args<A1, A2, A3> getStopEventType() {
        return stopEventType;
    }

}
