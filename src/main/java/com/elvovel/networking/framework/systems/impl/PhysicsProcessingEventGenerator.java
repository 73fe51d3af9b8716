/*
 * Produces PhysicsProcessingEvent instances aimed at one target. getEventClass and createEvent are
 * the hooks the SystemEventGenerator base uses, and newEvent obtains an event through the base's
 * generateEvent before setting the target reference.
 */
package com.elvovel.networking.framework.systems.impl;

import com.elvovel.networking.framework.systems.events.SystemEventGenerator;
import com.elvovel.networking.framework.types.UPObjectReference;

public class PhysicsProcessingEventGenerator extends SystemEventGenerator<PhysicsProcessingEvent> {

    @Override
    public Class<PhysicsProcessingEvent> getEventClass() {
        return PhysicsProcessingEvent.class;
    }

    @Override
    protected PhysicsProcessingEvent createEvent() {
        return new PhysicsProcessingEvent();
    }

    public PhysicsProcessingEvent newEvent(UPObjectReference target) {
        var event = generateEvent();
        event.setTarget(target);
        return event;
    }
}
