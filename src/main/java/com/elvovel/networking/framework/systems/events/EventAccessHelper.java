/*
 * Sets the generator reference on an event from outside its class, either directly or by looking
 * up the generator registered for the event's runtime class.
 */
package com.elvovel.networking.framework.systems.events;

import com.elvovel.networking.framework.types.Simulator;

public class EventAccessHelper {
    public static void setEventGenerator(SystemEvent event, SystemEventGenerator generator) {
        event.eventGenerator = generator;
    }

    public static void setEventGenerator(SystemEvent event, Simulator simulator) {
        setEventGenerator(event,simulator.getSystemManager().getEventGeneratorForEventClass(event.getClass()));
    }
}
