/*
 * Adapts a fog-of-war cell data point into a Selectable map entry with a fixed color and a
 * location built from the point's x and y as floats. Its icon and three info rows come from
 * optional keys in the point's additional data, chosen by marker type, and fall back to the
 * point's name or data type. It never refers to any object, ignores selection changes, always
 * reports simulating and never destroyed. Equality and hashing use the data point and that
 * location.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.database.framework.shared.FOWCellDataPoint;
import com.elvovel.database.framework.shared.FOWMarkerType;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.map.MapObjectType;

import java.util.Objects;

public class FOWDataPointSelectable implements Selectable {
    public final FOWCellDataPoint dataPoint;
    private final UPVector location;
    private final Color color;

    public FOWDataPointSelectable(FOWCellDataPoint dataPoint, Color color) {
        this.dataPoint = dataPoint;
        // The location is built once here, so later changes to the data point's coordinates do not
        // move this entry.
        this.location = new UPVector((float) dataPoint.x, (float) dataPoint.y);
        this.color = color;
    }

    @Override
    public boolean refersTo(UPObjectReference objectRef) {
        // Never matches any object reference, since a data point has no live object behind it.
        return false;
    }

    /**
     * Selection changes are ignored; this entry keeps no selected state.
     */
    @Override
    public void updateSelectedState(boolean newState) {

    }

    @Override
    public Color getIconColor() {
        return this.color;
    }

    @Override
    public String getInfoIcon() {
        // An "icon" key in the additional data takes priority over the icon derived from the data
        // type.
        if (dataPoint.additionalData != null) {
            String iconKey = dataPoint.additionalData.getStringOrNull("icon");
            if (iconKey != null)
                return iconKey;
        }
        if (dataPoint.dataType == null)
            return null;

        // The data type is mapped by constant name to MapObjectType, and valueOf throws
        // IllegalArgumentException when no constant has that name.
        return MapObjectType.valueOf(dataPoint.dataType.name()).spriteTypeKey;
    }

    @Override
    public String getInfoRow1() {
        // A ping with a sender name shows "From <sender>"; every other case shows the point's
        // name.
        if (dataPoint.markerType == FOWMarkerType.PING) {
            if (dataPoint.additionalData != null) {
                String senderName = dataPoint.additionalData.getStringOrNull("senderName");
                if (senderName != null)
                    return "From " + senderName;
            }
        }
        return getName();
    }

    @Override
    public String getInfoRow2() {
        // Marker type is checked before data type: a ping shows its message, a custom marker its
        // description, and a spawn location fixed text. Other points fall back to the "class" key.
        if (dataPoint.markerType == FOWMarkerType.PING)
            return dataPoint.additionalData.getStringOrNull("message");
        else if (dataPoint.markerType == FOWMarkerType.CUSTOM_MARKER)
            return dataPoint.additionalData.getStringOrNull("description");
        else if (dataPoint.markerType == FOWMarkerType.SPAWN_LOCATION)
            return "Spawn Point";

        if (dataPoint.additionalData == null)
            return null;

        return dataPoint.additionalData.getStringOrNull("class");
    }

    @Override
    public String getInfoRow3() {
        if (dataPoint.additionalData == null)
            return null;
        // The owner row appears only when additional data exists and has an owner entry.
        String ownerString = dataPoint.additionalData.getStringOrNull("owner");
        if (ownerString == null)
            return null;
        return "Owner: " + ownerString;
    }

    @Override
    public String getName() {
        return dataPoint.name;
    }

    @Override
    public UPVector getLocation() {
        return this.location;
    }


    @Override
    public boolean isSimulating() {
        return true;
    }

    @Override
    public boolean isDestroyed() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FOWDataPointSelectable that = (FOWDataPointSelectable) o;
        // The location is derived from the data point, so two entries are equal when their data
        // points are equal and sit at the same converted coordinates.
        return Objects.equals(dataPoint, that.dataPoint) && Objects.equals(location, that.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataPoint, location);
    }
}
