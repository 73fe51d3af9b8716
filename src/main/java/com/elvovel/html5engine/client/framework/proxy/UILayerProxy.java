/*
 * Wraps a target layer, forwarding act, visibility, input and disposal to it. draw either draws
 * the target straight or renders it into an off-screen buffer the size of the back buffer and
 * copies that buffer over the whole screen. The valid flag and lastRedraw decide when the buffer
 * is refreshed; handled input, mouse moves and interval changes clear valid.
 */
package com.elvovel.html5engine.client.framework.proxy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.UPViewport;

/**
 * Stands in the engine's layer stack for a UI layer and draws it from a frame buffer. The buffer
 * is redrawn when the layer is invalidated (input reached it, it was shown, resized, changed), and
 * every redraw interval: 0 draws the layer straight every frame (no caching), a negative interval
 * redraws only on invalidation, a positive one at least every that many milliseconds. Input and
 * act go to the layer itself.
 */
public class UILayerProxy extends H5ELayer {

    private static final Color UPDATE_TINT = new Color(1f, 0.6f, 0.6f, 1f);

    private final H5ELayer target;
    private final Matrix4 screenProjection = new Matrix4();
    private FrameBuffer frameBuffer;
    private TextureRegion bufferRegion;
    /**
     * Starts false so that the first buffered draw renders the target.
     */
    private boolean valid = false;
    private int redrawInterval = 0;
    private long lastRedraw = 0;
    private boolean showBufferUpdates = false;

    public UILayerProxy(H5EEngine engine, H5ELayer target) {
        // The proxy shares the target's viewport.
        super(engine, target.getName() + " (proxy)", 1, 0, (UPViewport<?>) target.getViewport(), true);
        this.target = target;
    }

    public H5ELayer getTarget() {
        return target;
    }

    public void invalidate() {
        valid = false;
    }

    public int getRedrawInterval() {
        return redrawInterval;
    }

    public void setRedrawInterval(int redrawInterval) {
        this.redrawInterval = redrawInterval;
        // Invalidating here makes the first frame under the new interval show fresh content.
        invalidate();
    }

    public boolean isShowBufferUpdates() {
        return showBufferUpdates;
    }

    /**
     * Tints the layer for the frames in which its buffer was redrawn.
     */
    public void setShowBufferUpdates(boolean showBufferUpdates) {
        this.showBufferUpdates = showBufferUpdates;
    }

    @Override
    public boolean isVisible() {
        return target.isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        target.setVisible(visible);
    }

    @Override
    public void act(float delta) {
        target.act(delta);
    }

    @Override
    public void draw() {
        if (!target.isVisible())
            return;
        // Interval 0 bypasses the buffer entirely; an existing buffer is kept but unused.
        if (redrawInterval == 0) {
            target.draw();
            return;
        }
        int width = Gdx.graphics.getBackBufferWidth();
        int height = Gdx.graphics.getBackBufferHeight();
        // A zero-sized back buffer, as with a minimised window, cannot hold a frame buffer, so
        // nothing is drawn.
        if (width <= 0 || height <= 0)
            return;
        // The buffer follows the back-buffer size; a new buffer starts empty and must be rendered.
        if (frameBuffer == null || frameBuffer.getWidth() != width || frameBuffer.getHeight() != height) {
            disposeBuffer();
            frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
            bufferRegion = new TextureRegion(frameBuffer.getColorBufferTexture());
            // A frame buffer's texture is stored upside down relative to screen drawing, so the
            // region is flipped vertically to appear upright.
            bufferRegion.flip(false, true);
            valid = false;
        }
        long now = System.currentTimeMillis();
        // Example: interval 500 and lastRedraw 1000 give no redraw at now 1400 unless invalid, and
        // a redraw at now 1500. A negative interval relies on valid alone.
        boolean redraw = !valid || (redrawInterval > 0 && now - lastRedraw >= redrawInterval);
        if (redraw) {
            frameBuffer.begin();
            // The buffer is cleared to transparent so that uncovered areas let the layers below
            // show through.
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            target.draw();
            // Flushes anything still queued in this layer's batch into the buffer before it is
            // unbound.
            getBatch().flush();
            frameBuffer.end();
            valid = true;
            lastRedraw = now;
        }
        Batch batch = getBatch();
        // Pixel-space projection matching the buffer size, so the buffer covers the screen one to
        // one, whatever the viewport.
        screenProjection.setToOrtho2D(0, 0, width, height);
        batch.setProjectionMatrix(screenProjection);
        // The buffer already holds colours multiplied by their alpha, so it is drawn with a
        // premultiplied blend; standard alpha blending would darken soft edges a second time.
        batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.setColor(redraw && showBufferUpdates ? UPDATE_TINT : Color.WHITE);
        batch.draw(bufferRegion, 0, 0, width, height);
        batch.setColor(Color.WHITE);
        // Restores the batch's usual alpha blending for whatever draws with it next.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    private void disposeBuffer() {
        if (frameBuffer != null) {
            frameBuffer.dispose();
            frameBuffer = null;
            bufferRegion = null;
        }
    }

    @Override
    public void dispose() {
        // The buffer is freed before the target and the proxy's own resources.
        disposeBuffer();
        target.dispose();
        super.dispose();
    }

    /**
     * Only input the target reports as handled marks the buffer stale.
     */
    private boolean handled(boolean handled) {
        if (handled)
            invalidate();
        return handled;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return handled(target.touchDown(screenX, screenY, pointer, button));
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return handled(target.touchUp(screenX, screenY, pointer, button));
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return handled(target.touchDragged(screenX, screenY, pointer));
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        // A mouse move invalidates even when unhandled, since hover looks may change without the
        // target consuming the event.
        invalidate();
        return target.mouseMoved(screenX, screenY);
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return handled(target.scrolled(amountX, amountY));
    }

    @Override
    public boolean keyDown(int keyCode) {
        return handled(target.keyDown(keyCode));
    }

    @Override
    public boolean keyUp(int keyCode) {
        return handled(target.keyUp(keyCode));
    }

    @Override
    public boolean keyTyped(char character) {
        return handled(target.keyTyped(character));
    }
}
