/*
 * An event type with no members of its own; PhysicsProcessingEventGenerator creates it and sets
 * its target.
 */
package com.elvovel.networking.framework.systems.impl;

import com.elvovel.networking.framework.systems.events.SingleProcessingSystemEvent;

public class PhysicsProcessingEvent extends SingleProcessingSystemEvent<PhysicsProcessingEvent> {

}
