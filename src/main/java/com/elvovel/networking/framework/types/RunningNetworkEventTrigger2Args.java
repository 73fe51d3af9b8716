/*
 * Typed start and stop entry points for a two-argument event type that must also be a
 * RunningEventType; both arguments are forwarded, in order, to the inherited startRunningEvent or
 * stopRunningEvent.
 */
package com.elvovel.networking.framework.types;

@SuppressWarnings("WeakerAccess")
public class RunningNetworkEventTrigger2Args<A1, A2> extends NetworkEventTrigger2Args<A1, A2> {

    public <T extends NetworkEventType2Args<A1, A2> & RunningEventType>
    RunningNetworkEventTrigger2Args(Simulator simulator, UPObjectReference target, T eventType) {
        super(simulator, target, eventType);
    }

    public void startEvent(A1 arg1, A2 arg2) {
        startRunningEvent(arg1, arg2);
    }

    public void stopEvent(A1 arg1, A2 arg2) {
        stopRunningEvent(arg1, arg2);
    }

}
