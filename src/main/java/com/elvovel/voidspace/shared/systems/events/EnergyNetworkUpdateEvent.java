package com.elvovel.voidspace.shared.systems.events;

import com.elvovel.networking.framework.systems.events.QueuedSystemEvent;

/**
 * Asks the EnergyNetworkUpdateSystem to refresh the energy network of the target hub: either only
 * the state of its current root (an update), or to choose the network's root anew (a
 * recalculation). Events are queued, so an update and a recalculation of one hub in the same tick
 * both arrive.
 */
public class EnergyNetworkUpdateEvent extends QueuedSystemEvent<EnergyNetworkUpdateEvent> {

    private boolean recalculateRoot;

    public boolean isRecalculateRoot() {
        return recalculateRoot;
    }

    public void setRecalculateRoot(boolean recalculateRoot) {
        this.recalculateRoot = recalculateRoot;
    }

    @Override
    public void copyTo(EnergyNetworkUpdateEvent event) {
        super.copyTo(event);
        event.recalculateRoot = recalculateRoot;
    }
}
