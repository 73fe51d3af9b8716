/*
 * Turns each sprite's marker into a world-space shape with place, then chooses a test by the pair
 * of kinds: two circles by squared centre distance, two rectangles with libGDX's convex-polygon
 * overlap test, and a mixed pair with circleOverlapsPolygon. A marker that is neither a circle nor
 * a rectangle gives no shape, so any pair involving one reports no collision. Shapes are built
 * fresh on every call, so no state is shared between calls.
 */
package com.elvovel.html5engine.shared;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerCircle;
import com.elvovel.html5engine.shared.abstractFramework.MarkerRectangle;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;

/**
 * Tests whether collision markers (rectangles and circles) of two placed sprites overlap. Each
 * sprite is given by its pivot location and a Transformation for origin, rotation and scale;
 * marker coordinates are image pixels from the top-left.
 */
public class CollisionManager {

    /**
     * A marker placed in world space; polygon stays null for a circle, which is how isColliding
     * tells the two kinds apart.
     */
    private static final class Shape {
        Polygon polygon;
        final Vector2 centre = new Vector2();
        float radius;
    }

    public static boolean isColliding(UPVector location1, Transformation transformation1, SpriteType spriteType1, Marker marker1,
                                      UPVector location2, Transformation transformation2, SpriteType spriteType2, Marker marker2) {
        Shape a = place(location1, transformation1, spriteType1, marker1);
        Shape b = place(location2, transformation2, spriteType2, marker2);
        if (a == null || b == null)
            return false;
        if (a.polygon == null && b.polygon == null)
            return a.centre.dst2(b.centre) < (a.radius + b.radius) * (a.radius + b.radius);
        if (a.polygon != null && b.polygon != null)
            return Intersector.overlapConvexPolygons(a.polygon, b.polygon);
        Shape polygon = a.polygon != null ? a : b;
        Shape circle = a.polygon != null ? b : a;
        return circleOverlapsPolygon(circle.centre, circle.radius, polygon.polygon);
    }

    private static Shape place(UPVector location, Transformation t, SpriteType spriteType, Marker marker) {
        // Moves the marker centre relative to the origin, flips y up, then scales, rotates and
        // adds the location: marker (80, 10) on a 60-high image, origin (50, 30), scale 2,
        // rotation 90 gives (30, 20), then (60, 40), then (-40, 60) plus location.
        Vector2 centre = new Vector2(marker.x - t.originX, (spriteType.getHeight() - marker.y) - t.originY)
                .scl(t.scaleX, t.scaleY).rotateDeg(t.rotation).add(location.x, location.y);
        Shape shape = new Shape();
        shape.centre.set(centre);
        if (marker instanceof MarkerCircle) {
            // Uses the larger absolute scale so that a circle under non-uniform scaling still
            // covers the stretched marker, and a mirrored (negative) scale does not shrink it.
            shape.radius = ((MarkerCircle) marker).radius * Math.max(Math.abs(t.scaleX), Math.abs(t.scaleY));
            return shape;
        }
        if (marker instanceof MarkerRectangle) {
            MarkerRectangle r = (MarkerRectangle) marker;
            float hw = r.width / 2f * Math.abs(t.scaleX), hh = r.height / 2f * Math.abs(t.scaleY);
            // The vertices are centred on the local origin, so setRotation turns the rectangle
            // about its own centre before setPosition moves it.
            Polygon polygon = new Polygon(new float[]{-hw, -hh, hw, -hh, hw, hh, -hw, hh});
            // The image's y axis points down, so a rectangle turned clockwise in the image turns
            // counter-clockwise here.
            polygon.setRotation(t.rotation - r.rotation);
            polygon.setPosition(centre.x, centre.y);
            shape.polygon = polygon;
            return shape;
        }
        return null;
    }

    private static boolean circleOverlapsPolygon(Vector2 centre, float radius, Polygon polygon) {
        float[] v = polygon.getTransformedVertices();
        // A circle lying wholly inside the polygon has no edge within its radius, so this test has
        // to come before the edge loop.
        if (Intersector.isPointInPolygon(v, 0, v.length, centre.x, centre.y))
            return true;
        Vector2 p1 = new Vector2(), p2 = new Vector2();
        for (int i = 0; i < v.length; i += 2) {
            p1.set(v[i], v[i + 1]);
            // The modulo closes the outline: with 8 floats, i = 6 pairs the last vertex with
            // vertex (0, 1).
            p2.set(v[(i + 2) % v.length], v[(i + 3) % v.length]);
            if (Intersector.distanceSegmentPoint(p1, p2, centre) < radius)
                return true;
        }
        return false;
    }
}
