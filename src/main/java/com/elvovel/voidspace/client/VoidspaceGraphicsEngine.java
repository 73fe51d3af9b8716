/*
 * Builds and drives the client's layered renderer. create stacks the layers in draw order,
 * wrapping the scene layers between a VFX start layer and a VFX end layer so that the optional
 * bloom and motion-blur chain applies only to them. Every zoom change goes through
 * setGameZoomAndFade, which passes the zoom to the game camera and the map layer. It then switches
 * visibility and transparency between the game view, the map view and, while deathFade is set, a
 * staged death fade that doRender advances each frame. setGameCamera adds a screenshake offset
 * that calculateScreenshake updates from shared shake state. Layer fields stay null until create
 * runs, so most methods need create to have been called first.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.crashinvaders.vfx.VfxManager;
import com.crashinvaders.vfx.effects.BloomEffect;
import com.crashinvaders.vfx.effects.ChainVfxEffect;
import com.crashinvaders.vfx.effects.MotionBlurEffect;
import com.crashinvaders.vfx.effects.VfxEffect;
import com.crashinvaders.vfx.effects.util.MixEffect;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.Log;
import com.elvovel.html5engine.client.framework.GdxUtils;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.proxy.UILayerProxy;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.GraphicsEngine;
import com.elvovel.voidspace.client.gui.UILayer;
import com.elvovel.voidspace.client.gui.layers.BoundariesLayer;
import com.elvovel.voidspace.client.gui.layers.DamageOverlayLayer;
import com.elvovel.voidspace.client.gui.layers.DebugLayer;
import com.elvovel.voidspace.client.gui.layers.DustfieldLayer;
import com.elvovel.voidspace.client.gui.layers.FancyWorldBorderLayer;
import com.elvovel.voidspace.client.gui.layers.GameBackgroundLayer;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.client.gui.layers.GraphicsTestLayer;
import com.elvovel.voidspace.client.gui.map.MapLayer;
import com.elvovel.voidspace.client.gui.map.MapObjectContainer;
import com.elvovel.voidspace.client.gui.map.MapUILayer;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The primary point of access to rendering, visual effects, layers, etc.
 */
public class VoidspaceGraphicsEngine extends H5EEngine implements GraphicsEngine {


    /**
     * Minimum and starting zoom levels for mobile and normal UI modes. create hands the default to
     * modifyZoom, which multiplies the current zoom by it rather than setting it outright.
     */
    private static final float MOBILE_MODE_ZOOM_MIN = 0.25f;
    private static final float MOBILE_MODE_ZOOM_DEFAULT = 0.5f;
    private static final float NORMAL_MODE_ZOOM_MIN = 0.5f;
    private static final float NORMAL_MODE_ZOOM_DEFAULT = 1f;

    /**
     * After the death (a.k.a. loss of the engaged mode), this defines the time delay after which
     * the gradual zoom-out/fade-out starts. During this delay, some other effects (e.g. screen shake)
     * might be playing.
     */
    private static final float DEATH_FADE_DELAY_SECS = 0.5f;
    /**
     * After the death (a.k.a. loss of the engaged mode), this defines the time required
     * to gradually zoom-out/fade-out to some medium far-off zoom level.
     */
    private static final float DEATH_FADE_TIME_SECS = 4f;
    /**
     * Used for the gradual part of the death fade-out (in addition to the initial immediate "loss of engagement" effect)
     */
    private static final float DEATH_FADE_DISENGAGED_ZOOM = 2f;
    /**
     * The final part of the death fade-out, after the player disengaged and is approaching the far-off zoom level.
     */
    private static final float DEATH_FADE_COMPLETE_ZOOM = 4f;
    /**
     * Map thresholds used by updateLayerVisibilityForRegularZoom. Below 6 only the game view
     * shows. From 6 up to 10 the map fades in with alpha (zoom - 6) / 4, so zoom 8 gives 0.5. At
     * 10 or more the game layers are hidden and the map is fully opaque.
     */
    public static final float MAP_DISENGAGED_ZOOM = 6f;
    public static final float MAP_ENGAGED_ZOOM = 10f;
    private LightingLayer lightingLayer;
    private DebugLayer debugLayer;
    private GameLayer gameLayer;
    private DamageOverlayLayer damageOverlayLayer;
    private DustfieldLayer dustfieldLayer;
    private GameBackgroundLayer backgroundLayer;
    private BoundariesLayer boundariesLayer;
    private UILayer uiLayer;
    private UILayerProxy uiLayerProxy;
    private UILayer uiAndMapLayer;
    private MapLayer mapLayer;
    private MapObjectContainer mapObjectContainer;
    private MapUILayer mapUILayer;
    private H5ELayer tutorialLayer;
    private H5ELayer deathUILayer;
    private H5ELayer realmUILayer;
    private UILayer uiUnderlayLayer;
    //A separate layer to allow the options window to be visible over all of the other UI
    private UILayer uiOverlayLayer;
    private H5ELayer messageLayer;
    private VfxManager vfxManager;
    private BloomEffect bloomEffect;
    private MotionBlurEffect motionBlurEffect;
    private FancyWorldBorderLayer fancyWorldBorderLayer;
    private GraphicsTestLayer graphicsTestLayer;
    private H5ELayer overlayEffectsLayer;
    /**
     * Scratch objects reused by getBox2DCombinedMatrix so that it allocates nothing per call. The
     * returned matrix is this shared instance and is overwritten on the next call.
     */
    private final Matrix4 matrix = new Matrix4();
    private final Matrix4 view = new Matrix4();
    private final Vector3 position = new Vector3();
    private final Vector3 tmp = new Vector3();
    /**
     * Remembers the last requested border visibility, so setWorldWrapEnabled can reapply it under
     * the new wrap mode.
     */
    private boolean worldBorderVisible = false;
    private boolean worldWrapEnabled = true;
    /**
     * While true, doRender advances the death zoom each frame, modifyZoom ignores requests, and
     * setGameZoomAndFade applies the death visibility rules.
     */
    private boolean deathFade = false;
    private boolean runningTest = false;
    /**
     * Keeps the options/chat overlay layer interactive, opaque and visible through the death fade
     * and whenever the game layers are hidden.
     */
    private boolean forceDisplayUiOverlay = false;

