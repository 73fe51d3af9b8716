/*
 * Draws box2dLight lighting for the physics world over the game view. Nothing is drawn until
 * setSimulator builds a RayHandler for that simulator's physics world. Each draw pauses the
 * layer's batch, aligns the light pass with the game camera, then resumes the batch.
 */
package com.elvovel.voidspace.client;

import box2dLight.RayHandler;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

/**
 * The LightingLayer handles lighting
 */
public class LightingLayer extends H5ELayer {
    /**
     * Null until setSimulator runs; draw skips the light pass while it is null.
     */
    private RayHandler rayHandler;
    /**
     * Only stored and returned by setRays and getRays here; nothing in this class reads it.
     */
    private int rayCount = 0;

    public LightingLayer(VoidspaceGraphicsEngine engine) {
        super(engine, "lighting", engine.getGameViewport());
    }

    /**
     * All of this layer's work happens in draw, so there is no per-frame actor logic.
     */
    @Override
    public void act() {
        //do nothing
    }

    @Override
    public void act(float delta) {
        //do nothing
    }

    @Override
    public void draw() {
        if (!isVisible())
            return;

        if (rayHandler == null) {
            return;
        }

        // The batch is ended before the light pass and begun again afterwards, so the lights do
        // not render while the batch is open and later drawing finds the batch begun.
        getBatch().end();

        final OrthographicCamera camera = engine.getGameCamera();
        // The camera position is scaled by box2dFactor into physics units, and the viewport size
        // is multiplied by zoom to give the visible extent, e.g. an 800-wide viewport at zoom 2
        // gives 1600.
        rayHandler.setCombinedMatrix(
                //Need to update the Box2d matrix. The camera is offset accordingly.
                getEngine().getBox2DCombinedMatrix(),
                camera.position.x * FrameworkSettings.box2dFactor,
                camera.position.y * FrameworkSettings.box2dFactor,
                camera.viewportWidth * camera.zoom,
                camera.viewportHeight * camera.zoom
        );
        rayHandler.updateAndRender();

        getBatch().begin();
    }

    public RayHandler getRayHandler() {
        return rayHandler;
    }

    /**
     * Any earlier handler is disposed before being replaced; the new one starts with full ambient
     * light and three blur passes.
     */
    public void setSimulator(VoidspaceSimulator simulator) {
        if (rayHandler != null) {
            rayHandler.dispose();
        }
        rayHandler = new RayHandler(simulator.getPhysicsWorld().getRawWorld());
        rayHandler.setAmbientLight(1f);
        rayHandler.setBlurNum(3);
    }

    public int getRays() {
        return rayCount;
    }

    public void setRays(int rays) {
        rayCount = rays;
    }

    /**
     * The constructor only accepts a VoidspaceGraphicsEngine, so the cast holds for the engine
     * given there.
     */
    @Override
    public VoidspaceGraphicsEngine getEngine() {
        return (VoidspaceGraphicsEngine) super.getEngine();
    }

}
