/*
 * Manages client-side selection and preselection of in-game objects. On the client,
 * onSimulatorInitialization builds the selector sprite, map marker, pointer arrow with label,
 * preselector and selection menu. Each doTick then moves the preselector, refreshes its target on
 * a timer, and keeps the selector graphics and menu aligned with the selected object. setSelection
 * and clearSelection change the shared selectedObject field, fire hooks, tell the old and new
 * Selectable whether they are selected, and build the menu from events fired on the selected and
 * controlled objects. On the server, initialization and ticks return at once, and setSelection
 * fails its client check.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.hooks.Hook;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.ResourcesConfig;
import com.elvovel.gamecomponents.client.common.GCEffects;
import com.elvovel.gamecomponents.client.common.UINavigation;
import com.elvovel.gamecomponents.client.elements.preselector.GCPreselector;
import com.elvovel.gamecomponents.client.selection.GCSelectionMenu;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.SelectableBaseAspect;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.services.TickAwareService;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.client.gui.map.MapObjectContainer;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * One instance per simulator, reached elsewhere through ServiceProvider.forSimulator; all graphics
 * fields stay null on the server.
 */
public class SelectionService extends Service implements TickAwareService, ClearableService, SimulatorInitializationAwareService {

    /**
     * Called from setSelectedObject with the new selection, which is null when the selection is
     * cleared.
     */
    public static final Hook<Callable1Args<Selectable>> HOOK_SelectionChanged = Hooks.createHook1Args();
    /**
     * Called only when updatePreselector or moveDpad replace preselectorTarget; it is not called
     * while the same target stays preselected and visible.
     */
    public static final Hook<Callable1Args<Selectable>> HOOK_PreSelectionChanged = Hooks.createHook1Args();

    /**
     * Action with no target that looks up this simulator's SelectionService and calls
     * selectPreselector. Because setSelection clears when given the current selection, running it
     * twice on the same preselected object selects and then deselects it.
     */
    public final static Action<H5ECommand0Args> ACTION_TogglePreselector = ActionBuilder.withDefaultTargetSet0Args(onBuilder -> {
        onBuilder.targetingNothing()
                .withStaticIcon("images/aspect-action-icons/selector1.png");
    }).forNoTargetDo((context, params) -> {
        ServiceProvider.forSimulator(context.getSimulator(), SelectionService.class).get().selectPreselector();
    }).withStandaloneRegistration("togglePreselector")
            .withNameAndDescription("Select Preselector", "Sets your current selection to the current preselector's target")
            .withNameAndDescription("Toggle current selection", "")
            .build();


    public final static float DIRECTORY_PRIORITY = 0.000f;
    /**
     * World distance within which the menu is shown for a target other than the controlled object;
     * updateGraphics compares it only through MENU_RANGE2 (640000) against the squared distance,
     * so no square root is needed.
     */
    public final static int MENU_RANGE = 800;
    public final static int MENU_RANGE2 = MENU_RANGE * MENU_RANGE; // squared
    public final static String SELECTOR_KEY = "images/GUI/im/targetted-selector.png";
    /**
     * Applied when the selector is created and again whenever updateGraphics fades it back in.
     */
    public final static float SELECTOR_UI_OPACITY = 0.3f;
    public final static String POINTER_ARROW_KEY = "images/selector1-pointer-arrow.png";
    public final static String MAP_SELECTOR_KEY = "images/map-indicators/selector1.png";

    /**
     * These scale the distance to the nearest screen edge: the arrow sits at MID times the target
     * distance, kept between MIN and MAX times that edge distance.
     */
    private final static float POINTER_RANGE_FACTOR_MAX = 0.9f;
    private final static float POINTER_RANGE_FACTOR_MID = 0.7f;
    private final static float POINTER_RANGE_FACTOR_MIN = 0.15f;
    /**
     * Applied after scaling by the game zoom, and subtracted, so the label sits behind the arrow
     * toward the controlled object.
     */
    private final static float POINTER_SHIFT_AMOUNT = 50.0f; // The amount by which to move the pointer away from the center of the target, along the direction vector
    private final static String POINTER_LABEL_DEFAULT = "Target";

    /**
     * Minimum gap between automatic preselector refreshes in doTick; a gamepad move adds
     * PRESELECTOR_GAMEPAD_UPDATETIME to it once.
     */
    private final static long PRESELECTOR_UPDATETIME = 1000; // miliseconds
    private final static long PRESELECTOR_GAMEPAD_UPDATETIME = 10000; // miliseconds
    /**
     * Radius of the collider search in both updatePreselector and moveDpad.
     */
    private final static float PRESELECTOR_DIST = 500.0f;
    /**
     * Half-width, in degrees, of the cone in front of the controlled object that updatePreselector
     * prefers.
     */
    private final static float PRESELECTOR_ANGLE = 45.0f;

    /**
     * Read once in the constructor; every later client/server branch uses these two fields.
     */
    private final boolean isServer;
    private final boolean isClient;
    private final VoidspaceSimulator simulator;

    /**
     * Looked up through get() at each use; updatePreselector and moveDpad do nothing while the
     * collider service is missing.
     */
    private final ServiceProvider<ColliderTypeService> SERVICE_Collider = ServiceProvider.forService(this, ColliderTypeService.class);
    private final ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forService(this, SoundEffectService.class);

