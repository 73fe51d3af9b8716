package com.elvovel.database.framework.shared;

/**
 * The type of object represented by a FOWCellDataPoint
 *
 */
public enum FOWDataPointType {
    /**
     * FOWCellDataPoint.isMarker ignores this type and looks only at markerType.
     */
    ASTEROID,
    BUILDING,
    SHIP,
    CLOUD,
    UNKNOWN,
    PING,
    SPAWN_LOCATION,
    CUSTOM_MARKER
}
