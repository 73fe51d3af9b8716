/*
 * Fires a one-argument network event, passing fireEvent's argument to triggerEvent; the typed
 * eventType field ties the argument to A1.
 */
package com.elvovel.networking.framework.types;

public class NetworkEventTrigger1Args<A1> extends NetworkEventTrigger {

    final public NetworkEventType1Args<A1> eventType;

    public NetworkEventTrigger1Args(Simulator simulator, UPObjectReference target, NetworkEventType1Args<A1> eventType) {
        super(simulator, target);
        this.eventType = eventType;
    }

    @Override
    public NetworkEventType getEventType() {
        return eventType;
    }

    public void fireEvent(A1 arg1) {
        triggerEvent(arg1);
    }
}
