/*
 * Kinds of fog-of-war markers. FOWCellDataPoint.isMarker treats every value except FOW as a
 * marker.
 */
package com.elvovel.database.framework.shared;

public enum FOWMarkerType {
    PING,
    FOW,
    SPAWN_LOCATION,
    CUSTOM_MARKER
}
