package com.elvovel.voidspace.client;

import com.crashinvaders.vfx.VfxManager;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * Layer that starts the VFX input capture: every layer drawn between it and the VfxEndLayer is
 * rendered into the effect buffers instead of the screen.
 */
public class VfxStartLayer extends H5ELayer {

    private final VfxManager vfxManager;

    public VfxStartLayer(VoidspaceGraphicsEngine engine, VfxManager vfxManager) {
        super(engine, "VFXStart", 1, 0, engine.getGameViewport());

        this.vfxManager = vfxManager;
    }

    @Override
    public void draw() {
        // The buffers still hold the previous frame, so they are cleared before capturing again.
        vfxManager.cleanUpBuffers();
        vfxManager.beginInputCapture();
    }
}