    /**
     * Wall-clock milliseconds at which startDeathFadeout ran; applyDeathFadeZoom measures elapsed
     * time from it.
     */
    private long deathFadeStart = 0;

    // Screenshake
    private final Random shakeRandom = new Random();
    /**
     * shake is the current camera offset, and shakeTarget is the point it is moving toward.
     */
    private final Vector2 shake = new Vector2(0, 0);
    private final Vector2 shakeTarget = new Vector2(0, 0);
    /**
     * shakeDuration counts down by one per calculateScreenshake call, starting from
     * shakeDurationMax (seconds times ticksPerSecond). shakeAmount is the peak offset, and
     * shakeDirection is the angle, in degrees, of the latest target.
     */
    private float shakeAmount = 0;
    private float shakeDurationMax = 0;
    private float shakeDuration = 0;
    private float shakeDirection = 0;

    /**
     * Active zoom floors, replaced by overrideMinZoomLevel and restored by resetMinZoomLevel.
     */
    private float minNormalZoomLevel = NORMAL_MODE_ZOOM_MIN;
    private float minMobileZoomLevel = MOBILE_MODE_ZOOM_MIN;
    /**
     * Effects registered through addEffect, kept so that dispose can release them.
     */
    private final List<ChainVfxEffect> effects = new ArrayList<>();

    public VoidspaceGraphicsEngine() {
    }

