/*
 * Game-specific simulator that installs the Voidspace service and system configurations, maps a
 * GameConfig onto the framework's world settings (size, wrapping, shrinking border, out-of-world
 * damage), and moves the graphics engine's camera. The camera follows either the direct-camera
 * position from the game controls or the locally controlled object, and is skipped when nothing
 * changed since the last update. Resize and resume events on the engine set refreshCache to force
 * the next update. Delegates share one DelegateTickProvider, whose tick is set only while an
 * executeForDelegateTick callable runs. The effective gamefield shrinks linearly from the
 * configured size to the minimum over the reduction time.
 */
package com.elvovel.voidspace.shared;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.ReturningCallable0Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.abstractFramework.AbstractResourceManager;
import com.elvovel.json.shared.GeneratedClassInitializer;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.inputs.InputManager;
import com.elvovel.networking.framework.services.ServiceConfiguration;
import com.elvovel.networking.framework.systems.SystemConfiguration;
import com.elvovel.networking.framework.types.ContextProvider;
import com.elvovel.networking.framework.types.DelegateMode;
import com.elvovel.networking.framework.types.GameAspectDelegate;
import com.elvovel.networking.framework.types.GameObjectDelegate;
import com.elvovel.networking.framework.types.SimpleContextProvider;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.shared.aspects.DamageableAspect;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;
import com.elvovel.voidspace.shared.services.VSUtils;
import com.elvovel.voidspace.shared.services.VoidspaceServiceConfiguration;
import com.elvovel.voidspace.shared.systems.events.VoidspaceSystemConfiguration;

import java.util.Map;
import java.util.Objects;

public class VoidspaceSimulator extends Simulator {
    private AbstractResourceManager resourceManager;
    private DelegateTickProvider delegateTickProvider;
    private GameClient gameClient = null;
    private GameConfig gameConfig = new GameConfig();

    /**
     * Starts true so the first updateCamera call always places the camera.
     */
    private boolean refreshCache = true;
    /**
     * Last location and rotation applied in follow mode; updateCamera compares against these to
     * skip repeated camera updates.
     */
    private UPVector cachedControllableLocation;
    private Float cachedControllableRotation;
    /**
     * Last position applied in direct camera mode, compared the same way.
     */
    private float directCameraX, directCameraY;

    private VoidspaceGraphicsEngine engine;
    private final VSUtils utils;

    public VoidspaceSimulator(VoidspaceGraphicsEngine engine, GeneratedClassInitializer classInitializer, ContextProvider contextProvider) {
        super(classInitializer, contextProvider);

        this.engine = engine;
        if (this.engine != null) {
            // After a resize or resume the camera must be reapplied even if its target has not
            // moved, so the cache is invalidated.
            this.engine.onResize.registerHandler(this::invalidateCache);
            this.engine.onResume.registerHandler(this::invalidateCache);
        }

        // Resolved once at construction and handed out by utils().
        utils = getServiceConfiguration().getBinding(VSUtils.class);
    }

    public VoidspaceSimulator(VoidspaceGraphicsEngine engine, GeneratedClassInitializer classInitializer) {
        this(engine, classInitializer, new SimpleContextProvider());
    }

    @Override
    protected ServiceConfiguration createServiceConfiguration() {
        return new VoidspaceServiceConfiguration(this);
    }

