/*
 * Lets the map's click mode decide what a touch does. In DEFAULT mode, touches pass through to the
 * joystick handling. In WAYPOINT or MARKER mode, touch start saves enabled and forces it on, so
 * the input adapter consumes the events, and touch stop places a waypoint or marker at the touched
 * world point and then restores enabled.
 */
package com.elvovel.voidspace.client.gui.controls;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.UILayer;
import com.elvovel.voidspace.client.gui.map.MapClickMode;

public class MapTouchScreenControls extends StageTouchscreenControls {

    /**
     * Value of enabled saved at touch start in non-default modes and restored at touch stop.
     */
    private boolean oldEnabled = false;
    private final Vector2 gameCoordVector =  new Vector2();

    public MapTouchScreenControls(GameClient client, UILayer layer, Stage stage) {
        super(client, layer, stage);
    }

    @Override
    public void onTouchStart(int screenX, int screenY, int pointer) {
        if(getMapClickMode() ==  MapClickMode.DEFAULT) {
            super.onTouchStart(screenX, screenY, pointer);
        } else {
            oldEnabled = enabled;
            enabled = true;
        }
    }

    @Override
    public void onTouchStop(int screenX, int screenY, int pointer) {
        // Without a controlled object nothing is placed, but the saved enabled value is still
        // restored.
        if (client.getSimulator().getLocalControlledObject() == null) {
            if (getMapClickMode() != MapClickMode.DEFAULT) {
                enabled = oldEnabled;
            }
            return;
        }
        if(getMapClickMode() ==  MapClickMode.WAYPOINT) {
            putWayPoint();
            enabled = oldEnabled;
        } else if(getMapClickMode() == MapClickMode.MARKER) {
            putMarker();
            enabled = oldEnabled;
        } else {
            // In DEFAULT mode the joystick is released only while input is enabled.
            if (enabled) {
                super.onTouchStop(screenX, screenY, pointer);
            }
        }
    }

    private MapClickMode getMapClickMode() {
        return client.getGraphicsEngine().getMapLayer().getMapClickMode();
    }

    private void putWayPoint() {
        // vector still holds the raw screen point written by the input adapter just before this
        // call; the game viewport unprojects it into world coordinates.
        gameCoordVector.set(vector);
        client.getGraphicsEngine().getGameViewport().unproject(gameCoordVector);
        client.getGameUI().getAiControls().getWaypointManager().createWaypoint(gameCoordVector);
    }

    private void putMarker() {
        gameCoordVector.set(vector);
        client.getGraphicsEngine().getGameViewport().unproject(gameCoordVector);
        client.getGameUI().getAiControls().getMarkerMapControls().createMarker(gameCoordVector);
    }

    /**
     * In non-default modes, drags are ignored so that only the tap position counts.
     */
    @Override
    public void onTouchMove(int screenX, int screenY, int pointer) {
        if(getMapClickMode() ==  MapClickMode.DEFAULT) {
            super.onTouchMove(screenX, screenY, pointer);
        }
    }
}