    @Override
    public void create(int viewportWidth, int viewportHeight, int inputPriority) {
        super.create(viewportWidth, viewportHeight, inputPriority);
        // The manager is created on every platform because the VFX start and end layers and resize
        // use it, even when no effects are added.
        vfxManager = new VfxManager(Pixmap.Format.RGB888);
        vfxManager.setBlendingEnabled(true);
        // Skipped when GdxUtils reports iOS or headless desktop. In that case bloomEffect and
        // motionBlurEffect stay null, which is why the toggle, enable and query helpers check for
        // null.
        if (!GdxUtils.isType(Application.ApplicationType.iOS, Application.ApplicationType.HeadlessDesktop)) {
            BloomEffect.Settings settings = new BloomEffect.Settings(10, 0.5f, 1f, 0.85f, 1.2f, 0.85f);
            bloomEffect = addEffect(new BloomEffect(settings));
            motionBlurEffect = addEffect(new MotionBlurEffect(Pixmap.Format.RGB888, MixEffect.Method.MIX, 0.5f));
            // Effects are registered with the manager in addEffect order: bloom first, then motion
            // blur.
            for (ChainVfxEffect effect : effects) {
                vfxManager.addEffect(effect);
            }
        }

        // Clearing first means the order of the addLayer calls below is the whole draw order.
        clearLayers();

        // The objective: motion blur and bloom effect are applied to the rendered scene
        // and only then more layers are placed

        // First, beginning the vfx "rendering", any layers after it would be affected by the fragment shader
        addLayer(new VfxStartLayer(this, vfxManager));
        backgroundLayer = addLayer(new GameBackgroundLayer(this));
        dustfieldLayer = addLayer(new DustfieldLayer(this, 800, 2000, 2000, 1500));
        boundariesLayer = addLayer(new BoundariesLayer(this));
        fancyWorldBorderLayer = addLayer(new FancyWorldBorderLayer(this));
        // This must come after both border layers exist, since it calls hide on each of them.
        setWorldBorderVisability(false);
        gameLayer = addLayer(new GameLayer(this));
        // Finishing the vfx "rendering"
        addLayer(new VfxEndLayer(this, vfxManager));
        // Layers added after VfxEndLayer are drawn without the bloom and motion-blur
        // post-processing.
        lightingLayer = addLayer(new LightingLayer(this));
        damageOverlayLayer = addLayer(new DamageOverlayLayer(this));
        damageOverlayLayer.setEventTransparent(true);
        overlayEffectsLayer = newGameLayer("Overlay Effects");
        overlayEffectsLayer.setEventTransparent(true);
        debugLayer = addLayer(new DebugLayer(this));
        debugLayer.hide();
        uiUnderlayLayer = addLayer(new UILayer(this, "UI Underlay", getUiViewport()));
        // The main UI layer is added through addUiProxiedLayer instead of addLayer, and the proxy
        // it returns is kept for getUiLayerProxy.
        uiLayer = new UILayer(this, "UI", getUiViewport());
        uiLayerProxy = addUiProxiedLayer(uiLayer);
        mapObjectContainer = new MapObjectContainer(this);
        mapLayer = addLayer(new MapLayer(this, getUiViewport(), mapObjectContainer, null));
        mapUILayer = addLayer(new MapUILayer(this));
        // Map UI starts hidden; updateLayerVisibilityForRegularZoom shows it once zoom reaches
        // MAP_DISENGAGED_ZOOM.
        mapUILayer.setVisible(false);
        uiAndMapLayer = addLayer(new UILayer(this, "UI&Map", getUiViewport()));
        tutorialLayer = addLayer(new H5ELayer(this, "tutorial", 2, 0, getUiViewport()));
        deathUILayer = newUILayer("DeathUI");
        deathUILayer.setVisible(false);
        realmUILayer = addLayer(new H5ELayer(this, "Realm Visuals", 2, 0, getUiViewport()));

        // Added after the other UI layers so the options window draws over them.
        uiOverlayLayer = addLayer(new UILayer(this, "Options Window Layer", getUiViewport()));

        graphicsTestLayer = addLayer(new GraphicsTestLayer(this));
        graphicsTestLayer.setVisible(false);

        messageLayer = newUILayer("Message");
        messageLayer.setEventTransparent(true);

        // Besides scaling the zoom, this runs the regular-zoom visibility rules, so the initial
        // layer visibility is set here too.
        modifyZoom(getDefaultZoomLevel());
    }

    public void enableMotionBlur(boolean value) {
        enableEffect(motionBlurEffect, value);
    }




    public void enableBloom(boolean value) {
        enableEffect(bloomEffect, value);
    }

    public boolean toggleMotionBlurEffect() {
        return toggleEffect(motionBlurEffect);
    }

    public boolean toggleBloomEffect() {
        return toggleEffect(bloomEffect);
    }

    /**
     * Flips the disabled flag and returns whether the effect is now enabled. It returns false when
     * the effect was never created on this platform.
     */
    private boolean toggleEffect(VfxEffect effect) {
        if (effect == null) {
            return false;
        }
        effect.setDisabled(!effect.isDisabled());
        return !effect.isDisabled();
    }

    private void enableEffect(VfxEffect effect, boolean value) {
        if (effect == null) {
            return;
        }
        effect.setDisabled(!value);
    }

    private boolean isEnabled(VfxEffect effect) {
        if (effect == null) {
            return false;
        }
        return !effect.isDisabled();
    }

    /**
     * Records the effect for disposal, enables it, and hands back the same instance typed for
     * field assignment.
     */
    private <T extends ChainVfxEffect> T addEffect(T effect) {
        effects.add(effect);
        effect.setDisabled(false);
        return effect;
    }

    /**
     * Converts the map point to the UP vector type and passes it to the AI controls for
     * double-click navigation.
     */
    private void onMapDoubleClick(Vector2 vec) {
        getClient().getGameUI().aiControls.navigateToFromDoubleClick(UPUtils.toUPVector(vec));
    }

