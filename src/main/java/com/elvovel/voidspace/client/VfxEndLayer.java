package com.elvovel.voidspace.client;

import com.crashinvaders.vfx.VfxManager;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * Layer that ends the VFX input capture, applies the effects and renders the result to the screen.
 */
public class VfxEndLayer extends H5ELayer {

    private final VfxManager vfxManager;

    public VfxEndLayer(VoidspaceGraphicsEngine engine, VfxManager vfxManager) {
        super(engine, "VFXEnd", 1, 0, engine.getGameViewport());

        this.vfxManager = vfxManager;

    }
    @Override
    public void draw() {

        // The order is required: input capture ends first, then effects are applied, then the
        // result is drawn to screen.
        vfxManager.endInputCapture();
        vfxManager.applyEffects();
        vfxManager.renderToScreen();
    }
}