    /**
     * Played at the controlled object each time the preselector moves to a new target.
     */
    private final SoundConfiguration preselectorSound = new SoundConfiguration(ResourcesConfig.getAudioUrl("sfx/ui/ui_preselector.ogg"),
            "preselector", 0.5f, 1.0f);

    /**
     * Null until the first client initialization; onSimulatorInitialization uses it to tell a
     * first run from a re-run, and clear() uses it to detect that no graphics exist yet.
     */
    private VoidspaceGraphicsEngine engine;
    private GCSelectionMenu selectionMenu;
    private SelectionInfoWindow selectionInfo;
    private H5ESprite selector;
    private H5ESprite selector_Map;
    private H5ESprite pointerArrow;
    private H5ELabel pointerLabel;
    private Group pointerLabelWrapper;
    /**
     * Created again on each initialization; shown and relabelled only when its target changes.
     */
    private GCPreselector preselector;
    /**
     * Current preselection candidate, set by updatePreselector and moveDpad and reset to null by
     * movePreselector once the target stops simulating.
     */
    private Selectable preselectorTarget;
    /**
     * Written only by setSelectedObject, so the hook, info window and game UI stay in step with
     * it.
     */
    private Selectable selectedObject = null;
    /**
     * lastTime is the time of the last automatic preselector refresh; gamepadTime is extra delay
     * added to the interval and reset to 0 when a refresh runs.
     */
    private long lastTime = 0;
    private long gamepadTime = 0;
    /**
     * Set when updateGraphics hides the game console in mobile mode, so clearSelection knows to
     * show it again.
     */
    private boolean hidChat = false;

    // ------------------------------------------------------------------------------------------------------------------
    // Initialization

    public SelectionService(VoidspaceSimulator simulator) {
        super(simulator);
        // The simulator is required; a null value fails here instead of on first use.
        this.simulator = Dev.checkNotNull(simulator);
        this.isServer = UPUtils.isServer();
        this.isClient = !isServer;

        logger().info("Selection service instantiated");
    }
    /**
     * selectionInfo exists only after client initialization, so this must not be called before it.
     */
    public void refreshSelection() {
        selectionInfo.setSelection(getSelection());
    }

    public GCSelectionMenu getMenu() {
        return selectionMenu;
    }

    public VoidspaceSimulator getSimulator() {
        return simulator;
    }

    @Override
    public void onSimulatorInitialization() {
        // The server has no graphics engine, so nothing below applies there.
        if (isServer) return;

        logger().info("Initializing selection service...");
        // Captured before engine is assigned, so it is true only on the first run; it later keeps
        // the Escape handler from being registered twice.
        boolean firstInitialization = engine == null;
        if (engine == null) {
            engine = Dev.checkNotNull(simulator.getGraphicsEngine());
        } else {
            // On a re-run, the previous actors are detached from their parents before replacements
            // are created, so the layers do not keep old copies.
            selector.remove();
            selector_Map.remove();
            pointerArrow.remove();
            pointerLabel.remove();
            pointerLabelWrapper.remove();
            selectionMenu.remove();

            selector = null;
            selector_Map = null;
            pointerArrow = null;
            pointerLabel = null;
        }

        // Added to the game layer at the SELECTOR level, starts hidden and does not take touches;
        // updateGraphics later resets its origin to the sprite center.
        selector = new H5ESprite(engine.getGameLayer(), SELECTOR_KEY);
        selector.addTo(engine.getGameLayer(), GameLayer.Level.SELECTOR.ordinal());
        selector.setName("H5ESprite Selector");
        selector.setOrigin(265, 253);
        selector.setScale(0.6f);
        selector.setColor(1.0f, 1.0f, 1.0f, SELECTOR_UI_OPACITY);
        selector.setTouchable(Touchable.disabled);
        selector.setRevertViewportRotation(true);
        selector.setVisible(false);


        // World-map copy of the selector, placed on the map container at the waypoint-marker level
        // and moved together with the main selector.
        selector_Map = new H5ESprite(engine.getMapObjectContainer(), MAP_SELECTOR_KEY);
        selector_Map.addTo(engine.getMapObjectContainer(), MapObjectContainer.LEVEL_WAYPOINT_MARKERS);
        selector_Map.setName("H5ESprite Selector Map");
        selector_Map.setOrigin(Align.center);
        selector_Map.setScale(0.5f);
        selector_Map.setRevertViewportZoomScaling(true);
        selector_Map.setRevertViewportRotation(true);
        selector_Map.setTouchable(Touchable.disabled);
        selector_Map.setVisible(false);

        selectionInfo = new SelectionInfoWindow(engine.getMapUILayer());

        // The origin (width/2, height) is the point the arrow rotates around and the point
        // updateGraphics places at the computed pointer location.
        pointerArrow = new H5ESprite(engine.getGameLayer(), POINTER_ARROW_KEY);
        pointerArrow.addTo(engine.getGameLayer(), GameLayer.Level.SELECTOR.ordinal());
        pointerArrow.setName("H5ESprite pointerArrow");
        pointerArrow.setName("pointer-arrow");
        pointerArrow.setOriginX(pointerArrow.getWidth() / 2);
        pointerArrow.setOriginY(pointerArrow.getHeight());
        pointerArrow.setScale(0.8f);
        pointerArrow.setTouchable(Touchable.disabled);
        pointerArrow.setRevertViewportZoomScaling(true);
        pointerArrow.setRevertViewportRotation(false);
        pointerArrow.setVisible(false);

        // The label sits at (0,0) inside its own group, so updateGraphics can move, rotate and
        // scale the group without touching the label.
        pointerLabelWrapper = new Group();
        engine.getGameLayer().addActorToTop(pointerLabelWrapper);
        pointerLabel = new H5ELabel(engine.getGameLayer());
        pointerLabelWrapper.addActor(pointerLabel);
        pointerLabel.setName("PointerLabel");
        pointerLabel.setText(POINTER_LABEL_DEFAULT);
        pointerLabel.setX(0);
        pointerLabel.setY(0);
        pointerLabel.setAlignment(Align.center);
        pointerLabel.setVisible(false);

        preselector = new GCPreselector(engine.getGameLayer());

        initSelectionMenu();

        // While something is selected, Escape clears the selection when the menu is at its root
        // and otherwise goes up one level. Returning false lets other processors see the key too.
        if (firstInitialization)
        engine.addInputProcessor(new InputAdapter() {

            @Override
            public boolean keyUp(int keycode) {
                if (keycode == Keys.ESCAPE) {
                    if (selectedObject != null) {
                        if (selectionMenu.isAtRootLevel())
                            clearSelection();
                        else
                            selectionMenu.returnToParentMenu();
                    }
                }
                return false;
            }
        });
    }

