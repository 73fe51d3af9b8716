/*
 * One point of interest inside a fog-of-war cell, with a UID, position, name, marker and data
 * types, and extra JSON. Equality allows a tolerance on position, and hashCode uses the truncated
 * coordinates so that it stays consistent with that tolerance.
 */
package com.elvovel.database.framework.shared;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.json.shared.JSONObject;

import java.util.Objects;

/**
 * Represents a data point of interest retrieved from the Fog of War system
 *
 */
public class FOWCellDataPoint {
    /**
     * A UID with this prefix marks the point as a marker, whatever its markerType.
     */
    public static final String UID_MARKER = "_MARKER:";
    /**
     * Largest coordinate difference, 2^-52, that equals still accepts.
     */
    public static final double ULP = 0x1.0p-52;
    public String UID;
    public double x;
    public double y;
    public String name;
    public FOWMarkerType markerType;
    public FOWDataPointType dataType;
    public JSONObject additionalData;

    /**
     * True for a UID with the marker prefix, or for any markerType except FOW or null.
     */
    public boolean isMarker() {
        return UID.startsWith(UID_MARKER)
                || markerType == FOWMarkerType.PING
                || markerType == FOWMarkerType.CUSTOM_MARKER
                || markerType == FOWMarkerType.SPAWN_LOCATION;
    }

    /**
     * Integer parts must match first, then the difference must be at most ULP. For example, 1.5
     * and 1.5 + 2^-53 are equal, while 1.5 and 1.6 are not. Name and additionalData are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FOWCellDataPoint))
            return false;
        FOWCellDataPoint o = (FOWCellDataPoint) obj;
        if ((int)o.x != (int)x)
            return false;
        if (UPMath.abs(o.x - x) > ULP)
            return false;
        if ((int)o.y != (int)y)
            return false;
        if (UPMath.abs(o.y - y) > ULP)
            return false;
        if (!o.UID.equals(UID))
            return false;
        return o.markerType == markerType && o.dataType == dataType;
    }

    /**
     * Uses the truncated coordinates, which equal points always share, plus the same fields that
     * equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash((int)x, (int)y, UID, markerType, dataType);
    }
}
