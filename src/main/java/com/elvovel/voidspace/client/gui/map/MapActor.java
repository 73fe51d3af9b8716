/*
 * Renders a MapObjectContainer into an off-screen frame buffer whose sides are powers of two. It
 * then draws the centered slice of that buffer that matches the actor's size, flipped vertically
 * and tinted to the set opacity. act() refills the buffer once updatePeriod has passed, but only
 * if draw() has run since the last fill; setZoom bypasses both conditions. Touch and mouse events
 * are shifted into buffer coordinates and forwarded to the container, which has the buffer
 * viewport installed only for the length of each call. Camera moves, zoom and resizes mark the
 * culling square around the camera for recomputation before the next fill.
 */
package com.elvovel.voidspace.client.gui.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.HierarchyReachableEvent;
import com.badlogic.gdx.scenes.scene2d.HierarchyReachableListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.util.Check;
import com.elvovel.html5engine.client.framework.DoubleClickListener;

/**
 * Actor that allows for buffered rendering of complex objects.
 */
public class MapActor extends Actor
{
    /**
     * Minimum opacity at which a touch on the buffer is unprojected into map coordinates.
     */
    public static final float ACTIVATION_TRANSPARENCY = 0.25f;

    /**
     * Margin in world units added on each side of the culling square; the literal 400 in
     * updateCullingArea equals twice these values.
     */
    private final static float CULLING_COMPENSATION_HORIZONTAL = 200;
    private final static float CULLING_COMPENSATION_VERTICAL = 200;

    private final MapObjectContainer mapObjectContainer;

    /**
     * Static scratch vector shared by every MapActor; sceneCoordinatesToVirtualScreen returns this
     * same instance, so a result must be used or copied before the next conversion.
     */
    private final static Vector2 temp = new Vector2();

    /**
     * Null until sizeChanged or populateBuffer allocates it, and again after dispose().
     */
    private FrameBuffer buffer;

    /**
     * Seconds accumulated since the last buffer fill, compared with updatePeriod in act().
     */
    private float time = 0;
    /**
     * Centering offset of the visible window inside the larger buffer; for example, a width of 800
     * in a 1024-wide buffer gives (1024 - 800) / 2 = 112.
     */
    private int lastOffsetX;
    private int lastOffsetY;
    /**
     * World distance from the camera to the point under the actor's local origin; it serves as the
     * half-size of the culling square.
     */
    private float viewportRadius;
    /**
     * Set by every draw() and cleared after each fill, so the buffer is not refilled while the
     * actor is not drawn; it starts true so the first act can fill.
     */
    private boolean beingDrawn = true;
    private boolean forceRedraw = false;

    private final Rectangle cullingArea = new Rectangle();
    private boolean cullingNeedsUpdating = true;
    /**
     * With the default of 0, a fill happens on each act that follows a draw.
     */
    private float updatePeriod = 0;
    private float opacity = 1;
    /**
     * Always a power of two, because it starts at 1 and only doubles.
     */
    private int bufferWidth = 1;
    private int bufferHeight = 1;
    /**
     * Last rotation in degrees that was applied to the camera's up vector, kept so the vector is
     * only rebuilt when the rotation changes.
     */
    private float camRotation = 0;

    /**
     * Scales only the zoom handed to the container in populateBuffer; the camera's own zoom is
     * unaffected.
     */
    private float zoomCompensationMultiplier = 1f;

    private final OrthographicCamera bufferCamera = new OrthographicCamera();
    /**
     * Updated to the buffer size in upscaleBufferSize, so at camera zoom 1 one world unit covers
     * one buffer pixel.
     */
    private final ScreenViewport bufferViewport = new ScreenViewport(bufferCamera);

    public MapActor(MapObjectContainer mapObjectContainer, Callable1Args<Vector2> onDoubleCLick) {
        this.mapObjectContainer = mapObjectContainer;

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Vector2 vp = sceneCoordinatesToVirtualScreen(x, y);

                // Setup the current viewport and ask our contained layer if it's interested in the touch event
                mapObjectContainer.setViewport(bufferViewport);
                try {
                    // The container sees the integer-truncated buffer coordinates first; if it
                    // consumes the touch, nothing else runs.
                    if (mapObjectContainer.touchDown((int) vp.x, (int) vp.y, pointer, button))
                        return true;

                    // If the buffer is at least at the minimum visibility, unproject the point by the buffer viewport
                    // and return "false" to let the owner layer react to the same event.
                    if (opacity >= ACTIVATION_TRANSPARENCY)
                        bufferViewport.unproject(vp);
                    return false;
                } finally {
                    // Cleared in finally so the container never keeps the buffer viewport past
                    // this call, even if touchDown throws.
                    mapObjectContainer.setViewport(null);
                }

            }