    /**
     * A new menu is built on every initialization, and its close button clears the selection. The
     * resize handler is registered only once; because it reads the selectionMenu field, it always
     * resizes the newest menu.
     */
    private void initSelectionMenu() {
        logger().info("Initializing selection menu");

        boolean firstInitialization = selectionMenu == null;
        selectionMenu = new GCSelectionMenu(engine.getUILayer(), 100, 100, 0.0f) {
            @Override
            protected void onCloseBtnClicked() {
                SelectionService.this.clearSelection();
            }
        };
        engine.getUILayer().addActorToTop(selectionMenu);
        selectionMenu.setMovable(false);
        updateSelectionMenuPosition();
        if (firstInitialization) engine.onResize.registerHandler(this::updateSelectionMenuPosition);
    }

    /**
     * Fades the selection graphics and menu out through GCEffects and resets the label text; the
     * preselector and info window are not touched.
     */
    private void hideAll() {
        if (isClient) {
            GCEffects.hide(selector);
            GCEffects.hide(selector_Map);
            GCEffects.hide(pointerArrow);
            GCEffects.hide(pointerLabel);
            pointerLabel.setText(POINTER_LABEL_DEFAULT);
            selectionMenu.hide();
        }
    }

    /**
     * Same as hideAll, but without fading; clear() uses it.
     */
    private void hideAllInstantly() {
        if (isClient) {
            GCEffects.hideInstantly(selector);
            GCEffects.hideInstantly(selector_Map);
            GCEffects.hideInstantly(pointerArrow);
            GCEffects.hideInstantly(pointerLabel);
            pointerLabel.setText(POINTER_LABEL_DEFAULT);
            selectionMenu.hideInstantly();
        }
    }

    // ------------------------------------------------------------------------------------------------------------------
    // Tick Handling

    @Override
    public void doTick() {
        if (isServer) return;
        // Runs every tick, separately from the timed target refresh below, so the preselector
        // follows a moving target.
        movePreselector();

        long currentTime = System.currentTimeMillis();
        // Example: with gamepadTime 0, a refresh runs when 1000 ms have passed since lastTime;
        // after moveDpad sets gamepadTime to 10000, the next automatic refresh waits 11000 ms from
        // the last one.
        if (currentTime - lastTime >= gamepadTime + PRESELECTOR_UPDATETIME) {
            lastTime = currentTime;
            gamepadTime = 0;
            updatePreselector();
        }

        if (selectedObject == null) return;

        // If the selected object is destroyed (as in, pending destruction), clear the selection
        if (selectedObject.isDestroyed()) {
            // clearSelection also calls hideAll, and it sends the deselected signal before the
            // field is read again.
            hideAll();
            clearSelection();
            logger().debug("Selected object not found or destroyed - clearing selection");
            return;
        }

        // The selector and pointer are placed relative to the controlled object, so nothing is
        // updated until it exists.
        UPObjectReference controlObjectRef = simulator.getLocalControlledObject();
        if (controlObjectRef == null || isDestroyed(controlObjectRef))
            return;

        // Determine where the controlled object is and whether it is the selected object
        UPVector controlObjectLocation = inReturningReadOnlyContext(getAspect(controlObjectRef, UPPhysicalCoreAspect.class), aspect -> aspect.getLocation());
        // True when the player has selected their own object; updateGraphics then keeps the menu
        // open and hides the arrow.
        boolean controlObjectIsSelected = selectedObject.refersTo(controlObjectRef);

        // Before we can update the selection graphics, we need to make sure that we have recent data (up-to-date location data)
        // OTHERWISE, hide all selection-related elements until the update comes in from the server, which will trigger signalSelectionUpdate()
        if (!selectedObject.isSimulating()) {
            // Temporarily invalid, hide everything
            hideAll();
            logger().debug("Selected object is not simulating at the current tick - hiding selector");
        }

        // Update the location/position of the selector target object
        UPVector selectedObjectLocation = selectedObject.getLocation();

        // Update the graphics
        updateGraphics(controlObjectLocation, selectedObjectLocation, controlObjectIsSelected);
    }

