package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.html5engine.shared.abstractFramework.Container;

/**
 * A Table of a layer, using the engine's skin (so backgrounds can be named).
 */
public class H5EContainer extends Table implements Container {

    protected final H5ELayer layer;

    public H5EContainer(H5ELayer layer) {
        super(layer.getEngine().getSkin());
        this.layer = layer;
    }

    @Override
    public H5EEngine getEngine() {
        return layer.getEngine();
    }

    @Override
    public H5ELayer getLayer() {
        return layer;
    }

    /**
     * Adds the actor as a free child, outside the table's cells; it keeps its own position.
     */
    public <T extends Actor> T addChild(T actor) {
        addActor(actor);
        return actor;
    }
}