    public VfxManager getVfxManager() {
        return vfxManager;
    }

    public boolean getMotionBlurEffect() {
        return isEnabled(motionBlurEffect);
    }

    public boolean getBloomEffect() {
        return isEnabled(bloomEffect);
    }

    /**
     * Sets the same floor for both modes; the change applies on the next setGameZoomAndFade.
     */
    public void overrideMinZoomLevel(float zoom) {
        minMobileZoomLevel = zoom;
        minNormalZoomLevel = zoom;
    }

    public void resetMinZoomLevel() {
        minMobileZoomLevel = MOBILE_MODE_ZOOM_MIN;
        minNormalZoomLevel = NORMAL_MODE_ZOOM_MIN;
    }

    /**
     * Falls back to the normal-mode default while no client is reachable.
     */
    public float getDefaultZoomLevel() {
        GameClient client = getClient();
        if (client == null) {
            return NORMAL_MODE_ZOOM_DEFAULT;
        }
        return client.getGameUI().isMobileMode() ? MOBILE_MODE_ZOOM_DEFAULT : NORMAL_MODE_ZOOM_DEFAULT;
    }

    /**
     * Returns null until the game layer has a control manager, so callers must handle a missing
     * client.
     */
    public GameClient getClient() {
        if (gameLayer == null || gameLayer.getControlManager() == null) {
            return null;
        }
        return gameLayer.getControlManager().getClient();
    }

    /**
     * The zoom call runs at once with deathFade already true, so the death rules fade the UI
     * immediately. At the normal default of 1, UI alpha becomes 1 - 1/2 = 0.5.
     */
    public void startDeathFadeout() {
        deathFade = true;
        deathFadeStart = System.currentTimeMillis();
        lightingLayer.hide();
        setGameZoomAndFade(getDefaultZoomLevel());
    }

    @Override
    protected void doRender() {
        // The fade advances before the frame renders, so each frame shows the zoom computed for
        // it.
        if (deathFade) {
            applyDeathFadeZoom();
        }
        super.doRender();
    }

    public DamageOverlayLayer getDamageOverlayLayer() {
        return damageOverlayLayer;
    }

    private void applyDeathFadeZoom() {
        // Once zoom has reached the final level, the fade stops changing the camera.
        if (getGameZoom() >= DEATH_FADE_COMPLETE_ZOOM)
            return;

        final float timeElapsed = (System.currentTimeMillis() - deathFadeStart) / 1000f;

        // No zoom change during the first half second, which leaves room for effects such as
        // screenshake.
        if (timeElapsed <= DEATH_FADE_DELAY_SECS)
            return;

        // Zoom climbs linearly from 1 to 4 over four seconds. For example, 2.5 s after death gives
        // t = (2.5 - 0.5) / 4 = 0.5 and zoom 1 + 1.5 = 2.5.
        final float normzedTimeElapsed = (timeElapsed - DEATH_FADE_DELAY_SECS) / DEATH_FADE_TIME_SECS;
        final float newZoomLevel;
        if (normzedTimeElapsed >= 1) {
            newZoomLevel = DEATH_FADE_COMPLETE_ZOOM;
        } else {
            newZoomLevel = 1 + 3 * normzedTimeElapsed;
        }

        // The 0.2 degree rotation is applied every rendered frame until zoom reaches 4, so the
        // total tilt depends on the frame rate.
        updateGameCamera(camera -> camera.up.rotate(camera.direction, 0.2f)); // Tilting the camera a bit to indicate player death

        setGameZoomAndFade(newZoomLevel);
    }


    /**
     * Undoes everything the death fade changed: event transparency, layer alpha, background tint,
     * camera tilt, lighting and zoom.
     */
    public void removeDeathFadeout() {
        deathFade = false;
        deathUILayer.hide();
        lightingLayer.show();
        backgroundLayer.backgroundImage.setColor(Color.WHITE);

        uiLayer.setEventTransparent(false);
        uiUnderlayLayer.setEventTransparent(false);
        uiOverlayLayer.setEventTransparent(false);

        setTransparency(uiLayer, 1f);
        setTransparency(uiUnderlayLayer, 1f);
        setTransparency(uiOverlayLayer, 1f);
        setTransparency(dustfieldLayer, 1f);
        setTransparency(gameLayer, 1f);
        setTransparency(overlayEffectsLayer, 1f);

        updateGameCamera(camera -> camera.up.set(0, 1, 0)); // Restoring default camera up vector

        // With deathFade cleared, this goes through the regular-zoom rules, which show the game
        // and UI layers again.
        setGameZoomAndFade(getDefaultZoomLevel());

    }

