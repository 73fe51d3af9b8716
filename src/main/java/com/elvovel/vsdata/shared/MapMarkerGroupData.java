/*
 * Groups map markers under an id and a name. The constructor keeps the given list itself, so later
 * changes to that list show in the group.
 */
package com.elvovel.vsdata.shared;

import java.util.List;

/**
 * A named group of map markers.
 */
public class MapMarkerGroupData {
    public String id;
    public String name;
    public List<MapMarkerData> markers;

    public MapMarkerGroupData() {
    }

    public MapMarkerGroupData(String id, String name, List<MapMarkerData> markers) {
        this.id = id;
        this.name = name;
        this.markers = markers;
    }
}
