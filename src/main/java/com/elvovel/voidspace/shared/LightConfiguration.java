/*
 * Holds one light's settings: its type string, distance, spread in degrees and colour. The one-
 * and two-argument constructors fill the remaining values from the class constants and delegate to
 * the four-argument constructor. That constructor passes each argument through Dev.withDefault
 * along with a fallback value. The fields are final, so a configuration never changes after it is
 * built.
 */
package com.elvovel.voidspace.shared;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.common.shared.util.Dev;

public class LightConfiguration {
    public static final String TYPE_CONE = "Cone-Light";
    public static final String TYPE_POINT = "Point-Light";
    public static final String TYPE_DIRECTIONAL = "Directional-Light";
    public static final String TYPE_CHAIN = "Chaine-Light";

    private final static float DEFAULT_DISTANCE = 500;
    private final static float DEFAULT_DEGREES = 20;
    public final static Color DEFAULT_COLOUR = Color.WHITE;

    private final String lightType;
    private final float distance;
    private final float degrees;
    private final Color colour;

    /**
     * With the defaults, a configuration for a point light has distance 500, 20 degrees and the
     * colour white.
     */
    public LightConfiguration(String type) {
        this(type, DEFAULT_DISTANCE, DEFAULT_DEGREES, DEFAULT_COLOUR);
    }

    public LightConfiguration(String type,float dist) {
        this(type, dist, DEFAULT_DEGREES, DEFAULT_COLOUR);
    }

    /**
     * The parameters are boxed Float values, so callers may pass null, but the fields are
     * primitive floats. The cone type is the fallback when no type is given.
     */
    public LightConfiguration(String type, Float myDist, Float myDegrees, Color myColor) {
        lightType = Dev.withDefault(type,TYPE_CONE);
        distance = Dev.withDefault(myDist,DEFAULT_DISTANCE);
        degrees = Dev.withDefault(myDegrees,DEFAULT_DEGREES);
        colour = Dev.withDefault(myColor,DEFAULT_COLOUR);

    }


    public String getType() {
        return lightType;
    }

    /**
     * Each getter boxes its primitive field into a new Float or Color reference result.
     */
    public Float getDistance() {
        return distance;
    }

    public Float getDegrees() {
        return degrees;
    }

    public Color getColour() {
        return colour;
    }
}
