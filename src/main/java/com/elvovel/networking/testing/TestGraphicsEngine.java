/*
 * Graphics engine for tests without rendering: both layer lookups return null, whatever the layer
 * name.
 */
package com.elvovel.networking.testing;

import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.networking.framework.types.GraphicsEngine;

public class TestGraphicsEngine implements GraphicsEngine {

    @Override
    public H5ELayer getGameLayer() {
        return null;
    }

    @Override
    public H5ELayer getLayer(String layerName) {
        return null;
    }
}
