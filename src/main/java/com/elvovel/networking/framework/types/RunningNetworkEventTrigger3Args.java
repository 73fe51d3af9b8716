/*
 * Typed start and stop entry points for a three-argument event type that must also be a
 * RunningEventType; the three arguments are forwarded, in order, to the inherited
 * startRunningEvent or stopRunningEvent.
 */
package com.elvovel.networking.framework.types;

@SuppressWarnings("WeakerAccess")
public class RunningNetworkEventTrigger3Args<A1, A2, A3> extends NetworkEventTrigger3Args<A1, A2, A3> {

    public <T extends NetworkEventType3Args<A1, A2, A3> & RunningEventType>
    RunningNetworkEventTrigger3Args(Simulator simulator, UPObjectReference target, T eventType) {
        super(simulator, target, eventType);
    }

    public void startEvent(A1 arg1, A2 arg2, A3 arg3) {
        startRunningEvent(arg1, arg2, arg3);
    }

    public void stopEvent(A1 arg1, A2 arg2, A3 arg3) {
        stopRunningEvent(arg1, arg2, arg3);
    }

}
