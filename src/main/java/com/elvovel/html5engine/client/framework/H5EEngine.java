package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.html5engine.client.framework.proxy.UILayerProxy;
import com.elvovel.html5engine.shared.GenericEvent.GenericEvent0Args;
import com.elvovel.html5engine.shared.GenericEvent.GenericEvent1Args;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Consumer;

/**
 * The graphics engine: a stack of H5ELayers drawn bottom to top over two viewports (the game
 * viewport, whose camera follows the player with zoom and rotation, and the UI viewport, scaled by
 * the UI scale), a fixed-rate tick, the behaviours of the graphic elements, and the input of its
 * layers, registered with the MasterInputProcessor at the engine's priority.
 */
public class H5EEngine {

    private static final Logger log = Logger.getLogger(H5EEngine.class);

    /**
     * Processors added without a priority get this one, before priority 0.
     */
    private static final int DEFAULT_PROCESSOR_PRIORITY = 5;
    private static final int MAX_TICKS_PER_FRAME = 10;

    public final GenericEvent0Args onResize = new GenericEvent0Args();
    public final GenericEvent1Args<Float> onZoom = new GenericEvent1Args<>();
    public final GenericEvent0Args onPause = new GenericEvent0Args();
    public final GenericEvent0Args onResume = new GenericEvent0Args();
    public final GenericEvent0Args onTick = new GenericEvent0Args();
    public final GenericEvent0Args preRender = new GenericEvent0Args();
    public final GenericEvent0Args postRender = new GenericEvent0Args();
    public final GenericEvent1Args<Boolean> onToggleFullscreen = new GenericEvent1Args<>();

    /**
     * Set by the game each tick: milliseconds of the last simulation tick and the number of
     * simulated objects; shown with the render-call report.
     */
    public int tpt = 0;
    public int objCount = 0;

    private final List<H5ELayer> layers = new ArrayList<>();
    private final List<H5EBehaviour> behaviours = new ArrayList<>();
    private final Map<InputProcessor, Integer> processorPriorities = new IdentityHashMap<>();
    private final InputMultiplexer input = new InputMultiplexer() {
        @Override
        public boolean keyDown(int keycode) {
            return dispatchKey(p -> p.keyDown(keycode));
        }

        @Override
        public boolean keyUp(int keycode) {
            return dispatchKey(p -> p.keyUp(keycode));
        }

        @Override
        public boolean keyTyped(char character) {
            return dispatchKey(p -> p.keyTyped(character));
        }
    };
    private final HierarchyReachableTracker reachableTracker = new HierarchyReachableTracker();

    private H5EResourceManager resourceManager;
    private Skin skin;
    private UPViewport<ScreenViewport> uiViewport;
    private UPViewport<ScreenViewport> gameViewport;
    private OrthographicCamera gameCamera;
    private H5ELayer gameLayer;

    private int inputPriority;
    private boolean inputRegistered = false;
    private boolean frameSkip = false;
    private int targetTps = 30;
    private int targetFps = 60;
    private float tickAccumulator = 0;
    private int tickCount = 0;

    private float uiScale = 1;
    private int minimumUiResolution = 0;
    private boolean uiResolutionFixed = false;
    private int fixedUiResolution = 0;

    private float rotation = 0;
    private boolean rotationMode = false;
    private boolean fullscreenWindowOverlaysGameLayer = false;
    private int windowedWidth = 0;
    private int windowedHeight = 0;

    private boolean debugMode = false;
    private boolean showRenderCalls = false;
    private long lastRenderCallsReport = 0;

    public H5EEngine() {
    }

    /**
     * Builds the viewports for a screen of the given size and registers the engine's input at
     * inputPriority. Needs the GL context (SpriteBatches are made here).
     */
    public void create(int viewportWidth, int viewportHeight, int inputPriority) {
        this.inputPriority = inputPriority;
        uiViewport = new UPViewport<>(new ScreenViewport());
        gameCamera = new OrthographicCamera();
        gameViewport = new UPViewport<>(new ScreenViewport(gameCamera));
        applyViewportSizes(viewportWidth, viewportHeight);
        setupInput();
    }