    @Override
    protected SystemConfiguration createSystemConfiguration() {
        return new VoidspaceSystemConfiguration(this);
    }

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    /**
     * Set the game config for this game
     *
     * @param gameConfig the new config
     */
    public void setGameConfig(GameConfig gameConfig) {
        this.gameConfig = gameConfig;
        // Width and height are applied only as a pair; if either is null the world dimensions are
        // cleared.
        Integer gameFieldW = gameConfig.getGamefieldWidth();
        Integer gameFieldH = gameConfig.getGamefieldHeight();
        if ((gameFieldW != null) && (gameFieldH != null)) {
            getConfig().setWorldDimensions(gameFieldW, gameFieldH);
        } else {
            getConfig().setWorldDimensions(null);
        }

        // A null flag leaves the framework's previous wrap setting in place.
        Boolean worldWrapEnabled = gameConfig.getWorldWrapEnabled();
        if (worldWrapEnabled != null) {
            getConfig().setWorldWrapEnabled(worldWrapEnabled);
        }

        // Shrinking is configured only for a positive reduction time; the minimum dimensions are
        // set alongside so getEffectiveGamefieldWidth/Height can interpolate between them.
        if (gameConfig.getWorldSizeReductionTime() != null && gameConfig.getWorldSizeReductionTime() > 0) {
            getConfig().setWorldSizeReductionTime((long) gameConfig.getWorldSizeReductionTime().intValue());
            getConfig().setMinWorldDimensions(gameConfig.getMinGamefieldWidth(), gameConfig.getMinGamefieldHeight());
        }

        Float outOfWorldDamage = gameConfig.getOutOfWorldDamage();
        if (outOfWorldDamage != null && outOfWorldDamage > 0) {
            // outOfWorldDamage is a fraction of max health per second, split across ticks: max
            // health 100, outOfWorldDamage 0.5 and 20 ticks per second give 2.5 damage per call,
            // 50 per second if called once per tick. Objects without a DamageableAspect take no
            // damage.
            getConfig().setBorderDamageCallback((upObject, aLong) -> {
                DamageableAspect damageableAspect = upObject.getAspect(DamageableAspect.class);
                if (damageableAspect != null) {
                    damageableAspect.absorbDamage(
                            null,
                            (damageableAspect.getMaxHealth() * outOfWorldDamage) / FrameworkSettings.ticksPerSecond,
                            VoidspaceDestructionCauses.OUT_OF_WORLD
                    );
                }
            });
        }

        if (engine != null) {
            // Reads the framework value back, so the engine also matches a wrap setting kept from
            // earlier when this config leaves it null.
            engine.setWorldWrapEnabled(getConfig().isWorldWrapEnabled());
        }
    }

    public void invalidateCache() {
        this.refreshCache = true;
    }

    /**
     * Update the camera to follow the player that owns this client.
     * Note that the logic/data contained in here often intersects with the game UI (e.g. minimap updates).
     */
    public void updateCamera() {
        if (engine == null)
            return;

        // Requires a game client whenever an engine is set.
        boolean directMode = gameClient.getGameControls().isInDirectCameraMode();

        if (directMode) {
            Vector2 loc = gameClient.getGameControls().getDirectCameraLocation();

            float x = loc.x;
            float y = loc.y;

            // Returns early only when no invalidation is pending and the direct position is
            // unchanged.
            if (!refreshCache && (x == this.directCameraX) && (y == this.directCameraY)) {
                // No changes, so don't bother
                return;
            }
            refreshCache = false;
            this.directCameraX = x;
            this.directCameraY = y;
            setGameCamera(x, y, 0.0f);
        } else {
            if (localControlledObject == null)
                return;
            // If the reference no longer resolves it is cleared, so later calls return at the null
            // check above.
            UPObject controlledObject = TypeAccessHelper.getObject(localControlledObject, this, false);
            if (controlledObject == null) {
                localControlledObject = null;
                return;
            }
            UPVector loc;
            float controlledRotation;
            float r;
            // Location and rotation are read inside the object's source context at the current
            // tick; leaveSource runs in finally so the context stays balanced even on the early
            // returns.
            getContext().enterSource(controlledObject, controlledObject, getCurrentTick(), true);
            try {
                if (!controlledObject.isValid()) {
                    localControlledObject = null;
                    return;
                }
                // A non-simulating object keeps its reference but does not move the camera.
                if (!controlledObject.isSimulating())
                    return;
                UPPhysicalCoreAspect controlledPhysical = controlledObject.getCoreAspect();
                loc = controlledPhysical.getLocation();
                controlledRotation = controlledPhysical.getRotation();
                // Outside rotation mode r is 0, so turning the object alone does not trigger a
                // camera update.
                r = engine.isRotationMode() ? controlledRotation : 0.0f;
            } finally {
                getContext().leaveSource();
            }

            if (getGameClient() != null) {
                // In rotation mode the view turns with the object, so the aim indicator stays at
                // 0; otherwise it shows the object's rotation.
                getGameClient().getGameUI().setAimRotation(engine.isRotationMode() ? 0 : controlledRotation);
            }

            // An active screenshake forces an update on every call even when location and rotation
            // are unchanged.
            if (refreshCache ||
                    !Objects.equals(loc, cachedControllableLocation) ||
                    !Objects.equals(r, cachedControllableRotation) ||
                    engine.getScreenshakeDuration() > 0) {
                refreshCache = false;
                this.cachedControllableLocation = loc.copy();
                this.cachedControllableRotation = r;
            } else {
                return;
            }

            // Rotating the camera by the negative of the object's rotation keeps the object
            // upright on screen; the background layer turns by the same angle.
            float cameraRotation = engine.isRotationMode() ? -r : 0.0f;
            setGameCamera(loc.x, loc.y, cameraRotation);

            engine.getBackgroundLayer().setRotation(cameraRotation);
        }
    }