    /**
     * Collects the selectable aspects of "SHIP" colliders within PRESELECTOR_DIST of the
     * controlled object, excluding that object, and sorts them nearest first. It picks the nearest
     * one inside the forward cone, or the nearest overall when none is. Changing the target calls
     * the hook, relabels the preselector, plays the sound and refreshes action icons. Any
     * throwable is logged, not rethrown.
     */
    private void updatePreselector() {
        List<UPAspectReference<SelectableAspect>> selectableTargets = new ArrayList<>();
        if (SERVICE_Collider.get() == null) return;

        try {

            UPObjectReference localObj = simulator.getLocalControlledObject();
            // The controlled object's location is needed for the search, so there is nothing to do
            // until it is simulating.
            if (!isSimulating(localObj)) {
                return;
            }
            UPAspectReference<UPPhysicalCoreAspect> localCore = getCoreAspect(localObj);
            final UPVector localLoc = inReturningReadOnlyContext(localCore, aspect -> aspect.getLocation());
            SERVICE_Collider.get().iterateObjectsInRadius(localLoc, PRESELECTOR_DIST, "SHIP", ref -> {
                if (ref.equals(localObj)) return;
                UPAspectReference<SelectableAspect> selectableAspect = getAspect(ref, SelectableAspect.class);
                if (selectableAspect != null) selectableTargets.add(selectableAspect);
            });

            if (selectableTargets.isEmpty()) {
                preselector.setVisible(false);
                return;
            }
            // Sorts by squared distance to localLoc, which gives the same order as true distance;
            // locations are read inside each comparison.
            Collections.sort(selectableTargets, new Comparator<UPAspectReference<SelectableAspect>>() {
                @Override
                public int compare(UPAspectReference<SelectableAspect> o1,
                                   UPAspectReference<SelectableAspect> o2) {
                    UPVector aPos = inReturningReadOnlyContext(o1, asp -> asp.getCoreAspect().getLocation());
                    UPVector bPos = inReturningReadOnlyContext(o2, asp -> asp.getCoreAspect().getLocation());
                    return Float.compare(aPos.distance2(localLoc), bPos.distance2(localLoc));
                }
            });
            UPAspectReference<SelectableAspect> target = null;
            for (UPAspectReference<SelectableAspect> objRef : selectableTargets) {
                UPVector dir = inReturningReadOnlyContext(objRef, obj -> obj.getCoreAspect().getLocation()).subtract(localLoc);
                // The facing vector is (0,1) turned by the object's rotation in degrees, so
                // rotation 0 faces +y.
                UPVector localRot = new UPVector(0, 1).rotateDeg(inReturningReadOnlyContext(localCore, aspect -> aspect.getRotation()));
                // atan2(cross, dot) is the signed angle from facing to target, converted to
                // degrees. Example: facing (0,1) and dir (1,1) give cross -1 and dot 1, so -45
                // degrees, accepted; dir (1,0) gives -90 degrees, rejected.
                if ((float) Math.abs(Math.atan2(localRot.x * dir.y - localRot.y * dir.x, localRot.x * dir.x + localRot.y * dir.y) * (180.0 / Math.PI)) <= PRESELECTOR_ANGLE) {
                    target = objRef;
                    break;
                }
            }
            // Falls back to the nearest selectable, since the list is known not to be empty here.
            if (target == null) {
                target = selectableTargets.get(0);
            }
            // Stops when the same object is already shown, so the hook and sound do not fire again
            // every second.
            if ((target != null) && (preselectorTarget != null) && (preselectorTarget.refersTo(target.getObjectReference())) && (preselector.isVisible())) {
                return;

            }
            preselectorTarget = new SelectableObject(simulator, target);
            Hooks.call(HOOK_PreSelectionChanged, preselectorTarget);
            preselector.setVisible(false);
            preselector.setLabel(preselectorTarget.getName());
            preselector.setVisible(true);
            SERVICE_Sound.get().playSoundEffect(localObj, preselectorSound, localLoc);

            simulator.getGameClient().getActionController().refreshIcons();

        } catch (Throwable ex) {
            logger().error("PRESELECTOR ERROR", ex);
        }
    }

    /**
     * Each tick, places the preselector on its target and turns it by the negative engine
     * rotation. The target is dropped once it stops simulating, and the timed refresh in doTick
     * picks a new one.
     */
    private void movePreselector() {
        if (preselectorTarget == null)
            return;
        if (!preselectorTarget.isSimulating()) {
            preselectorTarget = null;
            return;
        }
        preselector.setPosition(preselectorTarget.getLocation());
        preselector.setRotation(-engine.getRotation());
    }

    /**
     * Selects only a target the player can see marked; setSelection turns the selection off again
     * when that target is already selected.
     */
    private void selectPreselector() {
        if ((preselectorTarget != null) && (preselector.isVisible())) {
            setSelection(preselectorTarget);

        }
    }

