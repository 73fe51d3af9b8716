package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.elvovel.html5engine.shared.abstractFramework.GraphicElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scene2d Group tied to an engine and a layer, carrying behaviours (per-tick logic run by the
 * engine while the element lives), a z value for ordering inside its level and an optional hit
 * check in stage coordinates.
 */
public class H5EGraphicElement extends Group implements GraphicElement {

    /**
     * Decides whether a point, in stage coordinates, hits the element.
     */
    public interface HitCheck {
        boolean isHit(float x, float y);
    }

    private static final Vector2 tmp = new Vector2();

    protected H5ELayer layer;
    private final List<H5EBehaviour> behaviours = new ArrayList<>();
    private float z = 0;
    private int level = -1;
    private HitCheck hitCheck;
    private boolean revertViewportRotation = false;
    private boolean revertViewportZoomScaling = false;
    private boolean everStaged = false;

    public H5EGraphicElement(H5ELayer layer) {
        this.layer = layer;
        setTransform(false);
    }

    @Override
    public H5EEngine getEngine() {
        return layer == null ? null : layer.getEngine();
    }

    @Override
    public H5ELayer getLayer() {
        return layer;
    }

    public void addTo(H5ELayer layer) {
        addTo(layer, null);
    }

    /**
     * Puts the element on top of the given level of the layer (null: the default level).
     */
    public void addTo(H5ELayer layer, Integer level) {
        layer.addActorToTop(this, level);
    }

    void onAddedToLevel(H5ELayer layer, int level) {
        this.layer = layer;
        this.level = level;
    }

    /**
     * The level this element was last added to, or the layer's default level.
     */
    public int getLevel() {
        if (level >= 0)
            return level;
        return layer == null ? 0 : layer.getDefaultLevel();
    }

    /**
     * Moves the element to the top of another level of its layer.
     */
    public void setLevel(Integer level) {
        if (layer == null)
            return;
        boolean wasAdded = getParent() != null;
        if (wasAdded)
            remove();
        if (wasAdded)
            layer.addActorToTop(this, level);
        else
            this.level = level == null ? layer.getDefaultLevel() : level;
    }

    public float getZ() {
        return z;
    }

    /**
     * Elements of one level are drawn in ascending z; equal z keeps the order of adding.
     */
    public void setZ(float z) {
        if (this.z == z)
            return;
        this.z = z;
        if (layer != null && getParent() != null)
            layer.markZOrderDirty(layer.getLevelOf(this));
    }

    public void setPositionForOrigin(float x, float y) {
        setPosition(x - getOriginX(), y - getOriginY());
    }

    public boolean isRevertViewportRotation() {
        return revertViewportRotation;
    }

    /**
     * The element keeps its screen orientation however the game camera turns.
     */
    public void setRevertViewportRotation(boolean revertViewportRotation) {
        this.revertViewportRotation = revertViewportRotation;
    }

    public boolean isRevertViewportZoomScaling() {
        return revertViewportZoomScaling;
    }

    /**
     * The element keeps its screen size however far the camera zooms.
     */
    public void setRevertViewportZoomScaling(boolean revertViewportZoomScaling) {
        this.revertViewportZoomScaling = revertViewportZoomScaling;
    }

    /**
     * The extra rotation the viewport options add when drawing.
     */
    protected float getViewportRotationCompensation() {
        if (!revertViewportRotation || getEngine() == null)
            return 0;
        return -getEngine().getRotation();
    }

    /**
     * The extra scale the viewport options add when drawing: the camera zoom of the layer.
     */
    protected float getViewportZoomCompensation() {
        if (!revertViewportZoomScaling || layer == null)
            return 1;
        if (layer instanceof H5EZoomAwareLayer)
            return ((H5EZoomAwareLayer) layer).getZoom();
        if (layer.getCamera() instanceof com.badlogic.gdx.graphics.OrthographicCamera)
            return ((com.badlogic.gdx.graphics.OrthographicCamera) layer.getCamera()).zoom;
        return 1;
    }

    public void setHitCheck(HitCheck hitCheck) {
        this.hitCheck = hitCheck;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor hit = super.hit(x, y, touchable);
        if (hit == this && hitCheck != null) {
            synchronized (tmp) {
                localToStageCoordinates(tmp.set(x, y));
                if (!hitCheck.isHit(tmp.x, tmp.y))
                    return null;
            }
        }
        return hit;
    }

    void addBehaviour(H5EBehaviour behaviour) {
        behaviours.add(behaviour);
        if (getEngine() != null)
            getEngine().registerBehaviour(behaviour);
    }

    /**
     * Stops the behaviour, calls its onDestroy and drops it from this element and the engine.
     */
    public void removeBehaviour(H5EBehaviour behaviour) {
        if (!behaviours.remove(behaviour))
            return;
        behaviour.deactivate();
        if (getEngine() != null)
            getEngine().unregisterBehaviour(behaviour);
        behaviour.onDestroy();
    }

    public List<H5EBehaviour> getBehaviours() {
        return Collections.unmodifiableList(behaviours);
    }

    /**
     * The first behaviour of the given class, or null.
     */
    public <T extends H5EBehaviour> T getBehaviour(Class<T> type) {
        for (H5EBehaviour behaviour : behaviours)
            if (type.isInstance(behaviour))
                return type.cast(behaviour);
        return null;
    }

    public void removeAllBehaviours() {
        for (H5EBehaviour behaviour : new ArrayList<>(behaviours))
            removeBehaviour(behaviour);
    }

    @Override
    protected void setStage(com.badlogic.gdx.scenes.scene2d.Stage stage) {
        super.setStage(stage);
        if (stage != null)
            everStaged = true;
    }

    /**
     * True once the element has been on a stage and is off it again: the engine then ends its
     * behaviours. An element moved between levels within one frame keeps them.
     */
    public boolean isDetached() {
        return everStaged && getStage() == null;
    }

    public void setOriginCenter() {
        setOrigin(Align.center);
    }
}