    private void setGameCamera(float x, float y, float r) {
        // The minimap receives the same position and rotation as the game camera.
        getGraphicsEngine().setGameCamera(x, y, r);
        if (getGameClient() != null) {
            getGameClient().getGameUI().getMiniMapActor().setGamePosition(x,y,r);
        }
    }

    @Override
    public InputManager getInputManager() {
        // Null when no client is attached.
        if (gameClient == null)
            return null;
        return gameClient.getGameControls().getInputManager();
    }

    @Override
    public <T extends UPAspect<T>> GameAspectDelegate<T> createGameAspectDelegate(T upAspect, DelegateMode delegateMode) {
        return new VoidspaceGameAspectDelegate<>(upAspect, delegateTickProvider, delegateMode);
    }

    @Override
    public GameObjectDelegate createGameObjectDelegate(UPObject object, DelegateMode delegateMode) {
        return new VoidspaceGameObjectDelegate(object, delegateTickProvider, delegateMode);
    }

    /**
     * The tick is visible to delegates only for the callable's duration and is cleared in finally
     * even if the callable throws.
     */
    public <T> T executeForDelegateTick(int tick, ReturningCallable0Args<T> callable) {
        delegateTickProvider.setTick(tick);
        try {
            return callable.call();
        } finally {
            delegateTickProvider.clearTick();
        }
    }

    public void executeForDelegateTick(int tick, Callable0Args callable) {
        delegateTickProvider.setTick(tick);
        try {
            callable.call();
        } finally {
            delegateTickProvider.clearTick();
        }
    }

    public void setGraphicEngine(VoidspaceGraphicsEngine engine) {
        // Compared by identity: handlers are registered only for a different engine, while the
        // resource manager is taken from the engine on every call.
        boolean replaced = engine != this.engine;
        this.engine = engine;
        if (engine != null) {
            setResourceManager((AbstractResourceManager) engine.getResourceManager());
            // An engine set before already has the handlers.
            if (replaced) {
                engine.onResize.registerHandler(this::invalidateCache);
                engine.onResume.registerHandler(this::invalidateCache);
            }
        }
    }

    @Override
    public VoidspaceGraphicsEngine getGraphicsEngine() {
        return engine;
    }

