/*
 * Simulator for tests with no input manager and no game client (both getters return null). It
 * holds a required resource manager and a TestGraphicsEngine, and ignores action info data. The
 * constructor switches setMovePacketsInsteadOfReprocessing off for every instance.
 */
package com.elvovel.networking.testing;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.shared.abstractFramework.ResourceManager;
import com.elvovel.json.shared.GeneratedClassInitializer;
import com.elvovel.networking.client.BaseGameClient;
import com.elvovel.networking.framework.inputs.InputManager;
import com.elvovel.networking.framework.types.GraphicsEngine;
import com.elvovel.networking.framework.types.Simulator;

import java.util.Map;

public class TestSimulator extends Simulator {

    private final ResourceManager resourceManager;
    private final GraphicsEngine graphicsEngine;

    public TestSimulator(ResourceManager resourceManager, GeneratedClassInitializer classInitializer) {
        super(classInitializer);

        // Dev.checkNotNull is applied to the resource manager before the graphics engine is
        // created.
        this.resourceManager = Dev.checkNotNull(resourceManager);

        graphicsEngine = new TestGraphicsEngine();

        setMovePacketsInsteadOfReprocessing(false);
    }

    @Override
    public InputManager getInputManager() {
        return null;
    }

    /**
     * The override body is empty, so action info data at any tick floor has no effect.
     */
    @Override
    protected void handleActionInfoDataAtTickFloor(int tickFloor, Map<String, String> dataMap) {
    }

    @Override
    public BaseGameClient getGameClient() {
        return null;
    }

    @Override
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    @Override
    public GraphicsEngine getGraphicsEngine() {
        return graphicsEngine;
    }
}
