package com.elvovel.gamecomponents.client;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.elvovel.html5engine.client.framework.H5EEngine;

/**
 * The screen shown during the graphics test: a dark background and a bar that fills up over the
 * test's duration.
 */
public class GraphicsTestLoadingScreen {

    public static final float BAR_WIDTH = 400f;
    public static final float BAR_HEIGHT = 20f;

    private final H5EEngine engine;
    private final long startTime;
    private final long durationMillis;
    private final Image background;
    private final Image loadingBar;
    private final Image loadingBackground;

    /**
     * @param durationSeconds how long the test runs, i.e. until the bar is full
     */
    public GraphicsTestLoadingScreen(H5EEngine engine, int durationSeconds) {
        this.engine = engine;
        this.startTime = System.currentTimeMillis();
        this.durationMillis = Math.max(1, durationSeconds * 1000L);
        Skin skin = engine.getSkin();
        background = image(skin, "black-panel", new Color(1f, 1f, 1f, 0.6f));
        loadingBackground = image(skin, "yellow-border", Color.WHITE);
        loadingBar = image(skin, "white", new Color(0.35f, 0.6f, 1f, 1f));
        render();
    }

    private static Image image(Skin skin, String drawable, Color color) {
        Image image = new Image(skin.getDrawable(drawable));
        image.setColor(color);
        image.setTouchable(Touchable.disabled);
        return image;
    }

    /** Lays the parts out for the current screen size and fills the bar by the elapsed time. */
    public void render() {
        float width = engine.getWidth(), height = engine.getHeight();
        background.setBounds(0, 0, width, height);
        float x = (width - BAR_WIDTH) / 2f, y = height / 2f + BAR_HEIGHT;
        loadingBackground.setBounds(x, y, BAR_WIDTH, BAR_HEIGHT);
        float progress = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) durationMillis);
        loadingBar.setBounds(x, y, BAR_WIDTH * progress, BAR_HEIGHT);
    }

    public Image getBackground() {
        return background;
    }

    public Image getLoadingBar() {
        return loadingBar;
    }

    public Image getLoadingBackground() {
        return loadingBackground;
    }
}
