/*
 * Turns player input into game commands. It defines the static command objects and fills four
 * control setups kept by one InputManager: normal ship, combat ship, ghost camera and UI. It binds
 * keys, gamepad buttons, sticks, the mouse wheel and UI buttons to those commands. Ship movement
 * and weapon commands are routed to aspect event types, while UI, zoom and camera commands are
 * handled right here. The constructor wires the helpers, initialize() fetches and activates the
 * setups, and loadKeyboardScheme() then fills them, so it must come after initialize. Camera mode,
 * directCameraLocation and ghostVelocity are shared by the ghost handlers, the camera-mode methods
 * and onBeforeDraw.
 */
package com.elvovel.voidspace.client.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.profiler.ProfilerClient;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.gamecomponents.client.common.UINavigation;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionBarType;
import com.elvovel.gamecomponents.client.windows.WindowManager;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand2Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand3Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandHandler;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams1Args;
import com.elvovel.html5engine.client.framework.inputs.H5EControlSetup;
import com.elvovel.html5engine.client.framework.inputs.H5EGamePad;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;
import com.elvovel.networking.framework.inputs.InputManager;
import com.elvovel.networking.framework.inputs.SimpleCommandHandler;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.BindingData;
import com.elvovel.voidspace.client.gui.GameUI;
import com.elvovel.voidspace.client.gui.ZoomControls;
import com.elvovel.voidspace.shared.aspects.AIControllerAspect;
import com.elvovel.voidspace.shared.aspects.AnchoringAspect;
import com.elvovel.voidspace.shared.aspects.EngineAspect;
import com.elvovel.voidspace.shared.aspects.WeaponSlotAspect;
import com.elvovel.voidspace.shared.services.EquipmentService;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.SelectionService;

import java.util.ArrayList;
import java.util.List;

/**
 * Instance state belongs to one GameClient through final fields. The command objects and
 * bindingData are static, so every instance shares them.
 */
public class GameControls {
    /**
     * Base ghost-camera step added on each onBeforeDraw call while a ghost key is held. ghostSpeed
     * divides it by the current game zoom, so at zoom 2 each frame moves the camera 8 / 2 = 4
     * units.
     */
    public static final int GHOST_SPEED = 8;
    /**
     * Used for the debug trace of the input-box toggle and for the error line when custom bindings
     * fail to parse.
     */
    private static final Logger log = Logger.getLogger(GameControls.class);

    //region ========== Commands ==========
    //@formatter:off
    // Movement and Actions
    public static final H5ECommand2Args<Boolean, Float> CMD_GHOST_UP                                 = new H5ECommand2Args<Boolean, Float>();
    /**
     * The ghost commands carry a pressed flag and a Float. Only the ghost setup binds them, and
     * their handlers read just the flag to set one axis of ghostVelocity.
     */
    public static final H5ECommand2Args<Boolean, Float> CMD_GHOST_DOWN                               = new H5ECommand2Args<Boolean, Float>();
    public static final H5ECommand2Args<Boolean, Float> CMD_GHOST_LEFT                               = new H5ECommand2Args<Boolean, Float>();
    public static final H5ECommand2Args<Boolean, Float> CMD_GHOST_RIGHT                              = new H5ECommand2Args<Boolean, Float>();

    // Ship-related commands
    public static final H5ECommand2Args<Boolean, Float> CMD_SHIP_ACCELERATE                         = new H5ECommand2Args<Boolean, Float>();
    /**
     * Like CMD_SHIP_ACCELERATE, these movement commands are registered with addRunningEventCommand
     * in setupShipControls. That routes them to EngineAspect input event types, so they have no
     * local handler.
     */
    public static final H5ECommand2Args<Boolean, Float> CMD_SHIP_DECELERATE                         = new H5ECommand2Args<Boolean, Float>();
    public static final H5ECommand2Args<Boolean, Float> CMD_SHIP_STRAFE_LEFT                        = new H5ECommand2Args<Boolean, Float>();
    public static final H5ECommand2Args<Boolean, Float> CMD_SHIP_STRAFE_RIGHT                       = new H5ECommand2Args<Boolean, Float>();
    public static final H5ECommand2Args<Boolean, Float> CMD_SHIP_ROTATE_CW                          = new H5ECommand2Args<Boolean, Float>();
    public static final H5ECommand2Args<Boolean, Float> CMD_SHIP_ROTATE_CCW                         = new H5ECommand2Args<Boolean, Float>();
    /**
     * Routed to EngineAspect.EVENTTYPE_InputTargetRotation in both ship setups through
     * addRunningEventCommand, the same way as the held movement inputs.
     */
    public static final H5ECommand2Args<Boolean, Float> CMD_SET_TARGET_ROTATION                     = new H5ECommand2Args<Boolean, Float>();

    // Select mode
    public static final H5ECommand1Args<Integer> CMD_ENTER_MOUSE_ROTATION_MODE                    = new H5ECommand1Args<Integer>();

    // Weapon firing
    public static final H5ECommand3Args<Boolean, Integer, UPObjectReference> CMD_FIRE_WEAPON              = new H5ECommand3Args<Boolean, Integer, UPObjectReference>();

    // Zoom level of the current main view
    public static final H5ECommand0Args CMD_ZOOM_IN                                             = new H5ECommand0Args();
    public static final H5ECommand0Args CMD_ZOOM_OUT                                            = new H5ECommand0Args();
    /**
     * The wheel handler reads the Float at parameter index 1 and zooms by its negation. A wheel
     * value of 1 therefore calls zoom(-1), the same direction each CMD_ZOOM_OUT step uses.
     */
    public static final H5ECommand2Args<Float, Float> CMD_ZOOM_IN_WHEELMOUSE                      = new H5ECommand2Args<Float, Float>();
    public static final H5ECommand1Args<Integer> CMD_ZOOM_OUT_WHEELMOUSE                           = new H5ECommand1Args<Integer>();

    /**
     * Forwarded as AnchoringAspect.EVENTTYPE_InputToggleAnchorMode from both ship setups, and
     * bound to V in each.
     */
    public static final H5ECommand0Args CMD_TOGGLE_ANCHOR                                        = new H5ECommand0Args();
    public static final H5ECommand0Args CMD_PRIMARY_ACTION                                      = new H5ECommand0Args();

    public static final H5ECommand0Args CMD_TOGGLE_PROFILER                                     = new H5ECommand0Args();
    /**
     * ENTER is bound through generateSimpleCommandTranslator, so the Boolean handed to the handler
     * is the key state. The handler only acts on the release event.
     */
    public static final H5ECommand1Args<Boolean> CMD_TOGGLE_INPUT_BOX                             = new H5ECommand1Args<Boolean>();
    public static final H5ECommand1Args<Boolean> CMD_TOGGLE_INPUT_BOX_SLASH                       = new H5ECommand1Args<Boolean>();

    /**
     * The UPVector argument travels with the AIControllerAspect.EVENTTYPE_AddWaypoint event, which
     * is registered for both the normal and the combat ship setup.
     */
    public static final H5ECommand1Args<UPVector> CMD_CREATE_WAYPOINT                              = new H5ECommand1Args<UPVector>();
    public static final H5ECommand0Args CMD_CLEAR_WAYPOINTS                                      = new H5ECommand0Args();


    public static final H5ECommand0Args CMD_TOGGLE_EQUIPMENT_VIEW                                = new H5ECommand0Args();
    public static final H5ECommand0Args CMD_TOGGLE_INVENTION_VIEW                                = new H5ECommand0Args();
    public static final H5ECommand0Args CMD_TOGGLE_MAP                                           = new H5ECommand0Args();
    /**
     * Routed to AIControllerAspect.EVENTTYPE_UndoLastWaypoint, but only in the normal ship setup.
     * The combat setup has no route for this command or for CMD_SET_NAVIGATING.
     */
    public static final H5ECommand0Args CMD_UNDO_LAST_WAYPOINT                                   = new H5ECommand0Args();
    public static final H5ECommand1Args<Boolean> CMD_SET_NAVIGATING                               = new H5ECommand1Args<Boolean>();
    /**
     * The Integer comes from an IndexCommandTranslator. Values 0 to 9 address main action-bar
     * slots, and -2 and -1 address side-bar slots 0 and 1 after the handler adds 2.
     */
    public static final H5ECommand1Args<Integer> CMD_ACTIONBAR                                    = new H5ECommand1Args<Integer>();
    /**
     * Gamepad-only counterpart of CMD_ACTIONBAR. Its handlers act on negative indices only, and
     * the pad sends only -2 (X) and -1 (A).
     */
    public static final H5ECommand1Args<Integer> CMD_ACTIONBAR_GAMEPAD                             = new H5ECommand1Args<Integer>();

    // Controller D-pad navigation commands
    public static final H5ECommand2Args<Boolean, Float> CMD_NAVIGATION_LEFT                          = new H5ECommand2Args<Boolean, Float>();
    /**
     * The four navigation directions are bound to raw D-pad indices 12 to 15 on pad 0. Each
     * handler reads parameter 0 as the press or release flag and ignores the Float.
     */
    public static final H5ECommand2Args<Boolean, Float> CMD_NAVIGATION_RIGHT                         = new H5ECommand2Args<Boolean, Float>();
    public static final H5ECommand2Args<Boolean, Float> CMD_NAVIGATION_DOWN                          = new H5ECommand2Args<Boolean, Float>();
    public static final H5ECommand2Args<Boolean, Float> CMD_NAVIGATION_UP                            = new H5ECommand2Args<Boolean, Float>();
    public static final H5ECommand0Args CMD_NAVIGATION_ENTER                                     = new H5ECommand0Args();
    public static final H5ECommand0Args CMD_NAVIGATION_EXIT                                      = new H5ECommand0Args();
    public static final H5ECommand0Args CMD_OPEN_OPTIONS                                         = new H5ECommand0Args();
    public static final H5ECommand0Args CMD_TOGGLE_UI                                            = new H5ECommand0Args();
    public static final H5ECommand0Args CMD_REFRESH                                              = new H5ECommand0Args();
    /**
     * Bound to analog trigger 0. Its handler reads the Float at index 1 and reacts only beyond
     * plus or minus 0.6.
     */
    public static final H5ECommand2Args<Boolean, Float> CMD_NAVIGATION_TRIGGER                       = new H5ECommand2Args<Boolean, Float>();
    public static final H5ECommand0Args CMD_NAVIGATION_DELETE                                   = new H5ECommand0Args();