    /**
     * Places the selector and map marker on the target, then picks one of three menu and arrow
     * states from ownership and squared distance. When the target is not the controlled object, it
     * also places the arrow and its label along the direction to the target.
     */
    private void updateGraphics(final UPVector controlObjLoc, final UPVector targetLoc, final boolean controlObjSelected) {
        if (controlObjLoc == null || targetLoc == null) return;

        // Update selector sprite
        selector.setOrigin(selector.getWidth() / 2, selector.getHeight() / 2);
        selector.setX(targetLoc.x - selector.getOriginX());
        selector.setY(targetLoc.y - selector.getOriginY());
        selector.setZ(4);

        // Update selector sprite, map version
        selector_Map.setX(targetLoc.x - selector_Map.getOriginX());
        selector_Map.setY(targetLoc.y - selector_Map.getOriginY());

        // Show/hide selector sprites as necessary
        if (!selector.isVisible()) {
            GCEffects.show(selector, SELECTOR_UI_OPACITY);
            GCEffects.show(selector_Map);
        }

        // Get the distance and direction of target

        float dist2 = controlObjLoc.distance2(targetLoc);

        // Show and update the selection menu as necessary
        if (controlObjSelected) {
            // The controlled object is the target
            // Menu always visible
            selectionMenu.show(true);

            if (simulator.getGameClient().getGameUI().isMobileMode()) {
                if (!simulator.getGameClient().getGameUI().gameConsole.isHidden()) {
                    simulator.getGameClient().getGameUI().gameConsole.hide();
                    hidChat = true;
                }
            }

            // The arrow should be off (regardless of range!)
            GCEffects.hideInstantly(pointerArrow);
            GCEffects.hideInstantly(pointerLabel);
            // With the arrow hidden, placing it would have no effect, so the method ends here.
            return;

        } else if (dist2 <= MENU_RANGE2) {
            // The target is within range
            // Menu is visible
            selectionMenu.show(true);

            if (simulator.getGameClient().getGameUI().isMobileMode()) {
                if (!simulator.getGameClient().getGameUI().gameConsole.isHidden()) {
                    simulator.getGameClient().getGameUI().gameConsole.hide();
                    hidChat = true;
                }
            }
            // The arrow should be off
            GCEffects.hide(pointerArrow);
            GCEffects.hide(pointerLabel);
        } else {
            // The target is outside the range
            // The menu should be hidden, and the pointer arrow should be visible
            selectionMenu.show(false);
            GCEffects.show(pointerArrow);
            GCEffects.show(pointerLabel);
        }

        // Update the pointer arrow
        // Determine the max range based on the screen space and adjust for map zooming
        float screenWidth = engine.getUiViewport().getScreenWidth();
        float screenHeight = engine.getUiViewport().getScreenHeight();
        float halfScreenWidth = screenWidth / 2.0f;
        float halfScreenHeight = screenHeight / 2.0f;
        float zoom = engine.getGameZoom();
        float distanceToScreenEdge = Math.min(halfScreenWidth, halfScreenHeight) * zoom;
        float pointerRangeMax = POINTER_RANGE_FACTOR_MAX * distanceToScreenEdge;
        float pointerRangeMin = POINTER_RANGE_FACTOR_MIN * distanceToScreenEdge;
        float distanceToTarget = UPMath.sqrt(dist2) * zoom;
        float distanceToPointer = UPMath.cap(POINTER_RANGE_FACTOR_MID * distanceToTarget, pointerRangeMin, pointerRangeMax);
        // Standard math angle from +x in degrees; subtracting 90 gives rotation 0 for a target
        // straight up (+y), and the unit vector from cos and sin moves the pointer out from the
        // controlled object.
        float directionAngle = (float) Math.toDegrees(Math.atan2(targetLoc.y - controlObjLoc.y, targetLoc.x - controlObjLoc.x));
        float projectionX = UPMath.cosDeg(directionAngle);
        float projectionY = UPMath.sinDeg(directionAngle);
        UPVector projection = new UPVector(projectionX, projectionY);
        float pointerRotation = directionAngle - 90;
        float pointerX = controlObjLoc.x + (projection.x * distanceToPointer);
        float pointerY = controlObjLoc.y + (projection.y * distanceToPointer);
        pointerArrow.setX(pointerX - pointerArrow.getOriginX());
        pointerArrow.setY(pointerY - pointerArrow.getOriginY());
        pointerArrow.setRotation(pointerRotation);

        pointerLabelWrapper.setOrigin(Align.center);
        // The label goes back toward the controlled object along the same direction. Example: at
        // zoom 1 with direction 0, it sits 50 units left of the arrow point.
        pointerLabelWrapper.setX(pointerX - pointerLabel.getOriginX() - (engine.getGameZoom() * POINTER_SHIFT_AMOUNT * projectionX));
        pointerLabelWrapper.setY(pointerY - pointerLabel.getOriginY() - (engine.getGameZoom() * POINTER_SHIFT_AMOUNT * projectionY));
        // Counter-rotating by the engine rotation and scaling by the game zoom keeps the label's
        // size and angle on screen steady while the view turns and zooms.
        pointerLabelWrapper.setRotation(-engine.getRotation());
        pointerLabelWrapper.setScale(engine.getGameZoom(), engine.getGameZoom());
    }

