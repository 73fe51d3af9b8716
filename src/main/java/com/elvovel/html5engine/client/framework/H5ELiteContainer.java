package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.elvovel.html5engine.shared.abstractFramework.Container;

/**
 * A plain Group of a layer, without the layout work of H5EContainer.
 */
public class H5ELiteContainer extends Group implements Container {

    private final H5ELayer layer;

    public H5ELiteContainer(H5ELayer layer) {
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
}