    public DebugLayer getDebugLayer() {
        return debugLayer;
    }

    public UILayer getUiUnderlayLayer() {
        return uiUnderlayLayer;
    }

    public UILayer getUiOverlayLayer() {
        return uiOverlayLayer;
    }

    public GameBackgroundLayer getBackgroundLayer() {
        return backgroundLayer;
    }

    @Override
    public GameLayer getGameLayer() {
        return gameLayer;
    }

    public LightingLayer getLightingLayer() {
        return lightingLayer;
    }

    public H5ELayer getOverlayEffectsLayer() {
        return overlayEffectsLayer;
    }

    public DustfieldLayer getDustfieldLayer() {
        return dustfieldLayer;
    }

    /**
     * Passes the simulator to the world border layers and applies its world wrap setting
     * (enabled unless the game config says otherwise).
     */
    public void setSimulator(VoidspaceSimulator simulator) {
        boundariesLayer.setSimulator(simulator);
        fancyWorldBorderLayer.setSimulator(simulator);
        Boolean wwEnabled = simulator.getGameConfig().getWorldWrapEnabled();
        // Must be called after create, since both border layers are dereferenced.
        setWorldWrapEnabled(wwEnabled == null || wwEnabled);
    }

    /**
     * Reapplying the remembered visibility switches between the wrap border and the fancy border
     * right away.
     */
    public void setWorldWrapEnabled(boolean value) {
        worldWrapEnabled = value;
        setWorldBorderVisability(worldBorderVisible);
    }

    public MapUILayer getMapUILayer() {
        return mapUILayer;
    }

    public MapLayer getMapLayer() {
        return mapLayer;
    }

    public H5ELayer getMessageLayer() {
        return messageLayer;
    }

    public UILayer getUILayer() {
        return uiLayer;
    }

    public H5ELayer getRealmUILayer() {
        return realmUILayer;
    }

    public H5ELayer getDeathUILayer() {
        return deathUILayer;
    }

    public MapObjectContainer getMapObjectContainer() {
        return mapObjectContainer;
    }

    public UILayer getUiAndMapLayer() {
        return uiAndMapLayer;
    }

    public H5ELayer getGraphicsTestLayer() {
        return graphicsTestLayer;
    }

    public H5ELayer getTutorialLayer() {
        return tutorialLayer;
    }

    /**
     * The change is multiplicative: a factor of 2 doubles the zoom and 0.5 halves it. Requests are
     * ignored during the death fade.
     */
    public void modifyZoom(float zoomFactor) {
        if (deathFade) {
            return;
        }
        float newZoom = getGameZoom() * zoomFactor;
        setGameZoomAndFade(newZoom);
    }

    /**
     * When shown, wrap mode uses BoundariesLayer and non-wrap mode uses FancyWorldBorderLayer; the
     * two are never shown together.
     */
    public void setWorldBorderVisability(boolean value) {
        worldBorderVisible = value;
        if (!value) {
            boundariesLayer.hide();
            fancyWorldBorderLayer.hide();
        }
        else if (worldWrapEnabled) {
            boundariesLayer.show();
            fancyWorldBorderLayer.hide();
        }
        else {
            boundariesLayer.hide();
            fancyWorldBorderLayer.show();
        }
    }

    /**
     * The game camera gets the mode's minimum through setGameZoom. The map layer and the
     * visibility rules receive the requested value as passed.
     */
    public void setGameZoomAndFade(float newZoom) {
        GameClient client = getClient();
        if (client != null) {
            setGameZoom(newZoom, client.getGameUI().isMobileMode() ? minMobileZoomLevel : minNormalZoomLevel);
        } else {
            setGameZoom(newZoom, minNormalZoomLevel);
        }
        mapLayer.setZoom(newZoom);
        if (deathFade) {
            updateLayerVisibilityForDeathZoom(newZoom);
        } else {
            updateLayerVisibilityForRegularZoom(newZoom);
        }
    }

