/*
 * Pairs a start and a stop one-argument network event type, while itself also being a one-argument
 * network event type built from the given argument class; the getters hand back the stored pair
 * unchanged.
 */
package com.elvovel.networking.framework.types;

/***
 * A way of defining a paired set of {@link NetworkEventType1Args} instances, as a start-event and stop-event.
 */
public class RunningEventType1Args<A1> extends NetworkEventType1Args<A1> implements RunningEventType {

    public final NetworkEventType1Args<A1> startEventType;
    public final NetworkEventType1Args<A1> stopEventType;

    /**
     * Leaves both start and stop types null, so both getters return null.
     */
    public RunningEventType1Args(Class<A1> arg1Class) {
        this(null, null, arg1Class);
    }

    public RunningEventType1Args(NetworkEventType1Args<A1> startEventType, NetworkEventType1Args<A1> stopEventType, Class<A1> arg1Class) {
        super(arg1Class);
        this.startEventType = startEventType;
        this.stopEventType = stopEventType;
    }

    @Override
    public NetworkEventType1Args<A1> getStartEventType() {
        return startEventType;
    }

    @Override
    public NetworkEventType1Args<A1> getStopEventType() {
        return stopEventType;
    }

}