    @Override
    public AbstractResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(AbstractResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public GameClient getGameClient() {
        return gameClient;
    }

    public void setGameClient(GameClient gameClient) {
        this.gameClient = gameClient;
    }

    @Override
    protected void handleActionInfoDataAtTickFloor(int tick, Map<String, String> data) {
        if (gameClient != null) {
            gameClient.handleSimulatorActionInfo(tick, data);
        }
    }

    public void setDelegateTickProvider(DelegateTickProvider delegateTickProvider) {
        this.delegateTickProvider = delegateTickProvider;
    }

    @Override
    public Integer getEffectiveGamefieldWidth() {
        // Without minimum dimensions no shrinking is configured, so the framework's value is used.
        if (getConfig().getMinWorldDimensions() == null) return super.getEffectiveGamefieldWidth();

        float min = getConfig().getMinWorldDimensions().x;
        // Interpolates between minimum and configured size: width 1000, minimum 200 and multiplier
        // 0.25 give 200 + 0.25 × 800 = 400.
        float lenAtStart = getConfig().getWorldDimensions().x - min;
        return (int) (min + (getGamefieldSizeMultiplier() * lenAtStart));
    }

    @Override
    public Integer getEffectiveGamefieldHeight() {
        if (getConfig().getMinWorldDimensions() == null) return super.getEffectiveGamefieldHeight();

        float min = getConfig().getMinWorldDimensions().y;
        float lenAtStart = getConfig().getWorldDimensions().y - min;
        return (int) (min + (getGamefieldSizeMultiplier() * lenAtStart));
    }

    /**
     * Falls linearly from 1 to 0 as the universe tick approaches the reduction time: time 6000 and
     * universe tick 1500 give 1 − 0.25 = 0.75.
     */
    public float getGamefieldSizeMultiplier() {
        Long time = getConfig().getWorldSizeReductionTime();
        Long universeTick = getUniverseTick();

        // Without a reduction time or universe tick the gamefield stays at full size.
        if (time == null || universeTick == null) {
            return 1f;
        }

        float progress = (float) (universeTick) / ((float) time);

        // Past the reduction time the multiplier stays at 0, leaving only the minimum dimensions.
        if (progress > 1) return 0;

        return 1 - progress;
    }

    @Override
    public void setLocalControlledObject(UPObject localControlledObject) {
        UPObjectReference oldControlObjectRef = this.localControlledObject;
        // Only the reference is stored; updateCamera resolves it again on each call.
        this.localControlledObject = localControlledObject != null ? localControlledObject.getReference() : null;

        getInputManager().setDefaultTarget(CONTROL_OBJECT_MARKER);

        //auto zoom in for ship -> person switch and zoom out for vice versa
        if (oldControlObjectRef != null && localControlledObject != null) {
            // If the previous object is no longer present at the current tick, the zoom goes the
            // same way as a ship-to-suit switch.
            UPObject oldControlObject = TypeAccessHelper.getObject(oldControlObjectRef, this, false);
            if (!TypeAccessHelper.isPresent(oldControlObject, getCurrentTick())) {
                gameClient.getGameControls().doZoom(getZoomFactor());
            } else if (oldControlObject.hasAspect(SpaceSuitAspect.class) && !localControlledObject.hasAspect(SpaceSuitAspect.class)) {
                gameClient.getGameControls().doZoom(-getZoomFactor());
            } else if (!oldControlObject.hasAspect(SpaceSuitAspect.class) && localControlledObject.hasAspect(SpaceSuitAspect.class)) {
                gameClient.getGameControls().doZoom(getZoomFactor());
            }
        }

        // The hook fires only when the stored reference actually changed, so setting the same
        // object again is silent.
        if (!Objects.equals(this.localControlledObject, oldControlObjectRef)) {
            Hooks.call(HOOK_LocalControlObjectChanged, this.localControlledObject);
        }
    }

    private float getZoomFactor() {
        // Mobile mode uses half the zoom step, 2.5 instead of 5.
        return gameClient.getGameUI().isMobileMode() ? 2.5f : 5f;
    }

    // CODE SHORTCUTS
    public VSUtils utils() {
        return utils;
    }
}