    // Controller pie menu
    public static final H5ECommand2Args<Boolean, Float> CMD_PIE_X                                    = new H5ECommand2Args<Boolean, Float>();
    public static final H5ECommand2Args<Boolean, Float> CMD_PIE_Y                                    = new H5ECommand2Args<Boolean, Float>();
    /**
     * Bound to gamepad Y with SimpleTriggerTranslator.UP_AND_DOWN. The handler shows the pie menu
     * when its Boolean is true and hides it when false.
     */
    public static final H5ECommand1Args<Boolean> CMD_TOGGLE_PIE                                  = new H5ECommand1Args<Boolean>();



    //@formatter:on
    //endregion

    //==========================================================================
    //******************* EVERYTHING BELOW HERE IS NOT COMMANDS ***************
    //==========================================================================
    private static final BindingData bindingData = BindingData.createNew();

    //region ========== Other Public Members ==========

    protected CameraMode cameraMode = CameraMode.CHARACTER;
    /**
     * Object the FOLLOW_SELECTED camera tracks. It is set only by setCameraFollowSelected and read
     * each time getDirectCameraLocation runs in that mode.
     */
    protected UPObjectReference ghostObjectRef;
    /**
     * Camera position for GHOST and FOLLOW_SELECTED modes. It is seeded from the live game camera
     * when either mode is entered, so the view does not jump. After that it is moved by
     * ghostVelocity or overwritten from the followed object. getDirectCameraLocation returns this
     * same instance, so callers see later changes.
     */
    protected Vector2 directCameraLocation = new Vector2(0, 0);
    /**
     * Per-frame offset written by the ghost handlers: x by left/right and y by up/down. Each press
     * or release overwrites its axis instead of adding to it. Releasing A while D is still held
     * sets x to 0, even though D stays down.
     */
    protected Vector2 ghostVelocity = new Vector2(0, 0);

    //endregion

    //==========================================================================

    //region ========== Static initialization ==========

    //@formatter:off

    /**
     * Quick static initialization block to make sure the "register standalone actions" function is called.
     */
    static {
        // Static initializers run in source order. All CMD_ fields and bindingData therefore
        // already exist when doRegister runs, once per class load and before any constructor.
        StandaloneActionRegistration.doRegister();
    }

    /**
     * Creates the input manager and the helpers that depend on the graphics engine.
     * @param gameClient
     */
    public GameControls(GameClient gameClient) {
    	this.gameClient = gameClient;
    	// The engine and game UI are read from the client here, so the client must create both
    	// before this controls object. Every helper below is built from the engine.
    	this.engine = Dev.checkNotNull(gameClient.getGraphicsEngine());
    	this.gameUI = Dev.checkNotNull(gameClient.getGameUI());
    	// The manager exists from here on, but its four control setups are fetched only in
    	// initialize(), so the setup fields stay null until then.
    	this.inputManager = new InputManager(engine, gameClient);
    	this.zoomHandler = new ZoomHandler(engine);
    	this.worldCoordinatesTranslator = new WorldCoordinatesTranslator(engine);
    	// CombatModeManager receives this object before the SLOT_ translators below are assigned.
    	this.combatModeManager = new CombatModeManager(this);

    	// Pre-instantiate the slot-trigger translators
		SLOT_0 = new SlotTriggerTranslator(0, gameClient);
		// One translator per weapon-slot index, created once. The same instance per slot is reused
		// by the normal and combat fire bindings and by their bindingData entries.
		SLOT_1 = new SlotTriggerTranslator(1, gameClient);
		SLOT_2 = new SlotTriggerTranslator(2, gameClient);
		SLOT_3 = new SlotTriggerTranslator(3, gameClient);
		SLOT_4 = new SlotTriggerTranslator(4, gameClient);
		SLOT_5 = new SlotTriggerTranslator(5, gameClient);
    }

	/**
	 * Builds a one-argument parameter set holding the object SelectionService reports as selected.
	 * It returns null for a release (on false) and for a press when nothing is selected, so only a
	 * press with a selection produces parameters.
	 */
	private H5ECommandParams<H5ECommand1Args<UPObjectReference>> translateSelection(H5ECommand1Args<UPObjectReference> command, Boolean on) {

		if (on) {

			//client selection using a service layer

			SelectionService selectionService = gameClient.getSimulator().getServiceConfiguration().getBinding(SelectionService.class);
			// The service is looked up on every call, so the reference reflects the selection at
			// the moment of the press.
			UPObjectReference selection = selectionService.getSelectionObject();

			if (selection != null) {
				return new H5ECommandParams1Args<>(selection);
			}
		}

		//finally, return null if nothing is selected
		return null;
	}
    //@formatter:on

    public InputManager getInputManager() {
        return inputManager;
    }

    //@formatter:off
    final GameClient gameClient;
    final VoidspaceGraphicsEngine engine;
    final GameUI gameUI;

    /**
     * Created in the constructor, so getInputManager works before initialize. The named control
     * setups only exist after initialize.
     */
    final InputManager inputManager;
    final ZoomHandler zoomHandler;
    final WorldCoordinatesTranslator worldCoordinatesTranslator;
    /**
     * initialize attaches its combat-mode input listener to the engine's background layer, and
     * onBeforeDraw calls its updateCombatModeRotation once per frame.
     */
    public final CombatModeManager combatModeManager;

    /**
     * The final fields are assigned only in the constructor. setupShipControls passes SLOT_0 to
     * SLOT_4 as fire-weapon translators.
     */
    private final SlotTriggerTranslator SLOT_0;
    private final SlotTriggerTranslator SLOT_1;
    private final SlotTriggerTranslator SLOT_2;
    private final SlotTriggerTranslator SLOT_3;
    private final SlotTriggerTranslator SLOT_4;
    private final SlotTriggerTranslator SLOT_5;

    //==========================================================================

    //region ========== Game Engine, setupinputs() ==========
    //@formatter:on
    private H5EControlSetup shipControls;
    /**
     * Alternate ship setup swapped in by toggleCombatControls. Here A/D and Left/Right strafe
     * instead of rotating, and there are no gamepad stick bindings.
     */
    private H5EControlSetup combatShipControls;

    private H5EControlSetup ghostControls;
    private H5EControlSetup userInterfaceControls;
    /**
     * Holds the last value passed to toggleCombatControls.
     */
    private boolean isCombatMode;

    /**
     * Fetches the "ship", "combat", "ghost" and "ui" setups and activates each one in turn. Right
     * after this call all four are active together, until toggleCombatControls deactivates one of
     * the ship setups. It must run before loadKeyboardScheme, whose setup methods dereference
     * these fields.
     */
    public void initialize() {

        this.shipControls = this.inputManager.getControlSetup("ship", true);
        this.inputManager.activateControlSetup(shipControls);

        this.combatShipControls = this.inputManager.getControlSetup("combat", true);
        this.inputManager.activateControlSetup(combatShipControls);

        this.ghostControls = this.inputManager.getControlSetup("ghost", true);
        this.inputManager.activateControlSetup(ghostControls);

        this.userInterfaceControls = this.inputManager.getControlSetup("ui", true);
        this.inputManager.activateControlSetup(userInterfaceControls);
        
        // make sure to add the combat mode listener after all the controls are set up	
    	combatModeManager.addCombatModeInputListener(engine.getBackgroundLayer());
    	// The AI controls also attach an instant-move listener to the same background layer, after
    	// the combat-mode listener.
    	gameUI.aiControls.addInstantMoveListener(engine.getBackgroundLayer());
    }

    /**
     * Rebuilds every default binding and then, if given, overlays a JSON scheme through
     * bindingData. Keys held at the moment of reload are released on the ship setup first and
     * pressed again at the end. A held W therefore still drives acceleration under the rebuilt
     * bindings without being pressed again.
     */
    public void loadKeyboardScheme(String customKeybindings) {
        // Snapshot of key codes 0 to 255, each true if Gdx reports that key held when the reload
        // starts.
        boolean[] pressedKeys = new boolean[256];

        // resets any currently controlled buttons
        for (int i = 0; i < pressedKeys.length; i++) {
            pressedKeys[i] = Gdx.input.isKeyPressed(i);
            // Each code is released on the ship setup only, so that setup sees every key as up
            // before its bindings are cleared and rebuilt.
            shipControls.keyUp(i);
        }

        // setupShipControls clears both ship setups and setupActionBarControls adds to them
        // without clearing, so the order of these two must be kept. The ghost and UI methods each
        // clear their own setup first.
        setupShipControls();
        setupActionBarControls();
        setupGhostControls();
        setupUserInterfaceControls();

        // Apply Custom Keybinding
        if (customKeybindings != null) {
            try {
                // Only ParseException is caught. The parsed root is cast to JSONObject and handed
                // to the static bindingData, whose Load takes the custom keys.
                JSONObject jsonObject = (JSONObject) JSONParserFactory.getParser().parse(customKeybindings);
                bindingData.Load(jsonObject);
            } catch (ParseException ex) {

                //the custom input was bad. set it back to default
                setupShipControls();
                setupActionBarControls();
                setupGhostControls();
                setupUserInterfaceControls();

                // The failure is only logged. The method goes on to replay the snapshotted held
                // keys on the rebuilt default bindings.
                log.error("Error parsing custom keyboard bindings: " + ex.getMessage());
            }
        }

        // Fix keys that are currently pressed
        for (int i = 0; i < pressedKeys.length; i++) {
            // Key-down is replayed for every code held at entry, on the ship setup only; the
            // ghost, combat and UI setups get no replay. A code released during the reload is not
            // replayed.
            if (pressedKeys[i])
                shipControls.keyDown(i);
        }


    }
    /**
     * Swaps which ship setup is active and calls AIControllerAspect.HOOK_HumanInput with the new
     * state. true activates combat, with A/D strafing, and false restores the normal setup, with
     * A/D rotating.
     */
    public void toggleCombatControls(boolean activate) {
    	isCombatMode = activate;
    	if (activate) {
    		// The hook is called before the setups are swapped, with true here and false in the
    		// other branch.
    		Hooks.call(AIControllerAspect.HOOK_HumanInput, true);
    		
    		// Reaches the input manager through the client's current GameControls rather than
    		// this.inputManager. The two are the same manager only when the client returns this
    		// instance.
    		gameClient.getGameControls().getInputManager().deactivateControlSetup(shipControls);
    		gameClient.getGameControls().getInputManager().activateControlSetup(combatShipControls);
    	}
    	else {
    		Hooks.call(AIControllerAspect.HOOK_HumanInput, false);
    		
    		gameClient.getGameControls().getInputManager().deactivateControlSetup(combatShipControls);
    		gameClient.getGameControls().getInputManager().activateControlSetup(shipControls);
    	}
    }

