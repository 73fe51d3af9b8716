/*
 * Draws a loading frame directly with OpenGL calls, a ShapeRenderer, a SpriteBatch and the default
 * BitmapFont. It reads the AssetManager's progress on each render() call. The caller must call
 * render() every frame and dispose() once at the end.
 */
package com.elvovel.gamecomponents.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Disposable;

/**
 * Drawn while the asset manager loads the game's assets, before any skin exists: a progress bar with
 * the percentage, in plain shapes and libGDX's built-in font.
 */
public class LoadingScreen implements Disposable {

    public static final float BAR_WIDTH_FRACTION = 0.5f;
    public static final float BAR_HEIGHT = 16f;
    private static final Color BAR_COLOR = new Color(0.35f, 0.6f, 1f, 1f);
    private static final Color FRAME_COLOR = new Color(0.91f, 0.69f, 0.29f, 1f);

    private final AssetManager assetManager;
    private final ShapeRenderer shapes = new ShapeRenderer();
    private final SpriteBatch batch = new SpriteBatch();
    private final BitmapFont font = new BitmapFont();

    public LoadingScreen(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /** Draws one frame showing the manager's current progress. */
    public void render() {
        float width = Gdx.graphics.getWidth(), height = Gdx.graphics.getHeight();
        // Clamped to 0 to 1 so the bar never overflows its frame.
        float progress = Math.max(0f, Math.min(1f, assetManager.getProgress()));
        float barWidth = width * BAR_WIDTH_FRACTION;
        // Centres the bar. For example, an 800-pixel-wide window gives a 400-pixel bar at x 200,
        // and progress 0.25 fills 100 pixels and prints "Loading 25%".
        float x = (width - barWidth) / 2f, y = (height - BAR_HEIGHT) / 2f;

        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The projection is reset every frame so the layout follows window resizes.
        shapes.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(BAR_COLOR);
        shapes.rect(x, y, barWidth * progress, BAR_HEIGHT);
        shapes.end();
        // The outline is drawn after the fill so the frame stays visible over it.
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(FRAME_COLOR);
        shapes.rect(x, y, barWidth, BAR_HEIGHT);
        shapes.end();

        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        batch.begin();
        // Drawn 8 pixels below the bar's bottom edge.
        font.draw(batch, "Loading " + Math.round(progress * 100) + "%", x, y - 8);
        batch.end();
    }

    @Override
    public void dispose() {
        // Releases the GPU resources created by the field initialisers.
        shapes.dispose();
        batch.dispose();
        font.dispose();
    }
}
