/*
 * Fires an event without arguments; the public constructor requires a NetworkEventType0Args.
 */
package com.elvovel.networking.framework.types;

public class NetworkEventTrigger0Args extends NetworkEventTrigger {

    final NetworkEventType eventType;

    public NetworkEventTrigger0Args(Simulator simulator, UPObjectReference target, NetworkEventType0Args eventType) {
        this(simulator, target, (NetworkEventType) eventType);
    }

    /**
     * Package-level constructor accepting any NetworkEventType, which lets
     * NetworkEventTriggerConstant1Args reuse this class with a one-argument type.
     */
    NetworkEventTrigger0Args(Simulator simulator, UPObjectReference target, NetworkEventType eventType) {
        super(simulator, target);
        this.eventType = eventType;
    }

    @Override
    public NetworkEventType getEventType() {
        return eventType;
    }

    public void fireEvent() {
        triggerEvent();
    }
}