    /**
     * Clears both ship setups, routes each ship command to its aspect event type, then binds
     * default keys and sticks and records them in bindingData. The combat copy drops the
     * undo-waypoint and navigating routes and the stick bindings. Its bindingData entries cover
     * only firing and anchoring.
     */
    private void setupShipControls() {

    	shipControls.clear();
    	combatShipControls.clear();

        // Set up command-to-server
        this.inputManager.addRunningEventCommand(shipControls, CMD_SHIP_ACCELERATE, EngineAspect.EVENTTYPE_InputAccelerate);
        // The held movement inputs and target rotation use addRunningEventCommand. The one-shot
        // fire, anchor and waypoint commands below use addEventCommand.
        this.inputManager.addRunningEventCommand(shipControls, CMD_SHIP_DECELERATE, EngineAspect.EVENTTYPE_InputDecelerate);
        this.inputManager.addRunningEventCommand(shipControls, CMD_SHIP_STRAFE_LEFT, EngineAspect.EVENTTYPE_InputStrafeLeft);
        this.inputManager.addRunningEventCommand(shipControls, CMD_SHIP_STRAFE_RIGHT, EngineAspect.EVENTTYPE_InputStrafeRight);
        this.inputManager.addRunningEventCommand(shipControls, CMD_SHIP_ROTATE_CW, EngineAspect.EVENTTYPE_InputRotationClockwise);
        this.inputManager.addRunningEventCommand(shipControls, CMD_SHIP_ROTATE_CCW, EngineAspect.EVENTTYPE_InputRotationCounterClockwise);
        // Each SLOT_ translator bound below supplies its slot index for this event.
        this.inputManager.addEventCommand(shipControls, CMD_FIRE_WEAPON, WeaponSlotAspect.EVENTTYPE_InputFireWeapon);
        this.inputManager.addEventCommand(shipControls, CMD_TOGGLE_ANCHOR, AnchoringAspect.EVENTTYPE_InputToggleAnchorMode);
        this.inputManager.addEventCommand(shipControls, CMD_CREATE_WAYPOINT, AIControllerAspect.EVENTTYPE_AddWaypoint);
        this.inputManager.addEventCommand(shipControls, CMD_CLEAR_WAYPOINTS, AIControllerAspect.EVENTTYPE_ClearWaypoints);
        this.inputManager.addEventCommand(shipControls, CMD_UNDO_LAST_WAYPOINT, AIControllerAspect.EVENTTYPE_UndoLastWaypoint);
        this.inputManager.addEventCommand(shipControls, CMD_SET_NAVIGATING, AIControllerAspect.EVENTTYPE_ToggleWaypointNavigator);

        // Added after the event commands and before any key binding. No key is attached to it in
        // this method.
        this.inputManager.addRunningEventCommand(shipControls, CMD_SET_TARGET_ROTATION, EngineAspect.EVENTTYPE_InputTargetRotation);

        
        
        
        // The combat setup receives the same event routes as the normal one, except
        // undo-last-waypoint and set-navigating.
        this.inputManager.addRunningEventCommand(combatShipControls, CMD_SHIP_ACCELERATE, EngineAspect.EVENTTYPE_InputAccelerate);
        this.inputManager.addRunningEventCommand(combatShipControls, CMD_SHIP_DECELERATE, EngineAspect.EVENTTYPE_InputDecelerate);
        this.inputManager.addRunningEventCommand(combatShipControls, CMD_SHIP_STRAFE_LEFT, EngineAspect.EVENTTYPE_InputStrafeLeft);
        this.inputManager.addRunningEventCommand(combatShipControls, CMD_SHIP_STRAFE_RIGHT, EngineAspect.EVENTTYPE_InputStrafeRight);
        this.inputManager.addRunningEventCommand(combatShipControls, CMD_SHIP_ROTATE_CW, EngineAspect.EVENTTYPE_InputRotationClockwise);
        this.inputManager.addRunningEventCommand(combatShipControls, CMD_SHIP_ROTATE_CCW, EngineAspect.EVENTTYPE_InputRotationCounterClockwise);
        this.inputManager.addEventCommand(combatShipControls, CMD_FIRE_WEAPON, WeaponSlotAspect.EVENTTYPE_InputFireWeapon);
        this.inputManager.addEventCommand(combatShipControls, CMD_TOGGLE_ANCHOR, AnchoringAspect.EVENTTYPE_InputToggleAnchorMode);
        this.inputManager.addEventCommand(combatShipControls, CMD_CREATE_WAYPOINT, AIControllerAspect.EVENTTYPE_AddWaypoint);
        this.inputManager.addEventCommand(combatShipControls, CMD_CLEAR_WAYPOINTS, AIControllerAspect.EVENTTYPE_ClearWaypoints);


        this.inputManager.addRunningEventCommand(combatShipControls, CMD_SET_TARGET_ROTATION, EngineAspect.EVENTTYPE_InputTargetRotation);

        // Each movement command gets two keys, a WASD letter and the matching arrow. bindingData
        // then gets the same setup, command, translator and default keys for each entry.
        shipControls.addKeyboardBinding(CMD_SHIP_ACCELERATE, DirectionalInputTranslator.POSITIVE, Input.Keys.W, Input.Keys.UP);
        shipControls.addKeyboardBinding(CMD_SHIP_DECELERATE, DirectionalInputTranslator.NEGATIVE, Input.Keys.S, Input.Keys.DOWN);
        shipControls.addKeyboardBinding(CMD_SHIP_ROTATE_CCW, DirectionalInputTranslator.POSITIVE, Input.Keys.A, Input.Keys.LEFT);
        shipControls.addKeyboardBinding(CMD_SHIP_ROTATE_CW, DirectionalInputTranslator.NEGATIVE, Input.Keys.D, Input.Keys.RIGHT);
        // The last argument is the gameControlModes flag, which is 2 for the normal ship mode.
        bindingData.addItem("Ship", "Accelerate", toList(Input.Keys.W, Input.Keys.UP), shipControls, CMD_SHIP_ACCELERATE, DirectionalInputTranslator.POSITIVE, gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Decelerate", toList(Input.Keys.S, Input.Keys.DOWN), shipControls, CMD_SHIP_DECELERATE, DirectionalInputTranslator.NEGATIVE, gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Rotate CCW", toList(Input.Keys.A, Input.Keys.LEFT), shipControls, CMD_SHIP_ROTATE_CCW, DirectionalInputTranslator.POSITIVE, gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Rotate CW", toList(Input.Keys.D, Input.Keys.RIGHT), shipControls, CMD_SHIP_ROTATE_CW, DirectionalInputTranslator.NEGATIVE, gameControlModes.normal.getStatusFlagValue());

        // F is given to both SLOT_1 and SLOT_2, and their bindingData entries also both list F.
        shipControls.addKeyboardBinding(CMD_FIRE_WEAPON, SLOT_0, Input.Keys.SPACE);
        shipControls.addKeyboardBinding(CMD_FIRE_WEAPON, SLOT_1, Input.Keys.F);
        shipControls.addKeyboardBinding(CMD_FIRE_WEAPON, SLOT_2, Input.Keys.F);
        shipControls.addKeyboardBinding(CMD_FIRE_WEAPON, SLOT_3, Input.Keys.G);
        shipControls.addKeyboardBinding(CMD_FIRE_WEAPON, SLOT_4, Input.Keys.R);
        bindingData.addItem("Ship", "Fire Weapon (Slot 0)", toList(Input.Keys.SPACE), shipControls, CMD_FIRE_WEAPON, SLOT_0, gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Fire Weapon (Slot 1)", toList(Input.Keys.F), shipControls, CMD_FIRE_WEAPON, SLOT_1, gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Fire Weapon (Slot 2)", toList(Input.Keys.F), shipControls, CMD_FIRE_WEAPON, SLOT_2, gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Fire Weapon (Slot 3)", toList( Input.Keys.G), shipControls, CMD_FIRE_WEAPON, SLOT_3, gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Fire Weapon (Slot 4)", toList( Input.Keys.R), shipControls, CMD_FIRE_WEAPON, SLOT_4, gameControlModes.normal.getStatusFlagValue());
        //------------------------------------------------------------------------------------------------------------------------------------------------
        combatShipControls.addKeyboardBinding(CMD_SHIP_ACCELERATE, DirectionalInputTranslator.POSITIVE, Input.Keys.W, Input.Keys.UP);
        combatShipControls.addKeyboardBinding(CMD_SHIP_DECELERATE, DirectionalInputTranslator.NEGATIVE, Input.Keys.S, Input.Keys.DOWN);
        // In combat the A/Left and D/Right keys go to strafing instead of rotation, with the same
        // POSITIVE/NEGATIVE pattern the rotation keys use in the normal setup.
        combatShipControls.addKeyboardBinding(CMD_SHIP_STRAFE_LEFT, DirectionalInputTranslator.POSITIVE, Input.Keys.A, Input.Keys.LEFT);
        combatShipControls.addKeyboardBinding(CMD_SHIP_STRAFE_RIGHT, DirectionalInputTranslator.NEGATIVE, Input.Keys.D, Input.Keys.RIGHT);
        
        
        combatShipControls.addKeyboardBinding(CMD_FIRE_WEAPON, SLOT_0, Input.Keys.SPACE);
        combatShipControls.addKeyboardBinding(CMD_FIRE_WEAPON, SLOT_1, Input.Keys.F);
        combatShipControls.addKeyboardBinding(CMD_FIRE_WEAPON, SLOT_2, Input.Keys.F);
        combatShipControls.addKeyboardBinding(CMD_FIRE_WEAPON, SLOT_3, Input.Keys.G);
        combatShipControls.addKeyboardBinding(CMD_FIRE_WEAPON, SLOT_4, Input.Keys.R);
        // Combat entries carry flag 1 and list combatShipControls, so a custom scheme for them
        // targets the combat setup and not the normal one.
        bindingData.addItem("Combat", "Fire Weapon (Slot 0)", toList(Input.Keys.SPACE), combatShipControls, CMD_FIRE_WEAPON, SLOT_0, gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Fire Weapon (Slot 1)", toList(Input.Keys.F), combatShipControls, CMD_FIRE_WEAPON, SLOT_1, gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Fire Weapon (Slot 2)", toList(Input.Keys.F), combatShipControls, CMD_FIRE_WEAPON, SLOT_2, gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Fire Weapon (Slot 3)", toList( Input.Keys.G), combatShipControls, CMD_FIRE_WEAPON, SLOT_3, gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Fire Weapon (Slot 4)", toList( Input.Keys.R), combatShipControls, CMD_FIRE_WEAPON, SLOT_4, gameControlModes.combat.getStatusFlagValue());

        // SimpleTriggerTranslator.INSTANCE is a shared single instance, reused for every plain
        // trigger in this class.
        shipControls.addKeyboardBinding(CMD_TOGGLE_ANCHOR, SimpleTriggerTranslator.INSTANCE, Input.Keys.V);
        bindingData.addItem("Ship", "Toggle Anchor", toList(Input.Keys.V), shipControls, CMD_TOGGLE_ANCHOR, SimpleTriggerTranslator.INSTANCE, gameControlModes.normal.getStatusFlagValue());

        combatShipControls.addKeyboardBinding(CMD_TOGGLE_ANCHOR, SimpleTriggerTranslator.INSTANCE, Input.Keys.V);
        bindingData.addItem("Combat", "Toggle Anchor", toList( Input.Keys.V), combatShipControls, CMD_TOGGLE_ANCHOR, SimpleTriggerTranslator.INSTANCE, gameControlModes.combat.getStatusFlagValue());


        // All on pad 0. Left stick Y drives accelerate and decelerate, left stick X drives
        // rotation, and right stick X drives strafing, each axis split into a positive and a
        // negative command. Strafing passes 0.2f where the others pass 0.25f.
        shipControls.addGamepadStickSeparateAxisBinding(CMD_SHIP_ACCELERATE, AxisInputTranslator.POSITIVE, 0, H5EGamePad.AXIS_LEFT_Y, gameControlModes.normal.getStatusFlagValue(), 1, 0.25f);
        shipControls.addGamepadStickSeparateAxisBinding(CMD_SHIP_DECELERATE, AxisInputTranslator.NEGATIVE, 0, H5EGamePad.AXIS_LEFT_Y, gameControlModes.normal.getStatusFlagValue(), 1, 0.25f);
        shipControls.addGamepadStickSeparateAxisBinding(CMD_SHIP_STRAFE_LEFT, AxisInputTranslator.POSITIVE, 0, H5EGamePad.AXIS_RIGHT_X, gameControlModes.normal.getStatusFlagValue(), 1, 0.2f);
        shipControls.addGamepadStickSeparateAxisBinding(CMD_SHIP_STRAFE_RIGHT, AxisInputTranslator.NEGATIVE, 0, H5EGamePad.AXIS_RIGHT_X, gameControlModes.normal.getStatusFlagValue(), 1, 0.2f);
        shipControls.addGamepadStickSeparateAxisBinding(CMD_SHIP_ROTATE_CW, AxisInputTranslator.POSITIVE, 0, H5EGamePad.AXIS_LEFT_X, gameControlModes.normal.getStatusFlagValue(), 1, 0.25f);
        shipControls.addGamepadStickSeparateAxisBinding(CMD_SHIP_ROTATE_CCW, AxisInputTranslator.NEGATIVE, 0, H5EGamePad.AXIS_LEFT_X, gameControlModes.normal.getStatusFlagValue(), 1, 0.25f);
    }

    /**
     * Boxes the varargs key codes into a new mutable list in argument order. A call with no codes
     * returns an empty list.
     */
    private List<Integer> toList(int... keys) {
        List<Integer> list = new ArrayList<>();
        for (int key : keys) {
            list.add(key);
        }
        return list;
    }

    /**
     * Adds action-bar bindings and handlers to both ship setups without clearing them, so it
     * depends on setupShipControls clearing them just before. Q/E and gamepad X/A map to side
     * indices -2/-1, and the number row maps to main indices 0 to 9.
     */
    private void setupActionBarControls() {
        shipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(-2), Input.Keys.Q);
        shipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(-1), Input.Keys.E);
        // Gamepad A is also bound to CMD_NAVIGATION_ENTER in the UI setup. The gamepad handler
        // therefore skips index -1 while UI navigation or a sidebar dismiss is active.
        shipControls.addGamepadButtonBinding(CMD_ACTIONBAR_GAMEPAD, new IndexCommandTranslator(-2), 0, H5EGamePad.FACE_BUTTON_X);
        shipControls.addGamepadButtonBinding(CMD_ACTIONBAR_GAMEPAD, new IndexCommandTranslator(-1), 0, H5EGamePad.FACE_BUTTON_A);

