/*
 * Lists each kind of map marker with its indicator image, a base scale, whether the icon follows
 * the object's rotation and a colouring flag; MapObject reads spriteTypeKey to build its sprite
 * and rotate to decide whether update turns it.
 */
package com.elvovel.voidspace.shared.map;

/**
 * Stores the information for the different types of map objects that are eligible for being shown on the map.
 */
public enum MapObjectType {
    UNKNOWN                 (                "unknown-indicator1.png", 1.0f,  false,  false),
    ASTEROID                (               "asteroid-indicator1.png", 1.0f,  false,  false),
    CLOUD                   (                   "cloud-indicator1.png", 1.0f,  false,  false),
    BUILDING                (                "building-indicator1.png", 1.0f,  false,   true),
    STRUCTURAL_FRAME        (        "structural-frame-indicator1.png", 1.0f,   true,   true),
    TURRET                  (                  "turret-indicator1.png", 1.0f,   true,   true),
    SHIP                    (                    "ship-indicator1.png", 1.0f,   true,   true),
    SHIP_SHIELDED            ("ship-indicator1-shielded.png",  			1.0f,   true,   true),
    SPACE_SUIT              (         "character-indicator1.png", 0.5f,  false,   true),
    WAYPOINT                (            "waypoint-indicator1.png", 0.75f, false,  false),
    PING					(						"ping.png", 1.0f, false, false),
    /**
     * SPAWN_LOCATION and CUSTOM_MARKER share one image file and differ only as constants.
     */
    SPAWN_LOCATION          (                      "marker1.png", 1.0f,  false,  false),
    CUSTOM_MARKER           (                      "marker1.png", 1.0f,  false,  false);

    private final static String BASE_PATH = "images/map-indicators/";

    public final String spriteTypeKey;
    /**
     * Per-type scale factor; SPACE_SUIT uses 0.5 and WAYPOINT 0.75, all others 1.0.
     */
    public final float baseScale;
    public final boolean rotate;
    public final boolean shouldColor;

    MapObjectType(String spriteTypeKey, float baseScale, boolean rotate, boolean shouldColor) {
        // Prefixes the folder, so SHIP's key becomes images/map-indicators/ship-indicator1.png.
        this.spriteTypeKey = BASE_PATH + spriteTypeKey;
        this.baseScale = baseScale;
        this.rotate = rotate;
        this.shouldColor = shouldColor;
    }
}
