package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Lets actors draw shapes in the middle of a batch: the batch is paused, one ShapeRenderer shared
 * by the engine draws with the batch's projection and transform, and the batch goes on.
 */
public final class ShapeDrawing {

    public interface Painter {
        void paint(ShapeRenderer renderer);
    }

    private static ShapeRenderer renderer;

    private ShapeDrawing() {
    }

    public static void draw(Batch batch, ShapeRenderer.ShapeType type, Painter painter) {
        if (renderer == null)
            renderer = new ShapeRenderer();
        batch.end();
        renderer.setProjectionMatrix(batch.getProjectionMatrix());
        renderer.setTransformMatrix(batch.getTransformMatrix());
        renderer.begin(type);
        try {
            painter.paint(renderer);
        } finally {
            renderer.end();
            batch.begin();
        }
    }
}