    /**
     * Chooses the menu layout from the engine size: mobile when taller than wide, PC otherwise. PC
     * sizes and margins are bounded through UPMath.capMax and capMin, and only the scroll pane's
     * children take touches. Example for mobile: a 720x1280 engine gives a 576x320 menu at
     * (72,110) with the whole scroll pane touchable. Runs at initialization and on every engine
     * resize.
     */
    public void updateSelectionMenuPosition() {
    	int newEngineW = engine.getWidth();
    	int newEngineH = engine.getHeight();
        boolean mobileMode;
        
        if(newEngineH > newEngineW){
       		mobileMode = true;
        }else {
        	mobileMode = false;
        }
        
        // these variables will be used to set the positions of menu
        // each branch of the if statement *sets* these
        int newMenuW;
        int newMenuH;
        float newDesiredX;
        float newDesiredY;

        ////////////////////////////////////Choose menu coordinates////////////////////////////////
        
        if (!mobileMode) { // PC
            newMenuW = UPMath.capMax(250, (int)(newEngineW * 0.5f) );
            newMenuH = UPMath.capMax(400, (int)(newEngineH * 0.8f) );
            float newMarginX = UPMath.capMax(newEngineW / 5f, 125);
            newDesiredX = UPMath.capMin(newEngineW / 2f - newMenuW - newMarginX, 0);
            newDesiredY = UPMath.capMin((newEngineH - newMenuH) / 2f - 25, 0);
            selectionMenu.getScrollPane().setTouchable(Touchable.childrenOnly);

        } else { // Mobile
            newMenuW = (int)(newEngineW * 0.8);
            newMenuH = (int)(newEngineH * 0.25);
            newDesiredX = (int)(newEngineW * 0.1);
            newDesiredY = 110;
            selectionMenu.getScrollPane().setTouchable(Touchable.enabled);
        }

        /////////////////////////////////////Set options////////////////////////
        
        selectionMenu.setWidth(newMenuW);
        selectionMenu.setHeight(newMenuH);
        selectionMenu.setPosition(newDesiredX, newDesiredY);       
    }
    
    // ------------------------------------------------------------------------------------------------------------------
    // Public Methods

    public String getDisplayName(UPObjectReference object) {
        Dev.checkNotNull(object);
        UPAspectReference<ControllableAspect> controllable = getAspect(object, ControllableAspect.class);
        if (controllable != null) {
            // If we are dealing with a controllable object, we want to retrieve the name of the controlling character for display
            try (ControllableAspect controllableAspect = enterReadOnlyContext(controllable)) {
                LinkReference<ControllerAspect> controller = controllableAspect.getController();
                if (controller != null && controller.getAspectReference() != null) {
                    if (isSimulating(controller.aspectReference)) {
                        UPAspectReference<CharacterAspect> character = getAspect(controller.getAspectReference(), CharacterAspect.class);
                        if (character == null) {
                            // A controller without a character only logs a warning; the core info
                            // name is used instead.
                            logger().warn("Controller " + controller.getAspectReference() + " does not have a character-aspect");
                        } else {
                            try (CharacterAspect characterAspect = enterReadOnlyContext(character)) {
                                return characterAspect.getName();
                            }
                        }
                    }
                }
            }
        }

        UPAspectReference<UPPhysicalCoreAspect> coreRef = getCoreAspect(object);
        try (UPPhysicalCoreAspect core = enterReadOnlyContext(coreRef)) {
            return Dev.withDefault(core.getInfoName(), POINTER_LABEL_DEFAULT);
        }
    }

    /**
     * Null when nothing is selected.
     */
    public Selectable getSelection() {
        return this.selectedObject;
    }

    /**
     * Only a SelectableObject carries an object reference; any other Selectable, or no selection,
     * gives null.
     */
    public UPObjectReference getSelectionObject() {
        if (selectedObject instanceof SelectableObject) {
            return ((SelectableObject) selectedObject).getObjectReference();
        }
        return null;
    }

    /**
     * Passing the current selection clears it instead, which makes this a toggle. Otherwise the
     * field is set first, then all graphics are hidden instantly and the menu emptied. The old
     * selection is told it is deselected, and the new one is signalled and its menu built only if
     * it still exists and is simulating; doTick shows the graphics again.
     */
    public void setSelection(Selectable newSelection) {
        Dev.check(UPUtils.isClient()); // This method is not available on the server
        Dev.check(newSelection != null, "Selectable reference can't be null; Call clear() to clear the selection");
        Selectable previousSelection = selectedObject;

        // Is the specified objectRef the already selected object?
        if (newSelection.equals(previousSelection)) {
            // Toggle the current selected object (clear the existing selection)
            clearSelection();
            return;
        }

        // Update the selected object
        setSelectedObject(newSelection);

        // Hide all the graphics, show them again once the menu populates or timeout
        if (isClient) {
            GCEffects.hideInstantly(selector);
            GCEffects.hideInstantly(selector_Map);
            GCEffects.hideInstantly(pointerArrow);
            GCEffects.hideInstantly(pointerLabel);
            selectionMenu.hideInstantly();
            selectionMenu.clear();
        }
        // Runs after setSelectedObject, so selectedObject no longer matches and the old selection
        // receives false.
        if (previousSelection != null) {
            signalSelectionUpdate(previousSelection);
        }
        if (newSelection.isDestroyed()) {
            logger().debug("Selected object not found or destroyed");
            return;
        }
        if (!newSelection.isSimulating()) {
            logger().debug("Selected object is not simulating at the current tick");
            return;
        }

        // The field now holds newSelection, so this sends true.
        signalSelectionUpdate(newSelection);

        buildMenu();

    }

    /**
     * The field is cleared before signalling so the old selection receives false, then the
     * graphics fade out. The mobile game console comes back only if updateGraphics hid it, and
     * hidChat is reset either way.
     */
    public void clearSelection() {
        if (selectedObject != null) {
            Selectable selectionToClear = selectedObject;
            setSelectedObject(null);
            // Signal the deselected state before hiding the selection graphics
            signalSelectionUpdate(selectionToClear);
            hideAll();
            if (hidChat)
            if (simulator.getGameClient().getGameUI().isMobileMode()) {
                if (simulator.getGameClient().getGameUI().gameConsole.isHidden()) {
                    simulator.getGameClient().getGameUI().gameConsole.show();
                }
            }
            hidChat = false;
        }
    }