    /**
     * Three phases keyed on zoom: up to 2 fades the UI, from 2 up to 4 hides the UI and fades the
     * scene, and from 4 on hides the scene.
     */
    private void updateLayerVisibilityForDeathZoom(float newZoom) {
        setMapLayerVisibility(false);
        // This re-shows the game and UI layers on every call, and the phase branches below then
        // hide what their phase excludes, so this order must stay.
        setGameLayerVisibility(true);

        uiLayer.setEventTransparent(true);
        uiUnderlayLayer.setEventTransparent(true);
        // Displaying the chatbox when forced
        if (!forceDisplayUiOverlay) {
            uiOverlayLayer.setEventTransparent(true);
        }

        // Phase one: UI alpha is 1 - zoom / 2, so zoom 1.5 gives 0.25 and zoom 2 gives 0.
        if (newZoom <= DEATH_FADE_DISENGAGED_ZOOM) {
            // Initial "loss of engage" phase (fading out the UI elements only, but not in-game objects)
            final float transparencyRatio = 1 - newZoom / DEATH_FADE_DISENGAGED_ZOOM;
            setTransparency(uiLayer, transparencyRatio);
            setTransparency(uiUnderlayLayer, transparencyRatio);
            setTransparency(uiOverlayLayer, forceDisplayUiOverlay ? 1f : transparencyRatio);
        } else if (newZoom < DEATH_FADE_COMPLETE_ZOOM) {
            // Further fading out of the in-game elements (background and game objects behind the UI),
            // by "super zooming out" and gradual levels of transparency/darkness
            final float transparencyRatio = 1f - (newZoom - DEATH_FADE_DISENGAGED_ZOOM) / 2f ;
            uiLayer.hide();
            uiUnderlayLayer.hide();
            if (!forceDisplayUiOverlay)
                uiOverlayLayer.hide();
            setWorldBorderVisability(false);
            dustfieldLayer.hide();
            backgroundLayer.backgroundImage.setColor(transparencyRatio, transparencyRatio, transparencyRatio, 1f); // Also reducing brightness of the background
            setTransparency(dustfieldLayer, transparencyRatio);
            setTransparency(gameLayer, transparencyRatio);
            // Don't fade the overlay effects if forceDisplayUiOverlay is set to true
            setTransparency(overlayEffectsLayer, forceDisplayUiOverlay ? 1f : transparencyRatio);
        } else {
            // Final trans-galactic "float away into the space" phase
            setGameLayerVisibility(false);
            backgroundLayer.backgroundImage.setColor(0, 0, 0, 1f);
        }
    }

    public boolean isDeathFade() {
        return deathFade;
    }

    /**
     * Also clears the event transparency set during the death fade.
     */
    private void updateLayerVisibilityForRegularZoom(float newZoom) {
        uiLayer.setEventTransparent(false);
        uiUnderlayLayer.setEventTransparent(false);
        uiOverlayLayer.setEventTransparent(false);
        if (newZoom < MAP_DISENGAGED_ZOOM) {
            setGameLayerVisibility(true);
            setMapLayerVisibility(false);
        } else if (newZoom < MAP_ENGAGED_ZOOM) {
            setGameLayerVisibility(true);
            // Placed after setGameLayerVisibility(true), which may have re-enabled the controls;
            // the game controls stay off while the map is fading in.
            if (gameLayer.getControlManager() != null) {
                gameLayer.getControlManager().setEnabled(false);
            }
            setMapLayerVisibility(true);

            // We are linearly increasing the overlap for transition of each layer for smooth
            final float transparencyRatio = (newZoom - MAP_DISENGAGED_ZOOM) / (MAP_ENGAGED_ZOOM - MAP_DISENGAGED_ZOOM);
            setMapLayerTransparency(transparencyRatio);
        } else {
            setGameLayerVisibility(false);
            setMapLayerVisibility(true);
            setMapLayerTransparency(1f);
        }
    }

    /**
     * Hides the listed layers through disableAll and then shows only the test layer.
     */
    public void runGraphicsTest() {
        runningTest = true;
        disableAll();
        graphicsTestLayer.setVisible(true);
        graphicsTestLayer.runTest();
    }

    /**
     * enableAll shows every listed layer, so the lines after it hide the layers that normally
     * start hidden. A maxParticles of -1 keeps the configured particle limit.
     */
    public void endGraphicsTest(int maxParticles) {
        runningTest = false;
        Log.info("GRAPHICS TEST ENDED");
        enableAll();
        graphicsTestLayer.setVisible(false);
        deathUILayer.setVisible(false);
        realmUILayer.setVisible(false);
        mapUILayer.setVisible(false);
        mapLayer.setVisible(false);
        debugLayer.setVisible(false);
        if (maxParticles == -1)
            return;
        ClientConfiguration.getInstance().setMaxParticles(maxParticles);
    }

    /**
     * Invalidating the buffer makes the layer redraw with the new alpha.
     */
    private void setTransparency(H5ELayer layer, float alpha) {
        UPUtils.setAlpha(layer.getRoot(), alpha);
        layer.invalidateBuffer();
    }

