/*
 * Wraps one drawable and keeps a scale factor. setScale updates the minimum size from the wrapped
 * drawable, and draw shrinks or grows the given area around its centre before handing it on.
 */
package com.elvovel.html5engine.client.framework.drawable;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Draws another drawable scaled by a factor, centred in the area it is given; its minimum size
 * scales with it.
 */
public class ScaledDrawable<T extends Drawable> extends BaseDrawable {

    private final T drawable;
    private float scale = 1f;

    public ScaledDrawable(T drawable) {
        super(drawable);
        this.drawable = drawable;
    }

    public T getDrawable() {
        return drawable;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        // The minimum size is recomputed from the wrapped drawable's current minimum, so the
        // scaling does not compound across calls.
        setMinWidth(drawable.getMinWidth() * scale);
        setMinHeight(drawable.getMinHeight() * scale);
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // Example: width 100 and scale 0.5 give w 50 at x + 25. A scale above 1 gives a negative
        // offset, so drawing spills outside the given area.
        float w = width * scale, h = height * scale;
        drawable.draw(batch, x + (width - w) / 2f, y + (height - h) / 2f, w, h);
    }
}
