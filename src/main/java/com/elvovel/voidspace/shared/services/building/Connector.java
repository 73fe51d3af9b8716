/*
 * Pairs one parsed connector marker with the construction owning it; it counts as connected once
 * target is set, and compatibility defers to the markers.
 */
package com.elvovel.voidspace.shared.services.building;

class Connector {

    ConnectorMarker connectorMarker;
    final Construction owner;

    public boolean isConnected() {
        return target != null;
    }

    Connector target;

    public Connector(Construction owner) {
        this.owner = owner;
    }

    public boolean isCompatible(Connector other) {
        return other != null && connectorMarker.isCompatible(other.connectorMarker);
    }
}
