/*
 * Keeps the map's spawn marker in step with the object's position. initialize subscribes to the
 * core aspect's location monitor and also runs updateSpawnLocation at once, so the marker is
 * placed before the first move.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.voidspace.shared.services.MapGraphicsService;

public class SpawnLocationGraphics extends UPAspectGraphicComponent<SpawnLocationAspect> {

    ServiceProvider<MapGraphicsService> SERVICE_MapGraphics = ServiceProvider.forGraphicComponent(this, MapGraphicsService.class);

    @Override
    protected void initialize(SpawnLocationAspect aspect) {

        subscribeAndCall(getCoreAspect().getLocationMonitor(), this::updateSpawnLocation);

    }

    private void updateSpawnLocation() {

        SERVICE_MapGraphics.get().updateSpawnLocation(getCoreAspect());
    }
}
