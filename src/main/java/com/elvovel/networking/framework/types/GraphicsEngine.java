/*
 * Gives access to drawing layers: the main game layer, or any layer by name.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.html5engine.client.framework.H5ELayer;

@SuppressWarnings("unused")
public interface GraphicsEngine {

    H5ELayer getGameLayer();

    H5ELayer getLayer(String layerName);

}
