/*
 * Draws an outline as the element's own content before its children, which super.draw draws. It
 * uses ShapeDrawing in line mode with the element's colour, its alpha multiplied by parentAlpha. A
 * circle is centred on the element's position with the set radius. A polygon joins copies of the
 * given vertices in order and closes back to the first; with fewer than two vertices nothing is
 * drawn.
 */
package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * An outline of a circle (centred on the element's position) or a polygon (vertices in layer
 * coordinates), e.g. for showing colliders.
 */
public class H5EShape extends H5EGraphicElement {

    public enum Shape {
        CIRCLE,
        POLY
    }

    private Shape shape = Shape.CIRCLE;
    private float radius = 0;
    private final List<Vector2> polyVertices = new ArrayList<>();

    public H5EShape(H5ELayer layer) {
        super(layer);
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public Shape getShape() {
        return shape;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setPolyVertices(List<Vector2> vertices) {
        polyVertices.clear();
        for (Vector2 v : vertices)
            polyVertices.add(new Vector2(v));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        final Color color = getColor();
        ShapeDrawing.draw(batch, ShapeRenderer.ShapeType.Line, renderer -> {
            renderer.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            if (shape == Shape.CIRCLE) {
                // The segment count grows with the radius but never drops below 12: a radius of 40
                // gives 20 segments, a radius of 10 gives 12.
                renderer.circle(getX(), getY(), radius, Math.max(12, (int) (radius / 2)));
            } else if (polyVertices.size() >= 2) {
                for (int i = 0; i < polyVertices.size(); i++) {
                    Vector2 a = polyVertices.get(i);
                    // The modulo wraps the last vertex back to the first, closing the loop; with
                    // exactly two vertices the same segment is drawn twice.
                    Vector2 b = polyVertices.get((i + 1) % polyVertices.size());
                    renderer.line(a.x, a.y, b.x, b.y);
                }
            }
        });
        super.draw(batch, parentAlpha);
    }
}
