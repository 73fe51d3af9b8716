/*
 * Switches the map layer between default, waypoint and marker click modes, posting a system
 * message to prompt the player when waypoint or marker mode is entered. The constructor takes the
 * layer from the client's graphics engine and resets it to default mode.
 */
package com.elvovel.voidspace.client.gui.map;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.voidspace.client.GameClient;

/**
 * Switches the click mode of the map layer.
 */
public class MapControls
{
    private final MapLayer mapLayer;

    public MapControls(GameClient gameClient) {
        Dev.checkNotNull(gameClient);
        mapLayer = gameClient.getGraphicsEngine().getMapLayer();
        resetClickMode();
    }

    public void enterWaypointMode() {
        mapLayer.setMapClickMode(MapClickMode.WAYPOINT);
        GameClient.addSystemMessage("Click on the map to add a new waypoint");
    }

    public void enterMarkerMode() {
        mapLayer.setMapClickMode(MapClickMode.MARKER);
        GameClient.addSystemMessage("Click on the map to add a custom marker");
    }

    public void resetClickMode() {
        mapLayer.setMapClickMode(MapClickMode.DEFAULT);
    }
}