    private void applyViewportSizes(int width, int height) {
        uiViewport.getViewport().setUnitsPerPixel(1f / uiScale);
        uiViewport.update(width, height, true);
        gameViewport.update(width, height, false);
        gameViewport.onCameraZoomUpdate();
        gameViewport.onCameraPositionRotationUpdate();
    }

    // ---- resources -------------------------------------------------------------------------

    public H5EResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(H5EResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public Skin getSkin() {
        return skin;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    // ---- layers ----------------------------------------------------------------------------

    public <T extends H5ELayer> T addLayer(T layer) {
        layers.add(layer);
        rebuildInput();
        return layer;
    }

    public void removeLayer(H5ELayer layer) {
        if (layers.remove(layer)) {
            if (gameLayer == layer)
                gameLayer = null;
            rebuildInput();
        }
    }

    /**
     * Removes and disposes every layer.
     */
    public void clearLayers() {
        for (H5ELayer layer : layers)
            layer.dispose();
        layers.clear();
        gameLayer = null;
        rebuildInput();
    }

    public List<H5ELayer> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    public H5ELayer getLayer(String layerName) {
        for (H5ELayer layer : layers)
            if (layer.getName().equals(layerName))
                return layer;
        return null;
    }

    public H5ELayer newUILayer(String name) {
        return addLayer(new H5ELayer(this, name, getUiViewport()));
    }

    /**
     * The first game layer made becomes the engine's game layer.
     */
    public H5ELayer newGameLayer(String name) {
        H5ELayer layer = addLayer(new H5ELayer(this, name, getGameViewport()));
        if (gameLayer == null)
            gameLayer = layer;
        return layer;
    }

    public H5ELayer getGameLayer() {
        return gameLayer;
    }

    /**
     * Draws the layer through a proxy that keeps its picture in a frame buffer and redraws it
     * only when invalidated or at the proxy's redraw interval. Input still reaches the layer.
     */
    public UILayerProxy addUiProxiedLayer(H5ELayer layer) {
        UILayerProxy proxy = new UILayerProxy(this, layer);
        layer.setProxy(proxy);
        return addLayer(proxy);
    }

    public void setFullscreenWindowOverlaysGameLayer(boolean value) {
        fullscreenWindowOverlaysGameLayer = value;
    }

    // ---- viewports, camera, zoom -----------------------------------------------------------

    public UPViewport<ScreenViewport> getUiViewport() {
        return uiViewport;
    }

    public UPViewport<ScreenViewport> getGameViewport() {
        return gameViewport;
    }

    public OrthographicCamera getGameCamera() {
        return gameCamera;
    }

    /**
     * Centres the game camera on (x, y) and turns it to rotation degrees. The turn is applied
     * relative to the last one, so tilts made through updateGameCamera stay.
     */
    public void setGameCamera(float x, float y, float rotation) {
        gameCamera.position.set(x, y, 0);
        if (rotation != this.rotation) {
            gameCamera.rotate(gameCamera.direction, rotation - this.rotation);
            this.rotation = rotation;
        }
        gameViewport.onCameraZoomUpdate();
        gameViewport.onCameraPositionRotationUpdate();
    }

    public void updateGameCamera(Consumer<OrthographicCamera> update) {
        update.accept(gameCamera);
        gameViewport.onCameraPositionRotationUpdate();
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isRotationMode() {
        return rotationMode;
    }

    public void setRotationMode(boolean rotationMode) {
        this.rotationMode = rotationMode;
    }

    public float getGameZoom() {
        return gameCamera.zoom;
    }

    /**
     * Sets the game camera zoom, not below minZoom, and fires onZoom with the zoom applied.
     */
    public void setGameZoom(float zoom, float minZoom) {
        float newZoom = Math.max(zoom, minZoom);
        gameCamera.zoom = newZoom;
        gameCamera.update();
        gameViewport.onCameraZoomUpdate();
        gameViewport.onCameraPositionRotationUpdate();
        onZoom.fire(newZoom);
    }

    /**
     * Width of the UI in UI units (screen pixels divided by the UI scale).
     */
    public int getWidth() {
        return (int) uiViewport.getWorldWidth();
    }

    public int getHeight() {
        return (int) uiViewport.getWorldHeight();
    }

    // ---- UI scale --------------------------------------------------------------------------

    public float getUiScale() {
        return uiScale;
    }

    public void setUiScale(float uiScale) {
        setUiScale(uiScale, false);
    }

    /**
     * @param notify fire onResize so the UI lays itself out again
     */
    public void setUiScale(float uiScale, boolean notify) {
        if (uiScale <= 0)
            throw new IllegalArgumentException("UI scale must be positive: " + uiScale);
        this.uiScale = uiScale;
        if (uiViewport != null)
            applyViewportSizes(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        invalidateBuffers();
        if (notify)
            onResize.fire();
    }

    public int getMinimumUiResolution() {
        return minimumUiResolution;
    }

    public void setMinimumUiResolution(int minimumUiResolution) {
        this.minimumUiResolution = minimumUiResolution;
    }

    /**
     * The scale the screen suggests: its density (1 on desktop), or the scale that keeps the
     * fixed UI resolution, and never so large that the shorter side drops under the minimum UI
     * resolution.
     */
    public float calculatePrefUiScale() {
        int shortSide = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        float scale;
        if (uiResolutionFixed && fixedUiResolution > 0)
            scale = shortSide / (float) fixedUiResolution;
        else
            scale = Math.max(1f, Gdx.graphics.getDensity());
        if (minimumUiResolution > 0 && shortSide > 0)
            scale = Math.min(scale, shortSide / (float) minimumUiResolution);
        return Math.max(scale, 0.1f);
    }

    /**
     * The shorter side of the UI in UI units.
     */
    public float getUiResolution() {
        return Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) / uiScale;
    }

    /**
     * Scales the UI so that its shorter side is resolution units long.
     */
    public void setUiResolution(int resolution) {
        fixedUiResolution = resolution;
        int shortSide = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        if (resolution > 0 && shortSide > 0)
            setUiScale(shortSide / (float) resolution, true);
    }

    /**
     * While fixed, the UI resolution set last is kept across resizes.
     */
    public void fixUiResolution(boolean value) {
        uiResolutionFixed = value;
        if (value && fixedUiResolution <= 0)
            fixedUiResolution = (int) getUiResolution();
        setUiScale(calculatePrefUiScale(), true);
    }

    public boolean isUiResolutionFixed() {
        return uiResolutionFixed;
    }

    // ---- platform --------------------------------------------------------------------------

    public boolean isMobileMode() {
        return GdxUtils.isType(Application.ApplicationType.Android, Application.ApplicationType.iOS) || GdxUtils.isMobileWeb();
    }

    public boolean getFullscreen() {
        return Gdx.graphics.isFullscreen();
    }

    /**
     * Switches between fullscreen and the last windowed size; returns the new fullscreen state.
     */
    public boolean toggleFullscreen() {
        boolean fullscreen;
        if (Gdx.graphics.isFullscreen()) {
            int w = windowedWidth > 0 ? windowedWidth : Gdx.graphics.getWidth();
            int h = windowedHeight > 0 ? windowedHeight : Gdx.graphics.getHeight();
            fullscreen = !Gdx.graphics.setWindowedMode(w, h);
        } else {
            windowedWidth = Gdx.graphics.getWidth();
            windowedHeight = Gdx.graphics.getHeight();
            fullscreen = Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
        }
        onToggleFullscreen.fire(fullscreen);
        return fullscreen;
    }

    // ---- ticks and behaviours ----------------------------------------------------------------

    public void setFrameSkip(boolean frameSkip) {
        this.frameSkip = frameSkip;
    }

    public void setTargetTps(int targetTps) {
        this.targetTps = targetTps;
    }

    public int getTargetFps() {
        return targetFps;
    }

    public void setTargetFps(int targetFps) {
        this.targetFps = targetFps;
    }

    public int getFps() {
        return Gdx.graphics.getFramesPerSecond();
    }

    public int getTickCount() {
        return tickCount;
    }

    void registerBehaviour(H5EBehaviour behaviour) {
        behaviours.add(behaviour);
    }

    void unregisterBehaviour(H5EBehaviour behaviour) {
        behaviours.remove(behaviour);
    }

    /**
     * Runs every active behaviour once. Behaviours whose element has left its stage end here.
     */
    public void processBehaviours(float delta) {
        for (H5EBehaviour behaviour : behaviours.toArray(new H5EBehaviour[0])) {
            H5EGraphicElement element = behaviour.getElement();
            if (element.isDetached()) {
                element.removeBehaviour(behaviour);
                behaviours.remove(behaviour);
                continue;
            }
            if (behaviour.isActive())
                behaviour.act(delta);
        }
    }

    public void clearBehaviours() {
        for (H5EBehaviour behaviour : behaviours.toArray(new H5EBehaviour[0]))
            behaviour.getElement().removeBehaviour(behaviour);
        behaviours.clear();
    }

    // ---- rendering ---------------------------------------------------------------------------

    /**
     * One frame: the ticks due at the target tick rate (several when frame skip is on and the
     * frame came late), preRender, the layers, postRender.
     */
    public void render() {
        float delta = Gdx.graphics.getDeltaTime();
        if (targetTps > 0) {
            float tickLength = 1f / targetTps;
            tickAccumulator += delta;
            int ticks = 0;
            while (tickAccumulator >= tickLength) {
                tickAccumulator -= tickLength;
                tickCount++;
                onTick.fire();
                ticks++;
                if (!frameSkip || ticks >= MAX_TICKS_PER_FRAME) {
                    tickAccumulator = Math.min(tickAccumulator, tickLength);
                    break;
                }
            }
        }
        preRender.fire();
        doRender();
        postRender.fire();
    }

    protected void doRender() {
        float delta = Gdx.graphics.getDeltaTime();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        for (H5ELayer layer : layers.toArray(new H5ELayer[0])) {
            if (!layer.isVisible())
                continue;
            layer.getViewport().apply();
            layer.act(delta);
            if (fullscreenWindowOverlaysGameLayer && layer == getGameLayer())
                continue;
            // Layers draw into a batch already begun with their camera; those drawing by other
            // means end it and begin it again around their own rendering.
            Batch batch = layer.getBatch();
            layer.getCamera().update();
            batch.setProjectionMatrix(layer.getCamera().combined);
            batch.begin();
            try {
                layer.draw();
            } finally {
                if (batch.isDrawing())
                    batch.end();
            }
        }
        reachableTracker.update(layers);
        if (showRenderCalls)
            reportRenderCalls();
    }

    private void reportRenderCalls() {
        long now = System.currentTimeMillis();
        if (now - lastRenderCallsReport < 1000)
            return;
        lastRenderCallsReport = now;
        int calls = 0;
        List<Batch> counted = new ArrayList<>();
        for (H5ELayer layer : layers) {
            Batch batch = layer.getBatch();
            if (batch instanceof SpriteBatch && !counted.contains(batch)) {
                counted.add(batch);
                calls += ((SpriteBatch) batch).renderCalls;
            }
        }
        log.info("Render calls in the last frame: " + calls + " (" + getFps() + " fps, " + tpt + " ms a tick, " + objCount + " objects)");
    }

    public void resize(int width, int height) {
        if (uiViewport == null)
            return;
        if (uiResolutionFixed && fixedUiResolution > 0) {
            int shortSide = Math.min(width, height);
            if (shortSide > 0)
                uiScale = shortSide / (float) fixedUiResolution;
        }
        applyViewportSizes(width, height);
        invalidateBuffers();
        onResize.fire();
    }

    private void invalidateBuffers() {
        for (H5ELayer layer : layers)
            layer.invalidateBuffer();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * In debug mode, F9 toggles the render call report and F10 scene2d's debug outlines.
     */
    public void setupDebugInfoViewer() {
        if (!debugMode)
            return;
        addInputProcessor(new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                if (keycode == Input.Keys.F9) {
                    setShowRenderCalls(!isShowRenderCalls());
                    return true;
                }
                if (keycode == Input.Keys.F10) {
                    for (H5ELayer layer : layers)
                        layer.setDebugAll(!layer.isDebugAll());
                    return true;
                }
                return false;
            }
        });
    }

    public boolean isShowRenderCalls() {
        return showRenderCalls;
    }

    public void setShowRenderCalls(boolean showRenderCalls) {
        this.showRenderCalls = showRenderCalls;
    }

    // ---- input -------------------------------------------------------------------------------

    public void addInputProcessor(InputProcessor processor) {
        addInputProcessor(DEFAULT_PROCESSOR_PRIORITY, processor);
    }

    /**
     * Processors get touches after the layers and keys before them, higher priority first.
     */
    public void addInputProcessor(int priority, InputProcessor processor) {
        processorPriorities.put(processor, priority);
        rebuildInput();
    }

    public void removeInputProcessor(InputProcessor processor) {
        if (processorPriorities.remove(processor) != null)
            rebuildInput();
    }

    private void rebuildInput() {
        input.clear();
        for (int i = layers.size() - 1; i >= 0; i--)
            if (layers.get(i).acceptsInput())
                input.addProcessor(layers.get(i));
        List<Map.Entry<InputProcessor, Integer>> entries = new ArrayList<>(processorPriorities.entrySet());
        entries.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        for (Map.Entry<InputProcessor, Integer> entry : entries)
            input.addProcessor(entry.getKey());
    }

    /**
     * Touches go to the layers, top first, and then to the processors. Keys go first to a layer
     * where a text field being typed into has the keyboard focus (it takes them all), then to the
     * processors, higher priority first, and then to the layers, top first.
     */
    private boolean dispatchKey(Predicate<InputProcessor> dispatch) {
        InputProcessor[] chain = input.getProcessors().toArray(InputProcessor.class);
        for (InputProcessor processor : chain)
            if (processor instanceof H5ELayer && isTypingIn((H5ELayer) processor)) {
                dispatch.test(processor);
                return true;
            }
        for (InputProcessor processor : chain)
            if (!(processor instanceof H5ELayer) && dispatch.test(processor))
                return true;
        for (InputProcessor processor : chain)
            if (processor instanceof H5ELayer && dispatch.test(processor))
                return true;
        return false;
    }

    private static boolean isTypingIn(H5ELayer layer) {
        H5ELayer stage = layer instanceof UILayerProxy ? ((UILayerProxy) layer).getTarget() : layer;
        return stage.isVisible() && stage.getKeyboardFocus() instanceof TextField;
    }

    public InputProcessor getInputProcessor() {
        return input;
    }

    public void setupInput() {
        MasterInputProcessor.INSTANCE.addProcessor(inputPriority, input);
        inputRegistered = true;
    }

    public void removeInput() {
        if (inputRegistered)
            MasterInputProcessor.INSTANCE.removeProcessor(inputPriority);
        inputRegistered = false;
    }

    public void dispose() {
        removeInput();
        clearBehaviours();
        clearLayers();
        if (uiViewport != null)
            uiViewport.getSpriteBatch().dispose();
        if (gameViewport != null)
            gameViewport.getSpriteBatch().dispose();
    }
}
