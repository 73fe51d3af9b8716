/*
 * UI layer on the engine's UI viewport; setTransparency applies one alpha to its whole root
 * through UPUtils.
 */
package com.elvovel.voidspace.client.gui.map;

import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.UILayer;

public class MapUILayer extends UILayer {

    public MapUILayer(VoidspaceGraphicsEngine engine) {
        super(engine, "Map UI", engine.getUiViewport());
    }

    public void setTransparency(float transparency) {
        UPUtils.setAlpha(getRoot(), transparency);
    }
}
