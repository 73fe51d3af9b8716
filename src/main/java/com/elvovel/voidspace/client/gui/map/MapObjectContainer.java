/*
 * Layer of map objects divided into seven levels. It is not drawn by its own draw(), which throws;
 * MapActor instead calls drawForViewport to render the root into its frame buffer through the
 * buffer camera. One Rectangle is given to the fog-of-war bubble and object levels at construction
 * and is overwritten in place with each frame's culling area. The zoom it reports is whatever
 * MapActor last set, already multiplied by the compensation factor.
 */
package com.elvovel.voidspace.client.gui.map;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EZoomAwareLayer;

/**
 * Holds the map objects. It is not drawn as a layer, but rendered into the buffer of the compositing actor.
 */
public class MapObjectContainer extends H5ELayer implements H5EZoomAwareLayer
{
    /**
     * Each level index is lvl pre-incremented from -1, so declaration order fixes the values 0 to
     * 6 and NUM_LEVELS is 7; a new level must be declared before NUM_LEVELS.
     */
    private static int lvl = -1;
    public static final int LEVEL_FOW_BUBBLE = ++lvl;
    public static final int LEVEL_TERRITORY = ++lvl;
    public static final int LEVEL_TERRITORY_LABEL = ++lvl;
    public static final int LEVEL_FOW_PLAYER_BUBBLE = ++lvl;
    public static final int LEVEL_OBJECTS = ++lvl;
    public static final int LEVEL_WAYPOINT_LINES = ++lvl;
    public static final int LEVEL_WAYPOINT_MARKERS = ++lvl;
    private static final int NUM_LEVELS = ++lvl;
    private static final int DEFAULT_LEVEL = LEVEL_OBJECTS;

    private final Rectangle cullingArea = new Rectangle();
    private float zoom = 1;

    public MapObjectContainer(H5EEngine engine) {
        super(engine, "Map Object Container (NOT A LAYER)", NUM_LEVELS, DEFAULT_LEVEL, null, false);

        levels[LEVEL_FOW_BUBBLE].setCullingArea(cullingArea);
        levels[LEVEL_OBJECTS].setCullingArea(cullingArea);
    }

    @Override
    public void draw() {
        // This object requires a viewport and the batch, and is thus drawn manually from the compositing actor.
        throw new RuntimeException("This method is not meant to be accessed. See the comment above.");
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void act(float delta) {
        // Only the root's actors are advanced.
        getRoot().act(delta);
    }

    @Override
    public void addActorToTop(Actor el, Integer levelIndex) {
        super.addActorToTop(el, levelIndex);
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Copies the area into the shared rectangle before drawing, so the culled levels see it during
     * this pass. The camera is updated so combined reflects the latest position, zoom and up
     * vector, and the layer shader is set before begin and reset after end.
     */
    protected void drawForViewport(Viewport viewport, Rectangle cullingArea)
    {
        this.cullingArea.set(cullingArea);

        getBatch().setShader(getLayerShader());

        Camera cam = viewport.getCamera();

        cam.update();
        final Batch batch = getBatch();
        batch.setProjectionMatrix(cam.combined);
        batch.begin();

        getRoot().draw(batch, 1);

        batch.end();
        getBatch().setShader(null);
    }
}
