/*
 * Gives a no-argument event type that must also be a RunningEventType startEvent and stopEvent
 * methods, which forward to the inherited startRunningEvent and stopRunningEvent.
 */
package com.elvovel.networking.framework.types;

@SuppressWarnings("WeakerAccess")
public class RunningNetworkEventTrigger0Args<A1> extends NetworkEventTrigger0Args {

    public <T extends NetworkEventType0Args & RunningEventType>
    RunningNetworkEventTrigger0Args(Simulator simulator, UPObjectReference target, T eventType) {
        super(simulator, target, eventType);
    }

    public void startEvent() {
        startRunningEvent();
    }

    public void stopEvent() {
        stopRunningEvent();
    }

}
