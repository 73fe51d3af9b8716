/*
 * Fires a three-argument network event, passing the fireEvent arguments in order to triggerEvent;
 * the typed eventType field ties them to A1, A2 and A3.
 */
package com.elvovel.networking.framework.types;

public class NetworkEventTrigger3Args<A1, A2, A3> extends NetworkEventTrigger {

    final public NetworkEventType3Args<A1, A2, A3> eventType;

    public NetworkEventTrigger3Args(Simulator simulator, UPObjectReference target, NetworkEventType3Args<A1, A2, A3> eventType) {
        super(simulator, target);
        this.eventType = eventType;
    }

    @Override
    public NetworkEventType getEventType() {
        return eventType;
    }

    public void fireEvent(A1 arg1, A2 arg2, A3 arg3) {
        triggerEvent(arg1, arg2, arg3);
    }
}
