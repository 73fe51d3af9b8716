/*
 * Base for anything shown as a placeable sprite: on construction it scans the sprite type's
 * markers into collision shapes and connectors. Position is read and set through the sprite's
 * origin, and a snap flag records whether placement snapped.
 */
package com.elvovel.voidspace.shared.services.building;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerCircle;
import com.elvovel.html5engine.shared.abstractFramework.MarkerRectangle;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;

import java.util.ArrayList;
import java.util.List;

public abstract class Construction {

    final H5ESprite sprite;
    private boolean snap;

    final List<Connector> connectors = new ArrayList<>();
    final List<Marker> collisionMarkers = new ArrayList<>();

    public Construction(H5ESprite sprite) {
        this.sprite = sprite;
        extractMarkers(sprite);
    }

    /**
     * Rectangles or circles labelled "CollisionBox" (case-insensitive) become collision markers,
     * vectors with a connector label become connectors, and all other markers are ignored.
     */
    protected void extractMarkers(H5ESprite sprite) {
        for (Marker marker : sprite.getSpriteType().getMarkers()) {
            if ((marker instanceof MarkerRectangle || marker instanceof MarkerCircle)
                    && marker.getTypeLabel().equalsIgnoreCase("CollisionBox")) {
                collisionMarkers.add(marker);
            } else if (marker instanceof MarkerVector) {

                ConnectorMarker connectorMarker = ConnectorMarker.fromMarker((MarkerVector) marker);
                if (connectorMarker == null)
                    continue;

                Connector connector = new Connector(this);
                connector.connectorMarker = connectorMarker;
                connectors.add(connector);
            }
        }
    }

    public H5ESprite getSprite() {
        return sprite;
    }

    public float getRotation() {
        return this.sprite.getRotation();
    }

    /**
     * The position is the sprite's origin point: x 100 with originX 20 gives 120, and
     * setPosition(120, …) restores x 100.
     */
    public Vector2 getPosition() {
        return new Vector2(sprite.getX() + sprite.getOriginX(),
                sprite.getY() + sprite.getOriginY());
    }

    public void setPosition(Vector2 position) {
        setPosition(position.x, position.y);
    }

    public void setPosition(float x, float y) {
        sprite.setX(x - sprite.getOriginX());
        sprite.setY(y - sprite.getOriginY());
    }

    public List<Connector> getConnectors() {
        return connectors;
    }

    public List<Marker> getCollisionMarkers() {
        return collisionMarkers;
    }

    public boolean isSnapped() {
        return snap;
    }

    public void setSnapped(boolean snap) {
        this.snap = snap;
    }
}