    /**
     * Dustfield and overlay effects are only changed when their config option is on, and the UI
     * layers only when the UI option is on. Controls are enabled only when the layer is visible
     * and onscreen controls are configured.
     */
    private void setGameLayerVisibility(boolean visible) {
        ClientConfiguration clientConfiguration = ClientConfiguration.getInstance();

        if (clientConfiguration.getDustField())
            dustfieldLayer.setVisible(visible);
        if (clientConfiguration.getEffects())
            overlayEffectsLayer.setVisible(visible);

        setWorldBorderVisability(visible);
        gameLayer.setVisible(visible);
        if (gameLayer.getControlManager() != null) {
            gameLayer.getControlManager().setEnabled(visible && clientConfiguration.getOnscreenControls());
        }
        if (clientConfiguration.getUserInterface()) {
            uiLayer.setVisible(visible);
            uiUnderlayLayer.setVisible(visible);
            uiOverlayLayer.setVisible(visible || forceDisplayUiOverlay);
        }
    }

    public void setForceDisplayUiOverlay(boolean displayChatBox) {
        forceDisplayUiOverlay = displayChatBox;
    }

    private void setMapLayerVisibility(boolean visible) {

        // Map layers follow the same config rules as the game layers.
        mapLayer.setVisible(visible);
        if (gameLayer.getControlManager() != null) {
            mapLayer.getControlManager().setEnabled(visible && ClientConfiguration.getInstance().getOnscreenControls());
        }
        if (ClientConfiguration.getInstance().getUserInterface())
            mapUILayer.setVisible(visible);
    }

    /**
     * The map and its UI always share one alpha value.
     */
    private void setMapLayerTransparency(float alpha) {


        mapLayer.setOpacity(alpha);
        mapUILayer.setTransparency(alpha);
    }

    /**
     * Builds a projection-times-view matrix in Box2D units by scaling the camera zoom and position
     * by box2dFactor. For example, with an 800-wide viewport, zoom 1 and factor f, x spans -400f
     * to 400f.
     */
    public Matrix4 getBox2DCombinedMatrix() {
        final OrthographicCamera camera = getGameCamera();
        float zoom = camera.zoom * FrameworkSettings.box2dFactor;
        float viewportWidth = camera.viewportWidth;
        float viewportHeight = camera.viewportHeight;

        matrix.setToOrtho(-viewportWidth * zoom / 2, viewportWidth / 2 * zoom, -(viewportHeight / 2) * zoom, zoom
                * viewportHeight / 2, camera.near, camera.far);
        position.set(camera.position).scl(FrameworkSettings.box2dFactor);
        view.setToLookAt(position, tmp.set(position).add(camera.direction), camera.up);
        matrix.mul(view);
        return matrix;
    }

    /**
     * Leaves uiOverlayLayer, uiAndMapLayer, tutorialLayer and fancyWorldBorderLayer unchanged.
     */
    private void disableAll() {
        backgroundLayer.setVisible(false);
        dustfieldLayer.setVisible(false);
        boundariesLayer.setVisible(false);
        gameLayer.setVisible(false);
        lightingLayer.setVisible(false);
        overlayEffectsLayer.setVisible(false);
        debugLayer.setVisible(false);
        uiLayer.setVisible(false);
        uiUnderlayLayer.setVisible(false);
        mapLayer.setVisible(false);
        mapUILayer.setVisible(false);
        graphicsTestLayer.setVisible(false);
        messageLayer.setVisible(false);
        deathUILayer.setVisible(false);
        realmUILayer.setVisible(false);
    }

    @Override
    public void dispose() {
        // The engine and its layers are disposed before the VFX manager and effects; the list is
        // then emptied.
        super.dispose();
        vfxManager.dispose();
        for (ChainVfxEffect effect : effects) {
            effect.dispose();
        }
        effects.clear();
    }

    @Override
    public void setGameCamera(float x, float y, float rotation) {
        // Shake advances once per camera update, so durations set in ticks assume one call per
        // simulation tick. The same offset goes to the map camera to keep both views aligned.
        calculateScreenshake();
        // adding the screenshake component effect
        super.setGameCamera(shake.x + x, shake.y + y, rotation);
        mapLayer.setCameraPosition(shake.x + x, shake.y + y, rotation);

    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Null checks allow resize to arrive before create has built these.
        if (mapLayer != null) {
            mapLayer.resize(width, height);

            final float uiWidth = getWidth();
            // Scales the map by UI width over window width; a UI width of 1280 in a 2560-pixel
            // window gives 0.5.
            mapLayer.setScale(uiWidth / width);
        }
        if (vfxManager != null) {
            vfxManager.resize(width, height);
        }
    }

