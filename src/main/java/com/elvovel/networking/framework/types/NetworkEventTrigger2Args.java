/*
 * Fires a two-argument network event, passing both fireEvent arguments in order to triggerEvent;
 * the typed eventType field ties them to A1 and A2.
 */
package com.elvovel.networking.framework.types;

public class NetworkEventTrigger2Args<A1, A2> extends NetworkEventTrigger {

    final public NetworkEventType2Args<A1, A2> eventType;

    public NetworkEventTrigger2Args(Simulator simulator, UPObjectReference target, NetworkEventType2Args<A1, A2> eventType) {
        super(simulator, target);
        this.eventType = eventType;
    }

    @Override
    public NetworkEventType getEventType() {
        return eventType;
    }

    public void fireEvent(A1 arg1, A2 arg2) {
        triggerEvent(arg1, arg2);
    }
}
