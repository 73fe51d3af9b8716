/*
 * Builds the four corners of the scaled rectangle relative to its origin, rotates them about that
 * origin, and moves them to the element's position. It then strokes the edges with thick filled
 * lines through ShapeDrawing before the base element draws.
 */
package com.elvovel.html5engine.client.framework.uicomponents;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.elvovel.html5engine.client.framework.H5EGraphicElement;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.ShapeDrawing;

/**
 * The outline of the element's rectangle, turned about its origin, drawn with a stroke of the
 * given width and colour. With no height it is a line of the stroke's thickness.
 */
public class H5ERectangle extends H5EGraphicElement {

    private float strokeWidth = 1;
    private final Color strokeColor = new Color(Color.WHITE);
    /**
     * Reused on every draw so drawing allocates no vectors.
     */
    private final Vector2[] corners = {new Vector2(), new Vector2(), new Vector2(), new Vector2()};

    public H5ERectangle(H5ELayer layer) {
        super(layer);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeColor(Color color) {
        strokeColor.set(color);
    }

    public Color getStrokeColor() {
        return strokeColor;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        final float w = getWidth() * getScaleX(), h = getHeight() * getScaleY();
        final float ox = getX() + getOriginX(), oy = getY() + getOriginY();
        // Example: at (0, 0) with size 10 by 4, origin (5, 2), scale 1 and no rotation, corner 0
        // starts at (-5, -2) and ends at (0, 0), and corner 2 ends at (10, 4).
        corners[0].set(-getOriginX() * getScaleX(), -getOriginY() * getScaleY());
        corners[1].set(corners[0]).add(w, 0);
        corners[2].set(corners[0]).add(w, h);
        corners[3].set(corners[0]).add(0, h);
        for (Vector2 c : corners)
            c.rotateDeg(getRotation()).add(ox, oy);
        // The stroke's own alpha is multiplied by the element's and the parent's, so fading either
        // one fades the outline.
        final float alpha = strokeColor.a * getColor().a * parentAlpha;
        ShapeDrawing.draw(batch, ShapeRenderer.ShapeType.Filled, renderer -> {
            renderer.setColor(strokeColor.r, strokeColor.g, strokeColor.b, alpha);
            if (h == 0) {
                renderer.rectLine(corners[0], corners[1], strokeWidth);
            } else {
                // The index (i + 1) % 4 joins corner 3 back to corner 0 and closes the outline.
                for (int i = 0; i < 4; i++)
                    renderer.rectLine(corners[i], corners[(i + 1) % 4], strokeWidth);
            }
        });
        super.draw(batch, parentAlpha);
    }
}