    private void enableAll() {
        backgroundLayer.setVisible(true);
        dustfieldLayer.setVisible(true);
        boundariesLayer.setVisible(true);
        gameLayer.setVisible(true);
        lightingLayer.setVisible(true);
        overlayEffectsLayer.setVisible(true);
        debugLayer.setVisible(true);
        uiLayer.setVisible(true);
        uiUnderlayLayer.setVisible(true);
        mapLayer.setVisible(true);
        mapUILayer.setVisible(true);
        graphicsTestLayer.setVisible(true);
        messageLayer.setVisible(true);
        deathUILayer.setVisible(true);
        realmUILayer.setVisible(true);
    }

    /**
     * Duration is given in seconds and stored in ticks. A shake arriving during another keeps the
     * larger of the new amount and the current decayed amount: a shake of 10 at half its time left
     * counts as 5, so a new 3 yields 5. Time is extended only if the new shake is longer, and the
     * direction is always replaced.
     */
    public void addScreenshake(float amount, float duration, float direction) {
        if (shakeDuration == 0) {
            shakeAmount = amount;
            shakeDurationMax = FrameworkSettings.ticksPerSecond * duration;
            shakeDuration = shakeDurationMax;
        } else {
            shakeAmount = UPMath.max(amount, shakeAmount * shakeDuration / shakeDurationMax);
            if (shakeDuration < FrameworkSettings.ticksPerSecond * duration) {
                shakeDurationMax = FrameworkSettings.ticksPerSecond * duration;
                shakeDuration = shakeDurationMax;
            }
        }
        shakeDirection = direction;
    }


    /**
     * Picks a random direction in [0, 360) degrees.
     */
    public void addScreenshake(float amount, float duration) {
        addScreenshake(amount, duration, shakeRandom.nextFloat() * 360);
    }

    public UILayerProxy getUiLayerProxy() {
        return uiLayerProxy;
    }

    public float getScreenshakeDuration() {
        return shakeDuration;
    }

    /**
     * A new target is picked on the first tick and whenever the offset reaches its target. Target
     * size shrinks linearly with remaining time. The first target is twice as large and points
     * along shakeDirection; later ones point roughly backwards, at 180 degrees plus or minus 60.
     */
    public void calculateScreenshake() {
        if (shakeDuration > 0) {
            if (shake.epsilonEquals(shakeTarget) || shakeDuration == shakeDurationMax) {
                float targetSize = shakeAmount * shakeDuration / shakeDurationMax;
                float shakeDir = shakeDirection + 180 + ((shakeRandom.nextFloat() + -0.5f) * 120);
                if (shakeDuration == shakeDurationMax) {
                    targetSize *= 2;
                    shakeDir = shakeDirection;
                }
                shakeTarget.x = UPMath.cosDeg(shakeDir) * targetSize;
                shakeTarget.y = UPMath.sinDeg(shakeDir) * targetSize;
                shakeDirection = shakeDir;
            }

            // Each step is 0.1 × amount plus 0.8 × the remaining distance, capped at the target.
            // For example, from 0 toward 10 with amount 10, the first step reaches 9 and the next
            // reaches 10.
            shake.x = approach(shake.x, shakeAmount * 0.1f + UPMath.abs(shake.x - shakeTarget.x) * 0.8f, shakeTarget.x);
            shake.y = approach(shake.y, shakeAmount * 0.1f + UPMath.abs(shake.y - shakeTarget.y) * 0.8f, shakeTarget.y);

            shakeDuration--;
        } else if (!shake.epsilonEquals(0, 0)) {
            //Approach 0 if no longer shaking
            shake.x = approach(shake.x, shakeAmount * 0.5f, 0);
            shake.y = approach(shake.y, shakeAmount * 0.5f, 0);
        }
    }

    /**
     * Moves val toward lim by amt without overshooting it, and returns lim once it has been
     * reached.
     */
    private float approach(float val, float amt, float lim) {
        if (val == lim) {
            return lim;
        }
        if (lim > val) {
            return Math.min(lim, val + amt);
        } else {
            return Math.max(lim, val - amt);
        }
    }

    /**
     * Passed straight to the game layer.
     */
    @Override
    public void setFullscreenWindowOverlaysGameLayer(boolean value) {
        gameLayer.setCoveredByFullscreenWindow(value);
    }
}