    /**
     * Throws IllegalArgumentException for a null reference; otherwise matches by object reference,
     * not by aspect.
     */
    public boolean isSelected(UPAspectReference<? extends SelectableAspect> selectableRef) {
        if (selectableRef == null) {
            throw new IllegalArgumentException("Reference can not be null");
        }
        if (selectedObject == null) {
            return false;
        } else {
            return selectedObject.refersTo(selectableRef.getObjectReference());
        }
    }

    /**
     * Moves the preselector from its current target in a gamepad direction. It searches "SHIP"
     * colliders around that target, sorts them nearest first and, in rotation mode, turns
     * positions by the view angle so that up means up on screen. The first candidate more than 10
     * units beyond the target in that direction wins.
     */
    public void moveDpad(final UINavigation.Direction direction) {
        List<UPAspectReference<SelectableAspect>> selectableTargets = new ArrayList<>();
        if (SERVICE_Collider.get() == null) return;

        try {
            if (preselectorTarget == null) return;
            // Setting this delays the automatic preselector update in doTick. It is set before the
            // later early returns, so even a move that fails still delays it.
            gamepadTime = PRESELECTOR_GAMEPAD_UPDATETIME;
            UPObjectReference localObj = simulator.getLocalControlledObject();
            if (!isSimulating(localObj)) {
                return;
            }
            final UPVector lastLoc = preselectorTarget.getLocation();
            SERVICE_Collider.get().iterateObjectsInRadius(lastLoc, PRESELECTOR_DIST, "SHIP", ref -> {
                if ((preselectorTarget.refersTo(ref))) return;
                UPAspectReference<SelectableAspect> selectableAspect = getAspect(ref, SelectableAspect.class);
                if (selectableAspect != null)
                    selectableTargets.add(selectableAspect);
            });
            if (selectableTargets.isEmpty()) {
                preselector.setVisible(false);
                return;
            }
            Collections.sort(selectableTargets, new Comparator<UPAspectReference<SelectableAspect>>() {
                @Override
                public int compare(UPAspectReference<SelectableAspect> o1,
                                   UPAspectReference<SelectableAspect> o2) {
                    UPVector aPos = inReturningReadOnlyContext(o1, asp -> asp.getCoreAspect().getLocation());
                    UPVector bPos = inReturningReadOnlyContext(o2, asp -> asp.getCoreAspect().getLocation());
                    return Float.compare(aPos.distance2(lastLoc), bPos.distance2(lastLoc));
                }
            });
            UPAspectReference<SelectableAspect> target = null;
            // Convert the vector position to the current map rotation
            float angle;
            if (getSimulator().getGraphicsEngine().isRotationMode()) {
                angle = getSimulator().getGraphicsEngine().getRotation();
            } else {
                angle = 0;
            }
            UPVector rotatedLastLoc = lastLoc.rotateDeg(angle);
            for (UPAspectReference<SelectableAspect> possibleTarget : selectableTargets) {
                UPVector pos = inReturningReadOnlyContext(possibleTarget, asp -> asp.getCoreAspect().getLocation()).rotateDeg(angle);

                // Is the target in the right direction?
                switch (direction) {
                    case UP: {
                        // Example for UP with a rotated reference y of 100: a candidate at y 105
                        // is skipped and one at y 111 is taken; because the list is nearest first,
                        // the first match is the nearest one.
                        if (pos.y > rotatedLastLoc.y + 10) {
                            target = possibleTarget;
                        }
                        break;
                    }
                    case DOWN: {
                        if (pos.y < rotatedLastLoc.y - 10) {
                            target = possibleTarget;
                        }
                        break;
                    }
                    case RIGHT: {
                        if (pos.x > rotatedLastLoc.x + 10) {
                            target = possibleTarget;
                        }
                        break;
                    }
                    case LEFT: {
                        if (pos.x < rotatedLastLoc.x - 10) {
                            target = possibleTarget;
                        }
                        break;
                    }
                }
                if (target != null) {
                    break;
                }
            }
            if (target == null) { // Found no entities in the correct direction. Thus, prioritize the player before everything else
                UPAspectReference<SelectableAspect> localSelectableAspect = getAspect(localObj, SelectableAspect.class);
                if (localSelectableAspect == null) target = selectableTargets.get(0);
                else target = localSelectableAspect;
            }
            // As in updatePreselector, an unchanged and visible target leaves the hook, sound and
            // icons alone.
            if ((target != null) && (preselectorTarget != null) && (preselectorTarget.refersTo(target.getObjectReference())) && (preselector.isVisible())) {
                return;

            }
            preselectorTarget = new SelectableObject(simulator, target);
            Hooks.call(HOOK_PreSelectionChanged, preselectorTarget);
            preselector.setVisible(false);
            preselector.setLabel(preselectorTarget.getName());
            preselector.setVisible(true);
            simulator.getGameClient().getActionController().refreshIcons();
            SERVICE_Sound.get().playSoundEffect(localObj, preselectorSound, lastLoc);

        } catch (Throwable ex) {
            logger().error("PRESELECTOR ERROR", ex);
        }
    }

