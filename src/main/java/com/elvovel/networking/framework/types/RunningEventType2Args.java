/*
 * Pairs a start and a stop two-argument network event type, while itself also being a two-argument
 * network event type built from the given argument classes; the getters return the stored pair
 * unchanged.
 */
package com.elvovel.networking.framework.types;

/***
 * A way of defining a paired set of {@link NetworkEventType2Args} instances, as a start-event and stop-event.
 */
public class RunningEventType2Args<A1, A2> extends NetworkEventType2Args<A1, A2> implements RunningEventType {

    public final NetworkEventType2Args<A1, A2> startEventType;
    public final NetworkEventType2Args<A1, A2> stopEventType;

    public RunningEventType2Args(Class<A1> arg1Class, Class<A2> arg2Class) {
        this(null, null, arg1Class, arg2Class);
    }

    /**
     * The paired types are not checked, so nulls pass through to the getters; the argument classes
     * go only to the superclass.
     */
    public RunningEventType2Args(NetworkEventType2Args<A1, A2> startEventType, NetworkEventType2Args<A1, A2> stopEventType, Class<A1> arg1Class, Class<A2> arg2Class) {
        super(arg1Class, arg2Class);
        this.startEventType = startEventType;
        this.stopEventType = stopEventType;
    }

    @Override
    public NetworkEventType2Args<A1, A2> getStartEventType() {
        return startEventType;
    }

    @Override
    public NetworkEventType2Args<A1, A2> getStopEventType() {
        return stopEventType;
    }

}
