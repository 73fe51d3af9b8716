/*
 * Supplies the events that drive energy network updates. createEvent builds a bare event, and
 * clearEventData clears the base data and puts the root flag back to false. The two public
 * factories differ only in that flag, and both go through one private helper that fills in the
 * target hub.
 */
package com.elvovel.voidspace.shared.systems.events;

import com.elvovel.networking.framework.systems.events.SystemEventGenerator;
import com.elvovel.networking.framework.types.UPObjectReference;

public class EnergyNetworkUpdateEventGenerator extends SystemEventGenerator<EnergyNetworkUpdateEvent> {

    @Override
    public Class<EnergyNetworkUpdateEvent> getEventClass() {
        return EnergyNetworkUpdateEvent.class;
    }

    @Override
    protected EnergyNetworkUpdateEvent createEvent() {
        return new EnergyNetworkUpdateEvent();
    }

    @Override
    protected void clearEventData(EnergyNetworkUpdateEvent event) {
        super.clearEventData(event);
        // After clearing, an event asks only for a plain update until a caller sets the flag
        // again.
        event.setRecalculateRoot(false);
    }

    /**
     * An event that refreshes the state of the hub's current root.
     */
    public EnergyNetworkUpdateEvent newUpdateEvent(UPObjectReference target) {
        return newEvent(target, false);
    }

    /**
     * An event that chooses the root of the hub's network anew.
     */
    public EnergyNetworkUpdateEvent newRecalculateEvent(UPObjectReference target) {
        return newEvent(target, true);
    }

    /**
     * Sets both the target and the flag on every event, so the result never depends on what
     * generateEvent returned.
     */
    private EnergyNetworkUpdateEvent newEvent(UPObjectReference target, boolean recalculateRoot) {
        EnergyNetworkUpdateEvent event = generateEvent();
        event.setTarget(target);
        event.setRecalculateRoot(recalculateRoot);
        return event;
    }
}