    /**
     * Rebuilds only when the given object is the one currently selected, so updates about other
     * objects are ignored.
     */
    public void rebuildMenu(UPObjectReference objectRef) {
        if (selectedObject != null && selectedObject.refersTo(objectRef)) rebuildMenu();
    }

    /**
     * The menu is emptied first because buildMenu only adds items.
     */
    public void rebuildMenu() {
        selectionMenu.clear();
        buildMenu();
    }

    // ------------------------------------------------------------------------------------------------------------------
    // Private Methods

    private void signalSelectionUpdate(Selectable selectable) {
        if (selectable == null || selectable.isDestroyed()) {
            return;
        }
        // Does the previous selection match this one we're signaling?
        selectable.updateSelectedState(selectedObject == selectable);
    }

    /**
     * Requires a simulating selection and a simulating local character. A Selectable that is not a
     * SelectableObject only gets its name on the pointer label. Otherwise a new
     * VoidspaceMenuBuilder becomes the menu's action handler and collects items from events fired
     * on the selected and controlled objects. Those paths, with their priorities, become menu
     * items, and the display name becomes the title and pointer label.
     */
    private void buildMenu() {
        if ((selectedObject == null) || (!selectedObject.isSimulating())) {
            return;
        }
        if (!isSimulating(simulator.getLocalCharacter())) {
            return;
        }
        if (!(selectedObject instanceof SelectableObject)) {
            pointerLabel.setText(selectedObject.getName());
            return;
        }
        // This local variable hides the field of the same name for the rest of the method.
        UPObjectReference selectedObject = ((SelectableObject) this.selectedObject).getObjectReference();

        logger().debug("Loading menu items for selected object: " + selectedObject.getUid());
        VoidspaceMenuBuilder menuBuilder = new VoidspaceMenuBuilder(simulator, selectedObject);

        selectionMenu.setActionHandler(menuBuilder);

        // Fire even for the selected object
        fireEvent(selectedObject, SelectableBaseAspect.EVENTTYPE_BuildMenuSelected, menuBuilder);
        // Fire an event for the controlled object as well
        fireEvent(simulator.getLocalControlledObject(), SelectableBaseAspect.EVENTTYPE_BuildMenuControlled, menuBuilder);

        // Get all the items
        Map<String, Float> pathMap = menuBuilder.getAllPaths();

        // If the target of the selection is some kind of thing that allows access by characters (e.g. a cannon mount or
        // command console), make sure we have a "leave seat" option in the menu
        if (simulator.getLocalCharacterObject().getTopParentReference().equals(selectedObject)) {
            forceAddLeaveMenuOptionIfNecessary(menuBuilder, pathMap);
        }

        // Insert the items into the list
        for (Map.Entry<String, Float> pathEntry : pathMap.entrySet()) {
            selectionMenu.addItem(pathEntry.getKey(), pathEntry.getValue());
        }

        // Update the selection menu title
        String selectionName = getDisplayName(selectedObject);
        selectionMenu.setTitle(selectionName);
        // Update the on-screen selection label
        pointerLabel.setText(selectionName);
    }

    /**
     * Skipped when a "/Leave" path already exists. Otherwise it reads the local character's parent
     * and, if that parent is simulating, itself has a parent and carries a SpaceSuitAspect, lets
     * the suit add its leave option to the builder.
     */
    private void forceAddLeaveMenuOptionIfNecessary(VoidspaceMenuBuilder menuBuilder, Map<String, Float> pathMap) {
        if (pathMap.containsKey("/Leave")) {
            return;
        }
        inReadOnlyContext(simulator.getLocalCharacter(), charObj -> {
            UPObjectReference charParentRef = charObj.getCoreAspect().getParentObject();
            if (isSimulating(charParentRef)) {
                inReadOnlyContext(charParentRef, charParent -> {
                    if (charParent.hasParent()) {
                        SpaceSuitAspect suitAspect = charParent.getAspect(SpaceSuitAspect.class);
                        if (suitAspect != null) {
                            suitAspect.addLeaveMenuOption(menuBuilder);
                        }
                    }
                });
            }
        });


    }

    public boolean isSelectorMenuVisible() {
        return selectionMenu.isVisible();
    }

    /**
     * Hook of the current menu instance; a re-initialization creates a new menu with its own hook.
     */
    public Hook<Callable0Args> getSelectorMenuVisibleHook() {
        return selectionMenu.HOOK_VisibilityChange;
    }

    /**
     * Does nothing before graphics exist. Unlike clearSelection, it does not signal the old
     * selection or bring back a hidden console, and it hides the graphics without fading.
     */
    @Override
    public void clear() {
        if (engine == null) {
            // Not initialized with a graphics engine
            return;
        }
        setSelectedObject(null);
        // Hide all the selection graphics
        hideAllInstantly();
    }

    // ------------------------------------------------------------------------------------------------------------------
    // Getters and Setters

    public void setSelectedObject(Selectable selectedObject) {
        this.selectedObject = selectedObject;
        Hooks.call(HOOK_SelectionChanged, selectedObject);
        selectionInfo.setSelection(selectedObject);
        simulator.getGameClient().getGameUI().onSelectionUpdated();
    }

    /**
     * Same rule as getSelectionObject, applied to the preselector target.
     */
    public UPObjectReference getPreSelectedObject() {
        if (preselectorTarget instanceof SelectableObject) {
            return ((SelectableObject) preselectorTarget).getObjectReference();
        }
        return null;

    }
}
