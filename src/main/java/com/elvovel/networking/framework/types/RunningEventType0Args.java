package com.elvovel.networking.framework.types;

/***
 * A way of defining a paired set of {@link NetworkEventType0Args} instances, as a start-event and stop-event.
 */
public class RunningEventType0Args extends NetworkEventType0Args implements RunningEventType {

    public final NetworkEventType0Args startEventType;
    public final NetworkEventType0Args stopEventType;

    /**
     * Both start and stop types are left null.
     */
    public RunningEventType0Args() {
        this(null, null);
    }

    /**
     * Either type may be null; nothing here checks them.
     */
    public RunningEventType0Args(NetworkEventType0Args startEventType, NetworkEventType0Args stopEventType) {
        this.startEventType = startEventType;
        this.stopEventType = stopEventType;
    }

    @Override
    public NetworkEventType0Args getStartEventType() {
        return startEventType;
    }

    @Override
    public NetworkEventType0Args getStopEventType() {
        return stopEventType;
    }

}