            // Follows the same convert, install, forward and clear pattern as touchDown;
            // touchDragged and mouseMoved below do the same.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Vector2 vp = sceneCoordinatesToVirtualScreen(x, y);
                mapObjectContainer.setViewport(bufferViewport);
                try {
                    mapObjectContainer.touchUp((int) vp.x, (int) vp.y, pointer, button);
                } finally {
                    mapObjectContainer.setViewport(null);
                }
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                Vector2 vp = sceneCoordinatesToVirtualScreen(x, y);
                mapObjectContainer.setViewport(bufferViewport);
                try {
                    mapObjectContainer.touchDragged((int) vp.x, (int) vp.y, pointer);
                } finally {
                    mapObjectContainer.setViewport(null);
                }
            }

            @Override
            public boolean mouseMoved(InputEvent event, float x, float y) {
                Vector2 vp = sceneCoordinatesToVirtualScreen(x, y);
                mapObjectContainer.setViewport(bufferViewport);
                try {
                    return mapObjectContainer.mouseMoved((int) vp.x, (int) vp.y);
                } finally {
                    mapObjectContainer.setViewport(null);
                }
            }
        });

        // The double-click listener is only registered when a callback is supplied.
        if (onDoubleCLick != null)
            addListener(new DoubleClickListener() {
                @Override
                public boolean onDoubleClick(InputEvent event, float x, float y) {
                    if (opacity < 1)
                        return false; // We won't own input unless the map is fully displayed

                    // Buffer coordinates are unprojected into world coordinates; the callback
                    // receives the shared temp vector and must copy it if it keeps it.
                    Vector2 virtualPoint = sceneCoordinatesToVirtualScreen(x, y);
                    bufferViewport.unproject(virtualPoint);
                    onDoubleCLick.call(virtualPoint);
                    return true;
                }
            });

        // Frees the GPU buffer as soon as the actor is cut off from the stage hierarchy.
        addListener(new HierarchyReachableListener() {
            @Override
            public void handle(HierarchyReachableEvent event) {
                if (event.becameUnreachable())
                    dispose();
            }
        });
    }

    /**
     * Converts local coordinates to screen coordinates, then shifts them into the buffer by adding
     * lastOffsetX to x and subtracting lastOffsetY from y.
     */
    private Vector2 sceneCoordinatesToVirtualScreen(float x, float y) {
        temp.set(x, y);
        localToScreenCoordinates(temp);

        temp.add(lastOffsetX, -lastOffsetY);
        return temp;
    }

    /**
     * Updates the zoom level used for rendering this buffered content.
     */
    public void setZoom(float zoom) {
        // forceRedraw makes the next act() refill the buffer regardless of the period and the
        // drawn flag.
        forceRedraw = true;
        bufferCamera.zoom = zoom;
        bufferCamera.update();
        cullingNeedsUpdating = true;

        onZoomUpdate();
    }

    public float getZoom() {
        return bufferCamera.zoom;
    }

    /**
     * The opacity of this actor.
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * Sets the opacity for this actor.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    protected void sizeChanged() {
        // Every size change allocates a fresh buffer. The buffer never shrinks, because the
        // dimensions keep their previous values while a buffer exists.
        upscaleBufferSize();
    }

    /**
     * The position is always applied. The rotation is in degrees around the view direction, and up
     * is reset to +y before rotating so successive rotations do not accumulate.
     */
    public void setCameraPosition(float x, float y, float rotation) {
        bufferCamera.position.set(x, y, 0);

        if (!Check.equal(camRotation, rotation)) {
            bufferCamera.up.set(0, 1, 0);
            if (rotation != 0)
                bufferCamera.up.rotate(bufferCamera.direction, rotation);

            camRotation = rotation;
        }

        // Camera was moved, need to recompute the culling area
        cullingNeedsUpdating = true;
    }

    /**
     * For example, a width of 800 starting from 1 doubles up to 1024; a later resize to 500 keeps
     * 1024. onZoomUpdate runs after the viewport update because it unprojects through that
     * viewport.
     */
    private void upscaleBufferSize() {
        if (buffer == null) {
            // No buffer yet: start from the smallest size
            bufferWidth = 1;
            bufferHeight = 1;
        }

        // Scale buffer size UP by powers of 2
        while (bufferWidth < getWidth())
            bufferWidth *= 2;
        while (bufferHeight < getHeight())
            bufferHeight *= 2;

        updateViewWindowOffset();
        // RGB888 has no alpha channel, and false means no depth attachment.
        setBuffer(new FrameBuffer(Pixmap.Format.RGB888, bufferWidth, bufferHeight, false));
        bufferViewport.update(bufferWidth, bufferHeight, false);

        onZoomUpdate();
        cullingNeedsUpdating = true;
    }

    private void setBuffer(FrameBuffer buffer) {
        // The previous buffer is disposed before it is replaced, so only one GPU buffer is held at
        // a time.
        if (this.buffer != null)
            this.buffer.dispose();

        this.buffer = buffer;
    }

    @Override
    public void act(float delta) {
        time += delta;

        // Groups as (time >= updatePeriod && beingDrawn) || forceRedraw. For example, with a
        // period of 0.5 and a delta of 0.2, the third act fills the buffer if a draw happened in
        // between.
        if (time >= updatePeriod && beingDrawn || forceRedraw) {
            if (cullingNeedsUpdating)
                updateCullingArea();
            populateBuffer();
            time = 0;
            beingDrawn = false;
            forceRedraw = false;
        }
    }

    private void onZoomUpdate() {
        // Without a stage this returns early, and viewportRadius keeps its previous value (0
        // before the first successful call).
        if (getStage() == null) return;

        temp.set(sceneCoordinatesToVirtualScreen(0, 0));
        bufferViewport.unproject(temp);

        viewportRadius = temp.dst(bufferCamera.position.x, bufferCamera.position.y);

        // Mark as needing to re-compute culling area on next frame
        cullingNeedsUpdating = true;
    }

    /**
     * Builds a square centered on the camera with side 2 * radius + 400. For example, a camera at
     * (1000, 500) with radius 300 gives x = 500, y = 0 and a size of 1000 x 1000.
     */
    private void updateCullingArea() {
        final Vector3 cameraPosition = bufferCamera.position;
        cullingArea.set(
                cameraPosition.x - viewportRadius - CULLING_COMPENSATION_HORIZONTAL,
                cameraPosition.y - viewportRadius - CULLING_COMPENSATION_VERTICAL,
                viewportRadius * 2 + 400,
                viewportRadius * 2 + 400
        );

        cullingNeedsUpdating = false;
    }

    private void updateViewWindowOffset() {
        lastOffsetX = (int) ((bufferWidth - getWidth()) / 2);
        lastOffsetY = (int) ((bufferHeight - getHeight()) / 2);
    }

    public void setUpdatePeriod(float updatePeriod) {
        this.updatePeriod = updatePeriod;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        // The actor is marked as drawn even when it returns early below because of a zero size or
        // a missing buffer.
        beingDrawn = true;

        int drawWidth = (int) getWidth();
        int drawHeight = (int) getHeight();

        if (drawWidth == 0 || drawHeight == 0) return;
        if (buffer == null) return;

        // Recalculate offsets
        lastOffsetX = (bufferWidth - drawWidth) / 2;
        lastOffsetY = (bufferHeight - drawHeight) / 2;

        Color c = Color.WHITE;
        batch.setColor(c.r, c.g, c.b, opacity * alpha);
        // Copies the centered drawWidth x drawHeight region of the texture, with flipY set because
        // frame buffer texture rows run bottom-up; the tint alpha is opacity times the parent
        // alpha.
        batch.draw(
                buffer.getColorBufferTexture(),
                getX(), getY(),
                0, 0,
                drawWidth, drawHeight,
                getScaleX(), getScaleY(),
                0,
                lastOffsetX, lastOffsetY, drawWidth, drawHeight,
                false, true);
    }

    public float getZoomCompensationMultiplier() {
        return zoomCompensationMultiplier;
    }

    public void setZoomCompensationMultiplier(float zoomCompensationMultiplier) {
        this.zoomCompensationMultiplier = zoomCompensationMultiplier;
    }

    /**
     * Allocates the buffer on demand if no size change has created one yet. It clears to opaque
     * black, advances the container, passes it the compensated zoom and draws with the current
     * culling area.
     */
    protected void populateBuffer()
    {
        if (buffer == null)
            upscaleBufferSize();

        buffer.begin();
        try {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            mapObjectContainer.act();
            mapObjectContainer.setZoom(bufferCamera.zoom * zoomCompensationMultiplier); // Scaled zoom value, so the map layers get the zoom compensation
            mapObjectContainer.drawForViewport(bufferViewport, cullingArea);
        } finally {
            // end() sits in finally so the frame buffer is unbound even if drawing throws.
            buffer.end();
        }
    }

    /**
     * Calls after the first do nothing, because buffer is nulled; a later populateBuffer would
     * allocate a new buffer.
     */
    public void dispose()
    {
        if (buffer != null) {
            buffer.dispose();
            buffer = null;
        }
    }
}