        // NUM_1 to NUM_9 give indices 0 to 8, and NUM_0 gives 9.
        shipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(0), Input.Keys.NUM_1);
        shipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(1), Input.Keys.NUM_2);
        shipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(2), Input.Keys.NUM_3);
        shipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(3), Input.Keys.NUM_4);
        shipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(4), Input.Keys.NUM_5);
        shipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(5), Input.Keys.NUM_6);
        shipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(6), Input.Keys.NUM_7);
        shipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(7), Input.Keys.NUM_8);
        shipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(8), Input.Keys.NUM_9);
        shipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(9), Input.Keys.NUM_0);

        combatShipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(-2), Input.Keys.Q);
        combatShipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(-1), Input.Keys.E);
        combatShipControls.addGamepadButtonBinding(CMD_ACTIONBAR_GAMEPAD, new IndexCommandTranslator(-2), 0, H5EGamePad.FACE_BUTTON_X);
        combatShipControls.addGamepadButtonBinding(CMD_ACTIONBAR_GAMEPAD, new IndexCommandTranslator(-1), 0, H5EGamePad.FACE_BUTTON_A);

        combatShipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(0), Input.Keys.NUM_1);
        combatShipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(1), Input.Keys.NUM_2);
        combatShipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(2), Input.Keys.NUM_3);
        combatShipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(3), Input.Keys.NUM_4);
        combatShipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(4), Input.Keys.NUM_5);
        combatShipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(5), Input.Keys.NUM_6);
        combatShipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(6), Input.Keys.NUM_7);
        combatShipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(7), Input.Keys.NUM_8);
        combatShipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(8), Input.Keys.NUM_9);
        combatShipControls.addKeyboardBinding(CMD_ACTIONBAR, new IndexCommandTranslator(9), Input.Keys.NUM_0);

        // Only keyboard entries are recorded here. The gamepad X and A bindings have no
        // bindingData item.
        bindingData.addItem("Ship", "Action bar index -2", toList(Input.Keys.Q), shipControls, CMD_ACTIONBAR, new IndexCommandTranslator(-2), gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Action bar index -1", toList(Input.Keys.E), shipControls, CMD_ACTIONBAR, new IndexCommandTranslator(-1), gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Action bar index 0", toList(Input.Keys.NUM_1), shipControls, CMD_ACTIONBAR, new IndexCommandTranslator(0), gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Action bar index 1", toList(Input.Keys.NUM_2), shipControls, CMD_ACTIONBAR, new IndexCommandTranslator(1), gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Action bar index 2", toList(Input.Keys.NUM_3), shipControls, CMD_ACTIONBAR, new IndexCommandTranslator(2), gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Action bar index 3", toList(Input.Keys.NUM_4), shipControls, CMD_ACTIONBAR, new IndexCommandTranslator(3), gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Action bar index 4", toList(Input.Keys.NUM_5), shipControls, CMD_ACTIONBAR, new IndexCommandTranslator(4), gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Action bar index 5", toList(Input.Keys.NUM_6), shipControls, CMD_ACTIONBAR, new IndexCommandTranslator(5), gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Action bar index 6", toList(Input.Keys.NUM_7), shipControls, CMD_ACTIONBAR, new IndexCommandTranslator(6), gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Action bar index 7", toList(Input.Keys.NUM_8), shipControls, CMD_ACTIONBAR, new IndexCommandTranslator(7), gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Action bar index 8", toList(Input.Keys.NUM_9), shipControls, CMD_ACTIONBAR, new IndexCommandTranslator(8), gameControlModes.normal.getStatusFlagValue());
        bindingData.addItem("Ship", "Action bar index 9", toList(Input.Keys.NUM_0), shipControls, CMD_ACTIONBAR, new IndexCommandTranslator(9), gameControlModes.normal.getStatusFlagValue());

        bindingData.addItem("Combat", "Action bar index -2", toList(Input.Keys.Q), combatShipControls, CMD_ACTIONBAR, new IndexCommandTranslator(-2), gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Action bar index -1", toList(Input.Keys.E), combatShipControls, CMD_ACTIONBAR, new IndexCommandTranslator(-1), gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Action bar index 0", toList(Input.Keys.NUM_1), combatShipControls, CMD_ACTIONBAR, new IndexCommandTranslator(0), gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Action bar index 1", toList(Input.Keys.NUM_2), combatShipControls, CMD_ACTIONBAR, new IndexCommandTranslator(1), gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Action bar index 2", toList(Input.Keys.NUM_3), combatShipControls, CMD_ACTIONBAR, new IndexCommandTranslator(2), gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Action bar index 3", toList(Input.Keys.NUM_4), combatShipControls, CMD_ACTIONBAR, new IndexCommandTranslator(3), gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Action bar index 4", toList(Input.Keys.NUM_5), combatShipControls, CMD_ACTIONBAR, new IndexCommandTranslator(4), gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Action bar index 5", toList(Input.Keys.NUM_6), combatShipControls, CMD_ACTIONBAR, new IndexCommandTranslator(5), gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Action bar index 6", toList(Input.Keys.NUM_7), combatShipControls, CMD_ACTIONBAR, new IndexCommandTranslator(6), gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Action bar index 7", toList(Input.Keys.NUM_8), combatShipControls, CMD_ACTIONBAR, new IndexCommandTranslator(7), gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Action bar index 8", toList(Input.Keys.NUM_9), combatShipControls, CMD_ACTIONBAR, new IndexCommandTranslator(8), gameControlModes.combat.getStatusFlagValue());
        bindingData.addItem("Combat", "Action bar index 9", toList(Input.Keys.NUM_0), combatShipControls, CMD_ACTIONBAR, new IndexCommandTranslator(9), gameControlModes.combat.getStatusFlagValue());
        // Index 0 or above calls the MAIN bar slot directly. A negative index calls the SIDE bar
        // at index + 2, so Q (-2) hits side slot 0 and E (-1) side slot 1. Both use the action
        // bar's current row at the moment of the press.
        shipControls.addCommandHandler(CMD_ACTIONBAR, new H5ECommandHandler() {
            @Override
            public void execute(final H5ECommandParams currentParams) {
                // Parameter 0 is the Integer supplied by the IndexCommandTranslator of the key
                // that fired.
                int index = (Integer) currentParams.getParameters()[0];

                if (index >= 0) {
                    gameClient.getActionController().callAction(GCActionBarType.MAIN, gameUI.actionBar.getCurrentRow(), index);
                } else
                    gameClient.getActionController().callAction(GCActionBarType.SIDE, gameUI.actionBar.getCurrentRow(), index + 2);
            }

            @Override
            public boolean isValid() {
                return true;
            }
        });

        // Handler for the gamepad variant. Indices of 0 or above fall through with no action.
        shipControls.addCommandHandler(CMD_ACTIONBAR_GAMEPAD, new H5ECommandHandler() {
            @Override
            public void execute(final H5ECommandParams currentParams) {
                int index = (Integer) currentParams.getParameters()[0];

                // Index -2 always fires; -1 only when no UI navigation or sidebar dismiss is active
                if (index < 0
                        && (index == -2
                        || !WindowManager.getInstance(engine).isUINavigationActive()
                        && !gameUI.sidebarController.isDismissHighlighted())) {
                    // && binds tighter than ||, so -2 always passes, while -1 needs navigation
                    // inactive and dismiss not highlighted. For example, -1 during UI navigation
                    // skips this call and leaves button A to the UI setup's navigation-enter
                    // handler.
                    gameClient.getActionController().callAction(GCActionBarType.SIDE, gameUI.actionBar.getCurrentRow(), index + 2);
                }
            }

            @Override
            public boolean isValid() {
                return true;
            }
        });

        // Same dispatch as the normal setup's handler. Each ship setup carries its own copy, so
        // the action bar works whichever one toggleCombatControls has active.
        combatShipControls.addCommandHandler(CMD_ACTIONBAR, new H5ECommandHandler() {
            @Override
            public void execute(final H5ECommandParams currentParams) {
                int index = (Integer) currentParams.getParameters()[0];

                if (index >= 0) {
                    gameClient.getActionController().callAction(GCActionBarType.MAIN, gameUI.actionBar.getCurrentRow(), index);
                } else
                    gameClient.getActionController().callAction(GCActionBarType.SIDE, gameUI.actionBar.getCurrentRow(), index + 2);
            }

            @Override
            public boolean isValid() {
                return true;
            }
        });

        // Same gating as the normal setup's gamepad handler, repeated so it applies in combat too.
        combatShipControls.addCommandHandler(CMD_ACTIONBAR_GAMEPAD, new H5ECommandHandler() {
            @Override
            public void execute(final H5ECommandParams currentParams) {
                int index = (Integer) currentParams.getParameters()[0];

                // Index -2 always fires; -1 only when no UI navigation or sidebar dismiss is active
                if (index < 0
                        && (index == -2
                        || !WindowManager.getInstance(engine).isUINavigationActive()
                        && !gameUI.sidebarController.isDismissHighlighted())) {
                    gameClient.getActionController().callAction(GCActionBarType.SIDE, gameUI.actionBar.getCurrentRow(), index + 2);
                }
            }

            @Override
            public boolean isValid() {
                return true;
            }
        });
    }
    //endregion

    //region ========== Ghost Controls ==========

    public H5EControlSetup getShipControls() {
        return shipControls;
    }

    public H5EControlSetup getCombatShipControls() {
        return combatShipControls;
    }

    /**
     * Clears the ghost setup and binds only WASD to the ghost commands. Their handlers write
     * ghostVelocity, which onBeforeDraw adds to directCameraLocation only while the camera is in
     * GHOST mode.
     */
    private void setupGhostControls() {
        //region ===== Keyboard =====
        ghostControls.clear();
        ghostControls.addKeyboardBinding(CMD_GHOST_UP, DirectionalInputTranslator.POSITIVE, Input.Keys.W);
        ghostControls.addKeyboardBinding(CMD_GHOST_DOWN, DirectionalInputTranslator.NEGATIVE, Input.Keys.S);
        // Left and right both pass NEGATIVE. The handlers ignore the translated value and take the
        // direction from their own sign.
        ghostControls.addKeyboardBinding(CMD_GHOST_LEFT, DirectionalInputTranslator.NEGATIVE, Input.Keys.A);
        ghostControls.addKeyboardBinding(CMD_GHOST_RIGHT, DirectionalInputTranslator.NEGATIVE, Input.Keys.D);
        bindingData.addItem("Ghost", "Ghost Up", toList(Input.Keys.W), ghostControls, CMD_GHOST_UP, DirectionalInputTranslator.POSITIVE, gameControlModes.ghost.getStatusFlagValue());
        bindingData.addItem("Ghost", "Ghost Down", toList(Input.Keys.S), ghostControls, CMD_GHOST_DOWN, DirectionalInputTranslator.NEGATIVE, gameControlModes.ghost.getStatusFlagValue());
        bindingData.addItem("Ghost", "Ghost Left", toList(Input.Keys.A), ghostControls, CMD_GHOST_LEFT, DirectionalInputTranslator.NEGATIVE, gameControlModes.ghost.getStatusFlagValue());
        bindingData.addItem("Ghost", "Ghost Right", toList(Input.Keys.D), ghostControls, CMD_GHOST_RIGHT, DirectionalInputTranslator.NEGATIVE, gameControlModes.ghost.getStatusFlagValue());

        // SimpleCommandHandler passes just the pressed flag. Up and right use +speed, and down and
        // left use -speed.
        ghostControls.addCommandHandler(CMD_GHOST_UP, new SimpleCommandHandler() {
            @Override
            public void execute(final Boolean on) {
                // The speed is taken from the zoom at press time. If the zoom changes while the
                // key is held, the speed only updates on the next press or release.
                ghostVelocity.y = ghostSpeed(on);
            }
        });

        ghostControls.addCommandHandler(CMD_GHOST_DOWN, new SimpleCommandHandler() {
            @Override
            public void execute(final Boolean on) {
                ghostVelocity.y = -ghostSpeed(on);
            }
        });
        ghostControls.addCommandHandler(CMD_GHOST_LEFT, new SimpleCommandHandler() {
            @Override
            public void execute(final Boolean on) {
                ghostVelocity.x = -ghostSpeed(on);
            }
        });
        ghostControls.addCommandHandler(CMD_GHOST_RIGHT, new SimpleCommandHandler() {
            @Override
            public void execute(final Boolean on) {
                ghostVelocity.x = ghostSpeed(on);
            }
        });
        //endregion
    }

    /**
     * Returns GHOST_SPEED / game zoom when on, else 0. For example, at zoom 4 a press gives 8 / 4
     * = 2 units per frame, and a release gives 0.
     */
    private float ghostSpeed(final boolean on) {
        return on ? GHOST_SPEED / engine.getGameZoom() : 0;
    }

    //endregion

    //region ========== UI Controls ==========

    private void setupUserInterfaceControls() {

        // Rebuilds the UI setup: keyboard toggles, zoom buttons and keys, mouse wheel, and gamepad
        // navigation and pie handlers. bindingData entries made here carry the all flag, -1.
        userInterfaceControls.clear();

        // UI controls
        userInterfaceControls.addKeyboardBinding(CMD_TOGGLE_PROFILER, SimpleTriggerTranslator.INSTANCE, Input.Keys.P);
        // generateSimpleCommandTranslator is built for each command, so ENTER and SLASH each get a
        // translator matching their own command type.
        userInterfaceControls.addKeyboardBinding(CMD_TOGGLE_INPUT_BOX, inputManager.generateSimpleCommandTranslator(CMD_TOGGLE_INPUT_BOX), Input.Keys.ENTER);
        userInterfaceControls.addKeyboardBinding(CMD_TOGGLE_INPUT_BOX_SLASH, inputManager.generateSimpleCommandTranslator(CMD_TOGGLE_INPUT_BOX_SLASH), Input.Keys.SLASH);

        bindingData.addItem("UI", "Toggle Profiler", toList(Input.Keys.P), userInterfaceControls, CMD_TOGGLE_PROFILER, SimpleTriggerTranslator.INSTANCE, gameControlModes.all.getStatusFlagValue());
        bindingData.addItem("UI", "Toggle Input", toList(Input.Keys.ENTER), userInterfaceControls, CMD_TOGGLE_INPUT_BOX, inputManager.generateSimpleCommandTranslator(CMD_TOGGLE_INPUT_BOX), gameControlModes.all.getStatusFlagValue());
        bindingData.addItem("UI", "Toggle Input Slash", toList( Input.Keys.SLASH), userInterfaceControls, CMD_TOGGLE_INPUT_BOX_SLASH, inputManager.generateSimpleCommandTranslator(CMD_TOGGLE_INPUT_BOX_SLASH), gameControlModes.all.getStatusFlagValue());

        //Zoom control buttons (GAMEPLAY)
        ZoomControls zoomControls = gameUI.zoomControls;
        // Each zoom button triggers its command on click and also zooms while dragged sideways.
        // The pan listener scales deltaX by 0.0625 × 0.25 = 0.015625, so a drag of 64 to the right
        // calls zoom(1), one of the three steps a click makes.
        userInterfaceControls.addUIButtonBinding(CMD_ZOOM_IN, SimpleTriggerTranslator.INSTANCE, zoomControls.btnZoomIn_Normal);
        zoomControls.btnZoomIn_Normal.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // Only horizontal movement counts; deltaY is ignored, so a vertical drag leaves
                // the zoom unchanged.
                float amount = .0625f * .25f * (deltaX);
                zoomHandler.zoom(amount);
            }
        });
        zoomControls.btnZoomIn_Normal.addListener(new TextTooltip("Zoom In", engine.getSkin() ));
        userInterfaceControls.addUIButtonBinding(CMD_ZOOM_IN, SimpleTriggerTranslator.INSTANCE, zoomControls.btnZoomIn_Map);
        zoomControls.btnZoomIn_Map.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                float amount = .0625f * .25f * (deltaX);
                zoomHandler.zoom(amount);
            }
        });
        zoomControls.btnZoomIn_Map.addListener(new TextTooltip("Zoom Map In", engine.getSkin() ));
        userInterfaceControls.addUIButtonBinding(CMD_ZOOM_OUT, SimpleTriggerTranslator.INSTANCE, zoomControls.btnZoomOut_Normal);
        zoomControls.btnZoomOut_Normal.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                float amount = .0625f * .25f * (deltaX);
                // The zoom-out buttons negate the amount, so dragging right zooms out and dragging
                // left zooms in.
                zoomHandler.zoom(-amount);
            }
        });
        zoomControls.btnZoomOut_Normal.addListener(new TextTooltip("Zoom Out", engine.getSkin() ));
        userInterfaceControls.addUIButtonBinding(CMD_ZOOM_OUT, SimpleTriggerTranslator.INSTANCE, zoomControls.btnZoomOut_Map);
        zoomControls.btnZoomOut_Map.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                float amount = .0625f * .25f * (deltaX);
                zoomHandler.zoom(-amount);
            }
        });
        zoomControls.btnZoomOut_Map.addListener(new TextTooltip("Zoom Map Out", engine.getSkin() ));

        // The O handler closes all client windows, then opens the invention dialog. It does
        // nothing when no InventionUIService is bound.
        userInterfaceControls.addKeyboardBinding(CMD_TOGGLE_INVENTION_VIEW, SimpleTriggerTranslator.INSTANCE, Input.Keys.O);
        bindingData.addItem("UI", "Toggle Inventory", toList(Input.Keys.O), userInterfaceControls, CMD_TOGGLE_INVENTION_VIEW, SimpleTriggerTranslator.INSTANCE, gameControlModes.all.getStatusFlagValue());
        userInterfaceControls.addCommandHandler(CMD_TOGGLE_INVENTION_VIEW, new SimpleCommandHandler() {
            @Override
            public void execute(final Boolean on) {
                // The service is looked up on each press, so a binding added after setup is still
                // found.
                final InventionUIService inventionService = gameClient.getSimulator().getServiceConfiguration().getBinding(InventionUIService.class);
                if (inventionService != null) {
                    gameClient.getClientActions().closeAllWindows();
                    inventionService.openInventionDialog();
                }
            }
        });

        userInterfaceControls.addKeyboardBinding(CMD_TOGGLE_EQUIPMENT_VIEW, SimpleTriggerTranslator.INSTANCE, Input.Keys.I);
        userInterfaceControls.addGamepadButtonBinding(CMD_TOGGLE_PIE, SimpleTriggerTranslator.UP_AND_DOWN, 0, H5EGamePad.FACE_BUTTON_Y);
        bindingData.addItem("UI", "Toggle Inventory", toList(Input.Keys.I), userInterfaceControls, CMD_TOGGLE_EQUIPMENT_VIEW, SimpleTriggerTranslator.INSTANCE, gameControlModes.all.getStatusFlagValue());
        // After closing all windows, it opens the schematic dialog if the service reports it
        // closed, or closes it if open. If the service reports neither state, it does nothing.
        userInterfaceControls.addCommandHandler(CMD_TOGGLE_EQUIPMENT_VIEW, new SimpleCommandHandler() {
            @Override
            public void execute(final Boolean on) {
                final EquipmentService equipmentService = gameClient.getSimulator().getServiceConfiguration().getBinding(EquipmentService.class);
                if (equipmentService != null) {
                    gameClient.getClientActions().closeAllWindows();
                    if (equipmentService.isSchematicViewerClosed())
                        equipmentService.openSchematicDialog();
                    else if (equipmentService.isSchematicViewerOpen())
                        equipmentService.closeSchematicViewer();
                }
            }
        });
        // Parameter 0 is the Boolean produced by UP_AND_DOWN. The menu is visible only between
        // press and release.
        userInterfaceControls.addCommandHandler(CMD_TOGGLE_PIE, new H5ECommandHandler() {
            @Override
            public void execute(H5ECommandParams currentParams) {
                boolean on = (Boolean) currentParams.getParameters()[0];
                if (on) {
                    gameUI.pieMenu.show();
                } else {
                    gameUI.pieMenu.hide();
                }
            }

            @Override
            public boolean isValid() {
                return true;
            }
        });

        //Map
        userInterfaceControls.addKeyboardBinding(CMD_TOGGLE_MAP, SimpleTriggerTranslator.INSTANCE, Input.Keys.M);
        bindingData.addItem("UI", "Toggle Map", toList(Input.Keys.M), userInterfaceControls, CMD_TOGGLE_MAP, SimpleTriggerTranslator.INSTANCE, gameControlModes.all.getStatusFlagValue());
        // Reaches the radar control through gameClient.getGameUI() rather than the gameUI field.
        userInterfaceControls.addCommandHandler(CMD_TOGGLE_MAP, new SimpleCommandHandler() {
            @Override
            public void execute(final Boolean on) {
                gameClient.getGameUI().radarControl.toggleMap();
            }
        });

        //Controls for both main views
        userInterfaceControls.addCommandHandler(CMD_ZOOM_IN, new SimpleCommandHandler() {
            @Override
            public void execute(Boolean input) {
                // Zooms in 3 levels by default
                zoomHandler.zoom(1f);
                // Three separate calls of 1 rather than one call of 3. With this pattern a click
                // or key press zooms three steps, while a 64-unit drag gives one.
                zoomHandler.zoom(1f);
                zoomHandler.zoom(1f);
            }
        });

        // Both PLUS and EQUALS trigger zoom in, and each gets its own bindingData entry below.
        userInterfaceControls.addKeyboardBinding(CMD_ZOOM_IN, SimpleTriggerTranslator.INSTANCE, Input.Keys.PLUS);
        userInterfaceControls.addKeyboardBinding(CMD_ZOOM_IN, SimpleTriggerTranslator.INSTANCE, Input.Keys.EQUALS);

        // F10 and F5 have no bindingData entries, unlike the other keyboard toggles in this
        // method.
        userInterfaceControls.addKeyboardBinding(CMD_TOGGLE_UI, SimpleTriggerTranslator.INSTANCE, Input.Keys.F10);
        userInterfaceControls.addKeyboardBinding(CMD_REFRESH, SimpleTriggerTranslator.INSTANCE, Input.Keys.F5);

        bindingData.addItem("UI", "Zoom In", toList(Input.Keys.PLUS), userInterfaceControls, CMD_ZOOM_IN, SimpleTriggerTranslator.INSTANCE, gameControlModes.all.getStatusFlagValue());
        bindingData.addItem("UI", "Zoom In", toList( Input.Keys.EQUALS), userInterfaceControls, CMD_ZOOM_IN, SimpleTriggerTranslator.INSTANCE, gameControlModes.all.getStatusFlagValue());

        userInterfaceControls.addCommandHandler(CMD_ZOOM_OUT, new SimpleCommandHandler() {
            @Override
            public void execute(Boolean input) {
                // Zooms out 3 levels by default
                zoomHandler.zoom(-1f);
                zoomHandler.zoom(-1f);
                zoomHandler.zoom(-1f);
            }
        });
        userInterfaceControls.addKeyboardBinding(CMD_ZOOM_OUT, SimpleTriggerTranslator.INSTANCE, Input.Keys.MINUS);

        bindingData.addItem("UI", "Zoom Out", toList(Input.Keys.MINUS), userInterfaceControls, CMD_ZOOM_OUT, SimpleTriggerTranslator.INSTANCE, gameControlModes.all.getStatusFlagValue());

        // The handler reads the Float at index 1 of the wheel command's parameters.
        userInterfaceControls.addMouseWheelBinding(CMD_ZOOM_IN_WHEELMOUSE, inputManager.generateSimpleCommandTranslator(CMD_ZOOM_IN_WHEELMOUSE), 1);
        // Raw D-pad indices on pad 0: 12 up, 13 down, 14 left, 15 right, all with the POSITIVE
        // translator.
        userInterfaceControls.addGamepadDPadBinding(CMD_NAVIGATION_UP, DirectionalInputTranslator.POSITIVE, 0, 12);
        userInterfaceControls.addGamepadDPadBinding(CMD_NAVIGATION_DOWN, DirectionalInputTranslator.POSITIVE, 0, 13);
        userInterfaceControls.addGamepadDPadBinding(CMD_NAVIGATION_RIGHT, DirectionalInputTranslator.POSITIVE, 0, 15);
        userInterfaceControls.addGamepadDPadBinding(CMD_NAVIGATION_LEFT, DirectionalInputTranslator.POSITIVE, 0, 14);

        // Face A enters, face B exits, and the right shoulder button deletes in the active UI
        // navigation.
        userInterfaceControls.addGamepadButtonBinding(CMD_NAVIGATION_ENTER, SimpleTriggerTranslator.INSTANCE, 0, H5EGamePad.FACE_BUTTON_A);
        userInterfaceControls.addGamepadButtonBinding(CMD_NAVIGATION_EXIT, SimpleTriggerTranslator.INSTANCE, 0, H5EGamePad.FACE_BUTTON_B);
        userInterfaceControls.addGamepadButtonBinding(CMD_NAVIGATION_DELETE, SimpleTriggerTranslator.INSTANCE, 0, H5EGamePad.RIGHT_BUTTON);
        // Trigger axis 0 of pad 0 passes 0.5f, while the handler only reacts beyond plus or minus
        // 0.6.
        userInterfaceControls.addGamepadAnalogTriggerBinding(CMD_NAVIGATION_TRIGGER, AxisInputTranslator.POSITIVE_OR_NEGATIVE, 0, 0, 0.5f);
        userInterfaceControls.addGamepadButtonBinding(CMD_OPEN_OPTIONS, SimpleTriggerTranslator.INSTANCE, 0, H5EGamePad.START);
        // Clicking the right stick zooms in and clicking the left stick zooms out, three steps
        // each, like the keyboard keys.
        userInterfaceControls.addGamepadButtonBinding(CMD_ZOOM_IN, SimpleTriggerTranslator.INSTANCE, 0, H5EGamePad.RIGHT_STICK);
        userInterfaceControls.addGamepadButtonBinding(CMD_ZOOM_OUT, SimpleTriggerTranslator.INSTANCE, 0, H5EGamePad.LEFT_STICK);

        userInterfaceControls.addCommandHandler(CMD_ZOOM_IN_WHEELMOUSE, new H5ECommandHandler() {
            @Override
            public void execute(H5ECommandParams currentParams) {
                // Index 1 holds the Float amount, and index 0 is the first command argument.
                Float param = (Float) currentParams.getParameters()[1];
                zoomHandler.zoom(-param);
            }

            @Override
            public boolean isValid() {
                return true;
            }
        });
        userInterfaceControls.addCommandHandler(CMD_TOGGLE_UI, new SimpleCommandHandler() {
            @Override
            public void execute(Boolean on) {
                // Goes through the ClientConfiguration singleton, not the gameUI field.
                ClientConfiguration.getInstance().toggleUserInterface();
            }
        });

        userInterfaceControls.addCommandHandler(CMD_REFRESH, new SimpleCommandHandler() {
            @Override
            public void execute(Boolean on) {
                gameClient.getClientActions().refresh();
            }
        });

        userInterfaceControls.addCommandHandler(CMD_OPEN_OPTIONS, new SimpleCommandHandler() {
            @Override
            public void execute(Boolean on) {
                gameUI.optionsMenu.toggleMenu();
            }
        });

        // If the profiler is enabled, it prints and resets the collected data and then disables
        // it. Otherwise it clears old data, enables it and resets the profiler drawing. Each
        // branch posts a system message first.
        userInterfaceControls.addCommandHandler(CMD_TOGGLE_PROFILER, new SimpleCommandHandler() {
            @Override
            public void execute(Boolean on) {
                if (ProfilerClient.instance.isEnabled()) {
                    GameClient.addSystemMessage("Finishing Profiler");
                    ProfilerClient.instance.printAndReset();
                    ProfilerClient.instance.disable();
                } else {
                    GameClient.addSystemMessage("Starting Profiler");
                    ProfilerClient.instance.clearAll();
                    ProfilerClient.instance.enable();
                    gameClient.resetProfilerDraw();
                }
            }
        });

        userInterfaceControls.addCommandHandler(CMD_TOGGLE_INPUT_BOX, new SimpleCommandHandler() {
            @Override
            public void execute(Boolean on) {
                // Both press and release are logged, but only the release acts, and only when no
                // UI navigation is active.
                log.debug("Received CMD_TOGGLE_INPUT_BOX: " + on);
                // Open the console on key release, unless UI navigation is active
                if (!on && !WindowManager.getInstance(engine).isUINavigationActive()) {
                    ClientConfiguration.getInstance().showGameConsole();
                    gameUI.gameConsole.showInputBox();
                }
            }
        });

        userInterfaceControls.addCommandHandler(CMD_TOGGLE_INPUT_BOX_SLASH, new SimpleCommandHandler() {
            @Override
            public void execute(Boolean on) {
                // Runs for every event the translator delivers, with no check of the pressed flag,
                // unlike the ENTER handler.
                ClientConfiguration.getInstance().showGameConsole();
                gameUI.gameConsole.handleSlashInput();
            }
        });

        // Controller navigation
        userInterfaceControls.addCommandHandler(CMD_NAVIGATION_DOWN, new H5ECommandHandler() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public void execute(H5ECommandParams currentParams) {

                // On press the direction goes to the first match of three: active UI navigation,
                // then the visible pie menu as stick Y -1, then the selection service's D-pad
                // move. On release the pie's stick Y is reset to 0 in every case, and any active
                // navigation gets the release.
                UINavigation navigation = WindowManager.getInstance(engine).getActiveNavigation();

                if ((Boolean) currentParams.getParameters()[0]) {
                    if (navigation != null) {
                        navigation.dpadPress(UINavigation.Direction.DOWN, true);
                    } else if (gameUI.pieMenu.isVisible()) {
                        // DOWN sets stick Y to -1 and UP sets +1, so the pie's Y axis points up.
                        gameUI.pieMenu.setStickY(-1);
                    } else {
                        gameClient.getService(SelectionService.class).moveDpad(UINavigation.Direction.DOWN);
                    }
                } else {
                    gameUI.pieMenu.setStickY(0);
                    if (navigation != null) {
                        navigation.dpadPress(UINavigation.Direction.DOWN, false);
                    }
                }
            }
        });

        userInterfaceControls.addCommandHandler(CMD_NAVIGATION_UP, new H5ECommandHandler() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public void execute(H5ECommandParams currentParams) {

                UINavigation navigation = WindowManager.getInstance(engine).getActiveNavigation();

                if ((Boolean) currentParams.getParameters()[0]) {
                    if (navigation != null) {
                        navigation.dpadPress(UINavigation.Direction.UP, true);
                    } else if (gameUI.pieMenu.isVisible()) {
                        gameUI.pieMenu.setStickY(1);
                    } else {
                        gameClient.getService(SelectionService.class).moveDpad(UINavigation.Direction.UP);
                    }
                } else {
                    gameUI.pieMenu.setStickY(0);
                    if (navigation != null) {
                        navigation.dpadPress(UINavigation.Direction.UP, false);
                    }
                }
            }
        });

        userInterfaceControls.addCommandHandler(CMD_NAVIGATION_LEFT, new H5ECommandHandler() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public void execute(H5ECommandParams currentParams) {

                UINavigation navigation = WindowManager.getInstance(engine).getActiveNavigation();

                if ((Boolean) currentParams.getParameters()[0]) {
                    if (navigation != null) {
                        navigation.dpadPress(UINavigation.Direction.LEFT, true);
                    } else if (gameUI.pieMenu.isVisible()) {
                        // LEFT sets stick X to +1 and RIGHT sets -1, the reverse of the Y pair
                        // where up is +1.
                        gameUI.pieMenu.setStickX(1);
                    } else {
                        gameClient.getService(SelectionService.class).moveDpad(UINavigation.Direction.LEFT);
                    }
                } else {
                    gameUI.pieMenu.setStickX(0);
                    if (navigation != null) {
                        navigation.dpadPress(UINavigation.Direction.LEFT, false);
                    }
                }
            }
        });
        userInterfaceControls.addCommandHandler(CMD_NAVIGATION_RIGHT, new H5ECommandHandler() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public void execute(H5ECommandParams currentParams) {

                UINavigation navigation = WindowManager.getInstance(engine).getActiveNavigation();

                if ((Boolean) currentParams.getParameters()[0]) {
                    if (navigation != null) {
                        navigation.dpadPress(UINavigation.Direction.RIGHT, true);
                    } else if (gameUI.pieMenu.isVisible()) {
                        gameUI.pieMenu.setStickX(-1);
                    } else {
                        gameClient.getService(SelectionService.class).moveDpad(UINavigation.Direction.RIGHT);
                    }
                } else {
                    gameUI.pieMenu.setStickX(0);
                    if (navigation != null) {
                        navigation.dpadPress(UINavigation.Direction.RIGHT, false);
                    }
                }
            }
        });

        // A highlighted sidebar dismiss takes priority over active navigation. The handler ignores
        // the pressed flag.
        userInterfaceControls.addCommandHandler(CMD_NAVIGATION_ENTER, new SimpleCommandHandler() {
            @Override
            public void execute(final Boolean on) {
                if (gameUI.sidebarController.isDismissHighlighted()) {
                    gameUI.sidebarController.dismissNarrative();
                } else {
                    UINavigation navigation = WindowManager.getInstance(engine).getActiveNavigation();
                    if (navigation != null)
                        navigation.enter();
                }
            }
        });
        userInterfaceControls.addCommandHandler(CMD_NAVIGATION_EXIT, new SimpleCommandHandler() {
            @Override
            public void execute(final Boolean on) {
                UINavigation navigation = WindowManager.getInstance(engine).getActiveNavigation();
                if (navigation != null)
                    navigation.exit();
            }
        });
        userInterfaceControls.addCommandHandler(CMD_NAVIGATION_DELETE, new SimpleCommandHandler() {
            @Override
            public void execute(Boolean on) {
                UINavigation navigation = WindowManager.getInstance(engine).getActiveNavigation();
                if (navigation != null)
                    navigation.delete();
            }
        });
        // Reads the trigger Float at index 1. Above 0.6 it presses the right trigger on any active
        // navigation and, separately, calls actionBar.rightTrigger. Below -0.6 only navigation
        // gets a left press. Values in between, such as 0.55, do nothing.
        userInterfaceControls.addCommandHandler(CMD_NAVIGATION_TRIGGER, new H5ECommandHandler() {
            @Override
            public void execute(H5ECommandParams currentParams) {
                float value = (Float) currentParams.getParameters()[1];

                UINavigation navigation = WindowManager.getInstance(engine).getActiveNavigation();

                if (navigation != null) {
                    // Both thresholds are strict, so exactly 0.6 or -0.6 triggers nothing.
                    if (value > .6f) {
                        navigation.rightTriggerPress();
                    } else if (value < -0.6f) {
                        navigation.leftTriggerPress();
                    }
                }

                // This check runs even when no navigation is active, so the action bar reacts to
                // the right trigger outside menus too.
                if (value > .6f) {
                    gameUI.actionBar.rightTrigger();
                }
            }

            @Override
            public boolean isValid() {
                return true;
            }
        });

        // Controller pie menu
        userInterfaceControls.addCommandHandler(CMD_PIE_X, new H5ECommandHandler() {
            @Override
            public void execute(H5ECommandParams currentParams) {
                // The axis Float goes to the pie menu unchanged, with no threshold or deadzone
                // applied here.
                float value = (Float) currentParams.getParameters()[1];
                gameUI.pieMenu.setStickX(value);
            }

            @Override
            public boolean isValid() {
                return true;
            }
        });
        userInterfaceControls.addCommandHandler(CMD_PIE_Y, new H5ECommandHandler() {
            @Override
            public void execute(H5ECommandParams currentParams) {
                float value = (Float) currentParams.getParameters()[1];
                gameUI.pieMenu.setStickY(value);
            }

            @Override
            public boolean isValid() {
                return true;
            }
        });
    }
    //endregion

    //region ========== Process Input ==========
    public void clear() {
        // Drops queued commands, then disables the manager. deactivate() performs only the second
        // step.
        this.inputManager.clearCommandsToExecute();
        this.inputManager.setEnabled(false);
    }

    /**
     * Empties only the normal ship setup. Its bindings come back only when setupShipControls runs
     * again, for example through loadKeyboardScheme. The combat setup keeps its bindings.
     */
    public void onClearControllingObject() {
        shipControls.clear();
    }

    /**
     * Passes the step straight to the zoom handler. Positive values zoom in, following the
     * handlers above.
     */
    public void doZoom(float power) {
        zoomHandler.zoom(power);
    }

    public void zoomTo(float dest) {
        zoomHandler.zoomTo(dest);
    }

    //endregion

    //region ========== Permission-related controls ==========
    public void permitAccess(String username, String objectId, int level) {
        // The level is boxed into the Integer parameter, and denyAccess passes null in its place.
        doPermissionAction(username, objectId, level);
    }

    public void denyAccess(String username, String objectId) {
        doPermissionAction(username, objectId, null);
    }

    private void doPermissionAction(String entityname, String objectId, Integer level) {
    }

    //endregion

    //region ========== Group-related controls ==========
    public void createGroup(String groupName) {
    }

    public void deleteGroup(String groupName) {
    }

    public void acceptGroupInvite(String groupName) {
    }

    public void declineGroupInvite(String groupName) {
    }

    public void leaveGroup(String groupName) {
    }

    /**
     * Shares addOrRemoveFromGroup with removeFromGroup, which passes false instead of true.
     */
    public void inviteToGroup(String groupName, String userName) {
        addOrRemoveFromGroup(groupName, userName, true);
    }

    public void removeFromGroup(String groupName, String userName) {
        addOrRemoveFromGroup(groupName, userName, false);
    }

    private void addOrRemoveFromGroup(String groupName, String userName, boolean add) {
    }

    public void editGroup(String groupName, String description) {
    }

    private UPAspectReference findGroup(String groupName) {
        return null;
    }

    //endregion
    public boolean isInDirectCameraMode() {
        // True for the two modes that keep directCameraLocation: GHOST and FOLLOW_SELECTED.
        return (cameraMode == CameraMode.GHOST) || (cameraMode == CameraMode.FOLLOW_SELECTED);
    }

    public Vector2 getDirectCameraLocation() {
        // In follow mode this asks readOnObject to copy the followed object's core location into
        // directCameraLocation on every call. In ghost mode the stored value, as moved by
        // onBeforeDraw, is returned. The shared field itself is returned, not a copy.
        if (cameraMode == CameraMode.FOLLOW_SELECTED) {
            gameClient.readOnObject(ghostObjectRef, obj -> UPUtils.setVector2(directCameraLocation, obj.getCoreAspect().getLocation()));
        }

        return directCameraLocation;
    }

    /**
     * Prints the reset message even when the mode was already CHARACTER, since setCameraMode
     * returns early without printing.
     */
    public void setCameraCharacter() {
        setCameraMode(CameraMode.CHARACTER);
        gameUI.gameConsole.print("Camera mode reset");
    }

    /**
     * Returns at once for the same mode. Leaving GHOST re-enables action inputs, and entering
     * GHOST disables them. Moves between CHARACTER and FOLLOW_SELECTED only change the field. For
     * example, GHOST to FOLLOW_SELECTED calls activateActionInputs only.
     */
    private void setCameraMode(final CameraMode newCameraMode) {
        CameraMode oldCameraMode = cameraMode;
        if (oldCameraMode == newCameraMode)
            return;

        // The else-if plus the early return means at most one of the two input calls runs per mode
        // change.
        if (oldCameraMode == CameraMode.GHOST)
            activateActionInputs();
        else if (newCameraMode == CameraMode.GHOST)
            deactivateActionInputs();

        cameraMode = newCameraMode;
    }

    /**
     * From GHOST this goes to CHARACTER, not back to a previous FOLLOW_SELECTED. From either other
     * mode it enters GHOST.
     */
    public void toggleCameraGhost() {
        if (cameraMode == CameraMode.GHOST) {
            // toggle to CHARACTER (ghost mode is disabled)
            setCameraCharacter();
        } else {
            // toggle ghost mode on
            directCameraLocation.set(engine.getGameCamera().position.x, engine.getGameCamera().position.y);
            // The location is seeded from the game camera before the mode changes, so ghost
            // movement starts from the current view.
            setCameraMode(CameraMode.GHOST);
            gameUI.gameConsole.print("Ghost Mode activated");
        }
    }

    /**
     * A null reference only prints a message and leaves the mode and the followed object
     * unchanged.
     */
    public void setCameraFollowSelected(UPObjectReference objectRef) {
        if (objectRef == null) {
            gameUI.gameConsole.print("No object selected");
        } else {
            directCameraLocation.set(engine.getGameCamera().position.x, engine.getGameCamera().position.y);
            ghostObjectRef = objectRef;
            setCameraMode(CameraMode.FOLLOW_SELECTED);
            gameUI.gameConsole.print("Follow Mode activated");
        }
    }

    /**
     * CHARACTER is the default. Only GHOST and FOLLOW_SELECTED use directCameraLocation.
     */
    public static enum CameraMode {
        CHARACTER, FOLLOW_SELECTED, GHOST
    }

    /**
     * Per-frame hook: advances the zoom handler, moves the ghost camera, then updates combat-mode
     * rotation.
     */
    public void onBeforeDraw() {
        zoomHandler.onBeforeDraw();
        if (cameraMode == CameraMode.GHOST) {
            // ghostVelocity is added once per call with no time scaling, so the ghost camera speed
            // follows the frame rate.
            directCameraLocation.add(ghostVelocity);
        }

        combatModeManager.updateCombatModeRotation();
    }

    /**
     * Enables the manager, activates shipControls specifically rather than combatShipControls, and
     * clears the ignore-input flag.
     */
    public void activateActionInputs() {
    	inputManager.setEnabled(true);
        inputManager.activateControlSetup(shipControls);
        inputManager.setIgnoresInput(false);

    }

    /**
     * Keeps the manager enabled, removes the normal ship setup and sets the ignore-input flag.
     * clear() and deactivate() instead disable the manager.
     */
    public void deactivateActionInputs() {
    	inputManager.setEnabled(true);
        inputManager.deactivateControlSetup(shipControls);
        inputManager.setIgnoresInput(true);
    }

    /** Same as clear, but avoids doing the core clear-commands step */
    public void deactivate() {
    	inputManager.setEnabled(false);
    }

    /**
     * Flag values stored with each bindingData entry: combat 1, normal 2 and ghost 4 are single
     * bits. all is -1, whose two's-complement form has every bit set, so a bitwise AND with any
     * mode bit is non-zero.
     */
    private enum gameControlModes {
        combat(1),
        normal(2),
        ghost(4),
        all(-1);

        private final int gameControlModesValue;

        gameControlModes(int gameControlModesValue) {
            this.gameControlModesValue = gameControlModesValue;
        }

        public int getStatusFlagValue() {
            return gameControlModesValue;
        }
    }
    /**
     * Returns the static instance, which every GameControls shares and which each
     * loadKeyboardScheme call adds entries to.
     */
    public BindingData getBindingData() {
        return bindingData;
    }
}
