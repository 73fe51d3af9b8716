/*
 * A no-argument trigger for a one-argument event type: the argument is fixed at construction and
 * sent on every fireEvent.
 */
package com.elvovel.networking.framework.types;

public class NetworkEventTriggerConstant1Args<A1> extends NetworkEventTrigger0Args {

    private final A1 arg1;

    public NetworkEventTriggerConstant1Args(Simulator simulator, UPObjectReference target, NetworkEventType1Args<A1> eventType, A1 arg1) {
        super(simulator, target, eventType);
        this.arg1 = arg1;
    }

    @Override
    public void fireEvent() {
        triggerEvent(arg1);
    }
}
