/*
 * Base for triggers aimed at one target object; both constructor arguments go through
 * Dev.checkNotNull, and subclasses name the event type they fire.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.util.Dev;

public abstract class EventTrigger {
    protected final Simulator simulator;
    public final UPObjectReference target;

    public EventTrigger(Simulator simulator, UPObjectReference target) {
        this.simulator = Dev.checkNotNull(simulator);
        this.target = Dev.checkNotNull(target);
    }

    protected abstract EventType getEventType();
}
