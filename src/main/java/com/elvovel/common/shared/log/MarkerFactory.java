/*
 * Keeps one Marker per name, so markers can be compared by identity across the program.
 */
package com.elvovel.common.shared.log;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one shared {@link Marker} per name.
 */
public class MarkerFactory {

    private static final MarkerFactory instance = new MarkerFactory();

    private final Map<String, Marker> markers = new HashMap<>();

    public static MarkerFactory getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first requests for a name still share a single instance.
     */
    public synchronized Marker getMarker(String name) {
        Marker marker = markers.get(name);
        if (marker == null) {
            marker = new Marker(name);
            markers.put(name, marker);
        }
        return marker;
    }
}
