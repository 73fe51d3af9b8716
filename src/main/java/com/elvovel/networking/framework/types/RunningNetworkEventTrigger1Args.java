/*
 * Typed start and stop entry points for a one-argument event type that must also be a
 * RunningEventType; each forwards its argument to the inherited startRunningEvent or
 * stopRunningEvent.
 */
package com.elvovel.networking.framework.types;

@SuppressWarnings("WeakerAccess")
public class RunningNetworkEventTrigger1Args<A1> extends NetworkEventTrigger1Args<A1> {

    public <T extends NetworkEventType1Args<A1> & RunningEventType>
    RunningNetworkEventTrigger1Args(Simulator simulator, UPObjectReference target, T eventType) {
        super(simulator, target, eventType);
    }

    public void startEvent(A1 arg1) {
        startRunningEvent(arg1);
    }

    public void stopEvent(A1 arg1) {
        stopRunningEvent(arg1);
    }

}
