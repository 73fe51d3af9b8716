/*
 * Builds the AI dashboard sidebar window, turns its button presses into AI events sent through the
 * simulator's trigger service, and shows back the AI state the game reports. Outgoing requests
 * (stance, neutral behaviour, on/off, reset, move, follow, action, attack) go out as
 * `triggerCharacter` events; the AI's replies arrive through the `updateFrom*` and
 * `set*FromGraphicComponent` methods, which store the state and refresh button colours and the
 * status label. `buildSidebar` rebuilds the layout either as a flat desktop grid or as a mobile
 * bar whose three dropdown tables are opened and closed through the shared `isDropdownActive`
 * flag. Move targets pass through the shared `WaypointManager`, where holding shift queues a
 * waypoint instead of replacing the command. `setMapControls` must run before AI toggling, reset,
 * waypoint mode or `updatePosition`, since those use the map controls without a null check.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TooltipManager;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Log;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.NavigationShortcut;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.elements.GCAIPointer;
import com.elvovel.gamecomponents.client.elements.GCLabel;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.gamecomponents.client.windows.WindowManager;
import com.elvovel.html5engine.client.framework.DoubleClickListener;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.services.EventTriggerService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.gui.layers.GameBackgroundLayer;
import com.elvovel.voidspace.client.gui.map.MarkerMapControls;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.AIControllerAspect;
import com.elvovel.voidspace.shared.aspects.ai.AICombatState;
import com.elvovel.voidspace.shared.aspects.ai.AICommand;
import com.elvovel.voidspace.shared.aspects.ai.AICommandType;
import com.elvovel.voidspace.shared.aspects.ai.AINeutralBehaviour;
import com.elvovel.voidspace.shared.aspects.ai.AIStance;
import com.elvovel.voidspace.shared.services.Selectable;
import com.elvovel.voidspace.shared.services.SelectableObject;
import com.elvovel.voidspace.shared.services.SelectionService;

import java.util.ArrayList;
import java.util.List;

/**
 * Sidebar window that owns every AI control button plus the last known AI state (command, combat
 * state, stance, neutral behaviour, enabled flags) used to colour them and pick the status text.
 */
public class GCAIControls extends GCWindow {
    //UI Constants
    public static final float DEFAULT_Y_PROPORTION = 1f;
    /**
     * Initial window size handed to the superclass; `updatePosition` resets the height to this
     * value and caps the width against the screen width.
     */
    public final static int DEFAULT_WIDTH = 350;
    public final static int DEFAULT_HEIGHT = 200;
    /**
     * @see #updatePosition
     */
    public final static int MAX_HEIGHT_FROM_TOP = 280;
    public final static String DEFAULT_STYLE = "clear-window";
    public static final Color DEFAULT_COLOR = new Color(1, 1, 1, 1f);
    public static final Color HIGHLIGHT_COLOR = new Color(0.2f, 1f, 0.2f, 1f);
    /**
     * Shared by every button and dropdown, so the dropdowns can take the style of a chosen option
     * button in `updateUI`.
     */
    private static final ImageTextButton.ImageTextButtonStyle DEFAULT_BUTTON_STYLE = StyleFactory.INSTANCE.buttonStyleBlueYellowNoPadding;
    private static final float DESKTOP_HEIGHT_DIVISOR = 5f;
    private static final float MOBILE_HEIGHT_DIVISOR = 8f;

    //UI Elements
    private static final String TOGGLE_BUTTON_KEY = "images/GUI/ui2/AI-enable1";
    /**
     * Sprite keys passed to `withForegroundSpriteType` for each button's foreground image.
     */
    private static final String CLEAR_BUTTON_KEY = "images/GUI/ui2/AI-clear1";

    //Stance Buttons
    private static final String STANCE_PASSIVE_KEY = "images/GUI/ui2/AI-watch1";
    private static final String STANCE_AGGRESSIVE_BUTTON_KEY = "images/GUI/ui2/AI-attack1";
    private static final String STANCE_EVASIVE_BUTTON_KEY = "images/GUI/ui2/AI-evade1";
    private static final String STANCE_DEFENSIVE_RETALIATE_KEY = "images/GUI/ui2/AI-defensive-retaliate1";
    private static final String STANCE_DEFENSIVE_FLEE_KEY = "images/GUI/ui2/AI-defensive-flee1";


    //AI Commands
    private static final String NEUTRAL_AS_FRIEND_BUTTON_KEY = "images/GUI/ui2/AI-attack-enemy-only1";
    private static final String NEUTRAL_AS_ENEMY_BUTTON_KEY = "images/GUI/ui2/AI-attack-all1";
    private static final String CMD_ATTACK_BUTTON_KEY = "images/GUI/ui2/AI-attack1";
    private static final String CMD_FOLLOW_BUTTON_KEY = "images/GUI/ui2/AI-follow1";
    private static final String CMD_NAVIGATE_BUTTON_KEY = "images/GUI/ui2/AI-navigate1";


    //Fields
    private final VoidspaceSimulator simulator;
    private final EventTriggerService triggers;
    private final GameUI gameUI;
    private final WaypointManager waypointManager;
    /**
     * Stored through the `AICommand` copy constructor in `updateFromCommand`; null means no active
     * command, and `determineStatus` checks it only after the combat state.
     */
    private AICommand aiCommand;
    /**
     * Starts at NONE so the status falls through to the command or the stance until a combat state
     * is reported.
     */
    private AICombatState combatState = AICombatState.NONE;
    //UI State specific
    private final GCLabel title;
    private final H5ELabel statusLabel;
    /**
     * Navigation markers on the game layer; each one gets `removePointer` as its callback and is
     * dropped from this list when that runs.
     */
    private final List<GCAIPointer> pointers;

    //Buttons
    private final H5EButton toggleAIButton;
    private final H5EButton resetAIButton;
    private final H5EButton passiveStanceButton;
    private final H5EButton aggressiveStanceButton;
    private final H5EButton defensiveRetaliateStanceButton;
    private final H5EButton defensiveFleeStanceButton;
    private final H5EButton evasiveStanceButton;
    private final H5EButton neutralAsFriendButton;
    private final H5EButton neutralAsEnemyButton;
    private final H5EButton navigateButton;
    private final H5EButton followButton;
    private final H5EButton doActionButton;
    private final H5EButton attackButton;

    /**
     * Used only in the mobile layout. Each one opens its option table, and `updateUI` copies onto
     * it the style of the currently selected option.
     */
    private final H5EButton stanceDropdown;
    private final H5EButton neutralDropdown;
    private final H5EButton navigationDropdown;

    /**
     * Assigned in the instance initializer, which runs before the constructor body, so the
     * listener exists before any layer can ask for it.
     */
    private final EventListener instantMoveListener;

    /**
     * Mobile dropdown tables, null until the first mobile build. They are rebuilt whenever the
     * desktop layout has reparented their buttons.
     */
    private Table stanceTable;
    private Table neutralTable;
    private Table navigationTable;

    /**
     * Null until `setMapControls`; `buildSidebar` and `setNavigating` check for null, but the AI
     * toggle, reset, waypoint mode and `updatePosition` do not.
     */
    private GCAIMapControls mapControls;
    private MarkerMapControls markerMapControls;
    /**
     * The user's show/hide choice; `disableBar` can hide the window without changing it.
     */
    private boolean visibleInToolbar = false;
    /**
     * Both flags are written only by `setAIActiveFromGraphicComponent`; the toggle button sends a
     * request and waits for that callback instead of flipping the flag itself.
     */
    private boolean aiEnabled = true;
    private boolean aiInControl = true;
    private boolean navigating = false;
    private boolean disabled;
    private boolean mobileMode = false;
    /**
     * One flag for all three dropdowns, so at most one is open; pressing any dropdown while one is
     * open only closes it.
     */
    private boolean isDropdownActive = false;

    //Services
    private final ServiceProvider<SelectionService> SERVICE_Selection = ServiceProvider.forSimulatorFinder(this::getSimulator, SelectionService.class);
    /**
     * Both stay null until the first matching `updateFrom*` call; a null stance highlights no
     * stance button.
     */
    private AIStance stance;
    private AINeutralBehaviour neutralBehaviour;

    {
        // On a double click, converts the click into a world position and navigates there;
        // returning true marks the event as handled.
        instantMoveListener = new DoubleClickListener() {
            @Override
            public boolean onDoubleClick(InputEvent event, float x, float y) {
                // The cast requires this listener to be attached only to a stage that is a
                // `GameBackgroundLayer`.
                GameBackgroundLayer layer = (GameBackgroundLayer) event.getStage();
                triggerInstantMove(layer, x, y);
                return true;
            }
        };
    }

    /**
     * Creates every button before `buildSidebar(false)` lays them out, so the first layout is
     * always the desktop grid; `mobileModeSet` switches it later.
     */
    GCAIControls(H5ELayer layer, VoidspaceSimulator simulator, GameUI gameUI) {
        super(layer, DEFAULT_WIDTH, DEFAULT_HEIGHT, DEFAULT_STYLE);
        this.simulator = simulator;
        this.triggers = simulator.triggers();
        this.gameUI = gameUI;

        // Initialize waypointManager
        this.waypointManager = new WaypointManager(this, simulator);

        // Initialize toolbar
        this.padTop(-30);

        // Standard window setup
        setMovable(false);
        setPackOnOpen(true);
        // Only the child buttons take touches; the window background lets them through to the game
        // underneath.
        setTouchable(Touchable.childrenOnly);
        setCloseButtonEnabled(false);
        setCloseable(false);
        setClickThrough(true);
        setTouchable(Touchable.childrenOnly);
        // Caps each cell at 44x44 with 2 padding; the desktop branch of `buildSidebar` replaces
        // these defaults.
        this.defaults().maxHeight(44f).maxWidth(44f).pad(2f);

        // Initialize title
        title = new GCLabel(layer);
        title.setText("AI Dashboard");

        // Initialize statusLabel
        statusLabel = new H5ELabel(layer);
        statusLabel.setAlignment(Align.center);

        //Pointers
        pointers = new ArrayList<>();

        //Buttons
        toggleAIButton = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(TOGGLE_BUTTON_KEY)
                .withButtonListener(this::toggleAI)
                .withTooltip("Toggle the AI on/off")
                .build();
        resetAIButton = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(CLEAR_BUTTON_KEY)
                .withButtonListener(this::resetAI)
                .withTooltip("Clear AI settings")
                .build();
        passiveStanceButton = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(STANCE_PASSIVE_KEY)
                .withButtonListener(() -> onSetStance(AIStance.PASSIVE))
                .withTooltip("Ignore enemies even if they attack you")
                .build();
        aggressiveStanceButton = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(STANCE_AGGRESSIVE_BUTTON_KEY)
                .withButtonListener(() -> onSetStance(AIStance.AGGRESSIVE))
                .withTooltip("Attack nearby enemies")
                .build();
        defensiveRetaliateStanceButton = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(STANCE_DEFENSIVE_RETALIATE_KEY)
                .withButtonListener(() -> onSetStance(AIStance.DEFENSIVE_RETALIATE))
                .withTooltip("Defend yourself when attacked")
                .build();
        defensiveFleeStanceButton = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(STANCE_DEFENSIVE_FLEE_KEY)
                .withButtonListener(() -> onSetStance(AIStance.DEFENSIVE_FLEE))
                .withTooltip("Flee when attacked")
                .build();
        evasiveStanceButton = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(STANCE_EVASIVE_BUTTON_KEY)
                .withButtonListener(() -> onSetStance(AIStance.EVASIVE))
                .withTooltip("Flee from nearby enemies")
                .build();
        //Neutral Behaviour
        neutralAsFriendButton = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(NEUTRAL_AS_FRIEND_BUTTON_KEY)
                .withButtonListener(btn -> onNeutralsAsEnemy(false))
                .withTooltip("Treat neutrals as friends")
                .build();
        neutralAsEnemyButton = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(NEUTRAL_AS_ENEMY_BUTTON_KEY)
                .withButtonListener(btn -> onNeutralsAsEnemy(true))
                .withTooltip("Treat neutrals as enemies")
                .build();
        //AI Commands

        navigateButton = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(CMD_NAVIGATE_BUTTON_KEY)
                .withButtonListener(this::startWaypointMode)
                .withTooltip("Start navigation system")
                .build();
        followButton = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(CMD_FOLLOW_BUTTON_KEY)
                .withButtonListener(this::commandFollow)
                .withTooltip("Follow selected target")
                .build();
        doActionButton = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(CMD_FOLLOW_BUTTON_KEY)
                .withButtonListener(this::commandAction)
                .withTooltip("Do action on target")
                .build();
        attackButton = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(CMD_ATTACK_BUTTON_KEY)
                .withButtonListener(this::commandAttack)
                .withTooltip("Attack selected target")
                .build();

        //Dropdowns
        stanceDropdown = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withButtonListener(this::toggleStanceDropdown)
                .build();
        neutralDropdown = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withButtonListener(this::toggleNeutralDropdown)
                .build();
        navigationDropdown = ButtonBuilder.inLayer(layer)
                .withStyle(DEFAULT_BUTTON_STYLE)
                .withForegroundSpriteType(CMD_NAVIGATE_BUTTON_KEY)
                .withButtonListener(this::toggleNavigationDropdown)
                .build();


        //Build the ui
        buildSidebar(false);

        //Connect PIE-Menu button
        gameUI.pieMenu.registerAction(() -> {
            if (!gameUI.sidebarController.isToggledOn()) {
                gameUI.sidebarController.toggle();
            }
            gameUI.sidebarController.aiButtonClicked();
            TooltipManager.getInstance().hideAll();
        }, "images/GUI/ui2/button-ai1-normal.png", "AI Controls", "No banner", 7);

        // Navigation setup
        enableNavigation();
        navigation.addShortcut(NavigationShortcut.create((Actor) null, (Actor) null, NavigationShortcut.Trigger.Exit)
                .setAction(() -> {
                    navigation.setActiveState(false);
                    close();
                }));
    }

    /**
     * Passes avoidance waypoints straight to the waypoint manager.
     */
    public void updateAvoidanceWaypoint(List<UPVector> waypoints) {
        waypointManager.updateAvoidanceWaypoint(waypoints);
    }

    /**
     * The given layer must be a `GameBackgroundLayer`, because the listener casts its stage to
     * one.
     */
    public void addInstantMoveListener(H5ELayer backgroundLayer) {
        backgroundLayer.addListener(instantMoveListener);
    }

    /**
     * Refuses with a system message while the AI is off. Otherwise it ends any touch drag on both
     * the game and map control managers before issuing the move, so manual steering does not keep
     * running alongside it.
     */
    public void navigateToFromDoubleClick(UPVector location) {
        //--Check if AI is enabled
        if (!isAIEnabled()) {
            simulator.getGameClient().showSystemMessage("You must enable AI before you can use auto-navigation");
            return;
        }

        //-- Lock the movement
        simulator.getGraphicsEngine().getGameLayer().getControlManager().onTouchStop(0, 0, 0);
        simulator.getGraphicsEngine().getMapLayer().getControlManager().onTouchStop(0, 0, 0);

        navigateTo(location);
    }

    public MarkerMapControls getMarkerMapControls() {
        return markerMapControls;
    }

    /**
     * Closes any open dropdown first, then turns on map waypoint mode unless a route is already
     * running.
     */
    private void startWaypointMode() {
        hideDropdowns();

        if (navigating) return;

        mapControls.toggleOn();
    }

    /**
     * Ignored on desktop. When a dropdown is open, the rebuild hides all three tables; for
     * example, opening stance and then pressing neutral only closes stance, and a second press
     * opens neutral.
     */
    public void toggleStanceDropdown() {
        if (!mobileMode) return;
        if (isDropdownActive) {
            buildSidebar(mobileMode);
            isDropdownActive = false;
        } else {
            stanceTable.setVisible(true);
            isDropdownActive = true;
        }
    }

    public void toggleNeutralDropdown() {
        if (!mobileMode) return;
        if (isDropdownActive) {
            buildSidebar(mobileMode);
            isDropdownActive = false;
        } else {
            neutralTable.setVisible(true);
            isDropdownActive = true;
        }
    }

    public void toggleNavigationDropdown() {
        if (!mobileMode) return;
        if (isDropdownActive) {
            buildSidebar(mobileMode);
            isDropdownActive = false;
        } else {
            navigationTable.setVisible(true);
            isDropdownActive = true;
        }
    }

    /**
     * Follow the selected object, or move to the selected location if the selection is not an
     * object. With shift held, the command is queued with AddCommand during navigation; otherwise
     * it is sent with SetCommand carrying the planned waypoints so the ship passes them first.
     * Early returns leave an open dropdown open.
     */
    private void commandFollow() {
        Selectable selection = SERVICE_Selection.get().getSelection();

        //If there is no selection then don't send the command
        if (selection == null) {
            simulator.getGameClient().showGameMessage("No valid target selected");
            return;
        }

        // Object selections become a FOLLOW command, while other selections are treated as a place
        // and take the `navigateTo` path.
        if (selection instanceof SelectableObject) {
            UPObjectReference selectionObj = ((SelectableObject) selection).getObjectReference();

            //Make sure we aren't trying to follow ourselves
            if (selectionObj.equals(simulator.getLocalControlledObject())) {
                simulator.getGameClient().showGameMessage("No valid target selected");
                return;
            }

            AICommand command = new AICommand(AICommandType.FOLLOW);
            command.target = selectionObj;
            if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT)) {
                if (isNavigating()) {
                    triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_AddCommand, command);
                } else {
                    command.waypoints = waypointManager.getPlannedWaypoints();
                    triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_SetCommand, command);
                }
            } else {
                triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_SetCommand, command);
            }
        } else {
            UPVector location = selection.getLocation();
            if (location == null) {
                simulator.getGameClient().showGameMessage("No valid target selected");
                return;
            }
            navigateTo(location);
        }
        hideDropdowns();
    }

    /**
     * Same selection handling as `commandFollow`, but object targets become an ACTION command
     * through `navigateToAndDoAction`.
     */
    private void commandAction() {
        Selectable selection = SERVICE_Selection.get().getSelection();

        //If there is no selection then don't send the command
        if (selection == null) {
            simulator.getGameClient().showGameMessage("No valid target selected");
            return;
        }

        if (selection instanceof SelectableObject) {
            navigateToAndDoAction(((SelectableObject) selection).getObjectReference());
        } else {
            UPVector location = selection.getLocation();
            if (location == null) {
                simulator.getGameClient().showGameMessage("No valid target selected");
                return;
            }
            navigateTo(location);
        }
        hideDropdowns();
    }

    /**
     * Rejects the locally controlled object as a target. Shift handling matches `commandFollow`:
     * queue while navigating, or set with the planned waypoints; without shift, a bare SetCommand
     * replaces the current orders.
     */
    public void navigateToAndDoAction(UPObjectReference selectionObj) {
        //Make sure we aren't targeting ourselves
        if (selectionObj.equals(simulator.getLocalControlledObject())) {
            simulator.getGameClient().showGameMessage("No valid target selected");
            return;
        }

        AICommand command = new AICommand(AICommandType.ACTION);
        command.target = selectionObj;
        if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT)) {
            if (isNavigating()) {
                triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_AddCommand, command);
            } else {
                command.waypoints = waypointManager.getPlannedWaypoints();
                triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_SetCommand, command);
            }
        } else {
            triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_SetCommand, command);
        }
    }

    /**
     * Moves to the selection's location, which works for object and location selections alike; it
     * leaves dropdowns as they are.
     */
    public void navigateToSelection() {
        Selectable selection = SERVICE_Selection.get().getSelection();

        //If there is no selection then don't send the command
        if (selection == null) {
            simulator.getGameClient().showGameMessage("No valid target selected");
            return;
        }

        UPVector location = selection.getLocation();
        if (location == null) {
            simulator.getGameClient().showGameMessage("No valid target selected");
            return;
        }
        navigateTo(location);
    }

    /**
     * Always places a pointer at the target. With shift, the point joins the planned route and
     * `startNavigate` takes over; without shift, the planned route is cleared and a
     * single-waypoint MOVE replaces the current command.
     */
    public void navigateTo(UPVector location) {
        AICommand command = new AICommand(AICommandType.MOVE);
        command.waypoints = new ArrayList<>();
        command.waypoints.add(location);

        addNavigationPointer(location, 1f);

        if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT)) {
            waypointManager.createWaypoint(location);
            waypointManager.startNavigate();
        } else {
            waypointManager.clearPlannedWaypoints();
            triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_SetCommand, command);
        }
    }

    /**
     * The pointer is drawn on the game layer at the world position, and `scale` sets its size.
     */
    public void addNavigationPointer(UPVector location, float scale) {

        pointers.add(new GCAIPointer(getSimulator().getGameClient().getGraphicsEngine().getGameLayer(),
                new Vector2(location.x, location.y), this::removePointer, scale));
    }

    /**
     * Hides the pointer, removes it from its stage and drops it from the list; each pointer calls
     * this on itself.
     */
    public void removePointer(GCAIPointer pointer) {
        pointer.setVisible(false);
        pointer.remove();
        pointers.remove(pointer);
    }

    /**
     * Reused buffer for `triggerInstantMove`; each call overwrites it.
     */
    private final Vector2 temp = new Vector2();

    /**
     * Converts stage coordinates to screen coordinates, then unprojects them through the game
     * viewport to get a world position.
     */
    public void triggerInstantMove(GameBackgroundLayer layer, float x, float y) {
        this.temp.set(x, y);
        layer.stageToScreenCoordinates(this.temp);
        layer.getEngine().getGameViewport().unproject(this.temp);
        navigateToFromDoubleClick(UPUtils.toUPVector(this.temp));
    }

    /**
     * Uses the selected object reference directly, so location-only selections give null and are
     * rejected. There is no shift queueing: attack always replaces the current command.
     */
    private void commandAttack() {
        UPObjectReference selection = SERVICE_Selection.get().getSelectionObject();
        if (selection == null || selection.equals(simulator.getLocalControlledObject())) {
            simulator.getGameClient().showGameMessage("No valid target selected");
            return;
        }

        AICommand command = new AICommand(AICommandType.ATTACK);
        command.target = selection;

        triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_SetCommand, command);
        hideDropdowns();
    }

    private void updateStatus() {
        String status = determineStatus();

        statusLabel.setText(status);
    }

    /**
     * Priority order: off, direct control, combat state, command, stance, then an empty string.
     * For example, enabled and in control with HUNT and a FOLLOW command gives "Hunting", because
     * the combat state wins.
     */
    private String determineStatus() {
        if (!aiEnabled) {
            return "Turned Off";
        }

        if (!aiInControl) {
            return "Direct Control";
        }

        // Check for immediate combat state
        if (combatState != null && combatState != AICombatState.NONE) {
            switch (combatState) {
                case HUNT:
                    return "Hunting";
                case FLEE:
                    return "Fleeing";
                case RETURN:
                    return "Returning";
            }
            //If new combat states are added, add in the handling above and remove this
            Log.error("Unexpected combat-state " + combatState, new IllegalStateException("Unexpected combat-state " + combatState));
            return "Unknown State";
        }
        // Check for current command
        if (aiCommand != null) {
            // ACTION shows the same text as MOVE.
            switch (aiCommand.type) {
                case ATTACK:
                    return "Attacking";
                case FOLLOW:
                    return "Following";
                case ACTION:
                    return "Navigating";
                case MOVE:
                    return "Navigating";
                case MISSILE:
                    return "Ramming";
            }
            //If new AICommands are added, add in the handling above and remove this
            Log.error("Unexpected command type " + aiCommand.type, new IllegalStateException("Unexpected command type " + aiCommand.type));
            return "Unknown Command";
        }
        // Check for stance or default
        if (stance != null) {
            // AGGRESSIVE, INFECTED and EVASIVE all show "Watching"; CUSTOM shows nothing.
            switch (stance) {
                case AGGRESSIVE:
                case INFECTED:
                case EVASIVE:
                    return "Watching";
                case DEFENSIVE_FLEE:
                case DEFENSIVE_RETALIATE:
                    return "Defensive";
                case PASSIVE:
                    return "Inactive";
                case CUSTOM:
                    return "";
            }
            //If new stances are added, add in the handling above and remove this
            Log.error("Unexpected stance " + stance, new IllegalStateException("Unexpected stance " + stance));
            return "Unknown Stance";
        }

        return "";
    }

    /**
     * Requests the opposite of the last reported enabled state; the local flag changes only when
     * the game reports back.
     */
    private void toggleAI() {
        changeAIEnabled(!aiEnabled);
    }

    public WaypointManager getWaypointManager() {
        return waypointManager;
    }

    public void setNavigatingFromGraphicComponent(boolean navigating) {
        setNavigating(navigating);
    }

    /**
     * Does nothing when the value is unchanged, so map controls are told only about real
     * transitions.
     */
    private void setNavigating(boolean navigating) {
        if (this.navigating == navigating) return;
        this.navigating = navigating;
        if (mapControls != null) mapControls.onNavigatingUpdated();
    }

    public boolean isNavigating() {
        return navigating;
    }

    /**
     * false selects NONE rather than a distinct friendly value.
     */
    private void onNeutralsAsEnemy(boolean on) {
        AINeutralBehaviour aiNeutralBehaviour;
        if (on) {
            aiNeutralBehaviour = AINeutralBehaviour.AS_ENEMY;
        } else {
            aiNeutralBehaviour = AINeutralBehaviour.NONE;
        }

        triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_SetNeutralBehaviour, aiNeutralBehaviour);
        hideDropdowns();
    }

    private void onSetStance(AIStance stance) {
        triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_SetStance, stance);
        hideDropdowns();
    }

    /**
     * Rebuilding the layout is what hides the open table; when no dropdown is open, nothing
     * changes.
     */
    private void hideDropdowns() {
        if (isDropdownActive) {
            buildSidebar(mobileMode);
            isDropdownActive = false;
        }
    }

    /**
     * null clears the stored command and the planned route and ends navigation. A MOVE loads its
     * waypoints and marks navigation active. Other command types leave the navigating flag as it
     * was.
     */
    public void updateFromCommand(AICommand command) {
        if (command == null) {
            aiCommand = null;
            waypointManager.clearPlannedWaypoints();
            setNavigatingFromGraphicComponent(false);
        } else {
            aiCommand = new AICommand(command);
            if (command.type == AICommandType.MOVE) {
                waypointManager.updateWaypointsFromCommand(command.waypoints);
                setNavigatingFromGraphicComponent(true);
            }
        }
        updateStatus();
    }

    /**
     * Only the status text depends on the combat state, so only that is refreshed, while stance
     * and neutral changes refresh the whole UI.
     */
    public void updateFromCombatState(AICombatState combatState) {
        this.combatState = combatState;
        updateStatus();
    }

    public void updateFromStance(AIStance stance) {
        this.stance = stance;
        updateUI();
    }

    public void updateFromNeutralBehaviour(AINeutralBehaviour neutralBehaviour) {
        this.neutralBehaviour = neutralBehaviour;
        updateUI();
    }

    /**
     * Clears only the planned waypoints; the stored command and pointers stay.
     */
    public void onClearOnGraphicComponent() {
        waypointManager.clearPlannedWaypoints();
    }

    public boolean isAIEnabled() {
        return this.aiEnabled;
    }

    /**
     * Removes every cell and re-adds them. Mobile: a three-column grid of title, status,
     * toggle/spacer/reset, the three dropdown buttons, then the three hidden option tables below
     * them. Desktop: title, then toggle/status/reset, then rows of 5 stance, 2 neutral and 4
     * command buttons. Map controls are rebuilt last when they are set.
     */
    private void buildSidebar(final boolean mobileMode) {

        clearChildren();

        if (mobileMode) {
            this.top();
            Table buttons = new Table();
            this.add(buttons).center().padLeft(50).padTop(60).grow();
            buttons.add(title).colspan(3);
            title.setAlignment(Align.center);

            buttons.row();

            buttons.add(statusLabel).colspan(3);
            buttons.row();
            // These defaults apply only to cells added after this line, so the title and status
            // keep their own sizing.
            buttons.defaults().width(44f).maxHeight(25f).pad(5).top();


            buttons.add(toggleAIButton);
            // Empty spacer that pushes toggle and reset out to the first and third columns.
            buttons.add().fillX();
            buttons.add(resetAIButton);


            // Negative padding pulls the row up toward the one above.
            buttons.row().padTop(-15);

            buttons.add(stanceDropdown);
            buttons.add(neutralDropdown);
            buttons.add(navigationDropdown);

            buttons.row().padTop(-20);


            // The three dropdown tables are created on the first mobile build, and again whenever
            // the desktop layout has taken their buttons; otherwise they are reused. That is why
            // neutralTable and navigationTable share this check.
            if (stanceTable == null || passiveStanceButton.getParent() != stanceTable) {
                stanceTable = new Table();
                stanceTable.top().left();
                stanceTable.defaults().width(44f).minHeight(25f).top().padTop(5);
                stanceTable.add(passiveStanceButton);
                stanceTable.row();
                stanceTable.add(evasiveStanceButton);
                stanceTable.row();
                stanceTable.add(defensiveFleeStanceButton);
                stanceTable.row();
                stanceTable.add(defensiveRetaliateStanceButton);
                stanceTable.row();
                stanceTable.add(aggressiveStanceButton);
                stanceTable.setSize(44f, 140f);

                neutralTable = new Table();
                neutralTable.top().left();
                neutralTable.defaults().minHeight(25f).top().padTop(5);
                neutralTable.add(neutralAsFriendButton);
                neutralTable.row();
                neutralTable.add(neutralAsEnemyButton);

                navigationTable = new Table();
                navigationTable.top().left();
                navigationTable.defaults().minHeight(25f).top().padTop(5);
                navigationTable.add(navigateButton);
                navigationTable.row();
                navigationTable.add(followButton);
                navigationTable.row();
                navigationTable.add(doActionButton);
                navigationTable.row();
                navigationTable.add(attackButton);
            }

            // Each table sits in the column under its dropdown button.
            buttons.add(stanceTable);
            buttons.add(neutralTable);
            buttons.add(navigationTable);

            // All tables start hidden after each rebuild; the toggle methods show one at a time.
            stanceTable.setVisible(false);
            neutralTable.setVisible(false);
            navigationTable.setVisible(false);

        } else {
            this.top();
            this.add(title).maxWidth(300f).colspan(5).expandX();

            // Set after the title so the title cell keeps its own sizing.
            this.defaults().maxHeight(44f).expandY().minHeight(40f).top().padTop(5).growX();
            this.row();
            this.add(toggleAIButton);
            // Spans three columns so this row totals five, matching the stance row.
            this.add(statusLabel).center().maxWidth(300f).colspan(3);
            this.add(resetAIButton);

            this.row();
            this.add(passiveStanceButton);
            this.add(evasiveStanceButton);
            this.add(defensiveFleeStanceButton);
            this.add(defensiveRetaliateStanceButton);
            this.add(aggressiveStanceButton);

            this.row();
            this.add(neutralAsFriendButton);
            this.add(neutralAsEnemyButton);

            this.row();
            this.add(navigateButton);
            this.add(followButton);
            this.add(doActionButton);
            this.add(attackButton);
        }

        if (mapControls != null) {
            mapControls.buildSidebar(mobileMode);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    /**
     * Stores the mode that gates the dropdown toggles and rebuilds the layout for it.
     */
    public void mobileModeSet(boolean mobileMode) {
        this.mobileMode = mobileMode;
        buildSidebar(mobileMode);
    }

    /**
     * Callback from the game with the real AI state; it refreshes colours and status.
     */
    public void setAIActiveFromGraphicComponent(boolean active, boolean aiInControl) {
        this.aiEnabled = active;
        this.aiInControl = aiInControl;
        updateUI();
    }

    /**
     * Recolours the stance buttons and copies the current stance's style onto the stance dropdown,
     * colours the toggle button, mirrors the neutral choice onto its dropdown, then refreshes the
     * status.
     */
    void updateUI() {
        //Update Stance Button UI
        setStanceButtonColor(passiveStanceButton, AIStance.PASSIVE);
        setStanceButtonColor(evasiveStanceButton, AIStance.EVASIVE);
        setStanceButtonColor(defensiveRetaliateStanceButton, AIStance.DEFENSIVE_RETALIATE);
        setStanceButtonColor(defensiveFleeStanceButton, AIStance.DEFENSIVE_FLEE);
        setStanceButtonColor(aggressiveStanceButton, AIStance.AGGRESSIVE);
        setStanceButtonColor(passiveStanceButton, AIStance.PASSIVE);

        // Update AI toggle button UI
        toggleAIButton.setColor(getButtonColor(aiEnabled));

        // Update neutral buttons
        boolean neutralAsEnemy = neutralBehaviour == AINeutralBehaviour.AS_ENEMY;
        neutralDropdown.setStyle((neutralAsEnemy ? neutralAsEnemyButton : neutralAsFriendButton).getStyle());
        neutralAsEnemyButton.setColor(getButtonColor(neutralAsEnemy));
        neutralAsFriendButton.setColor(getButtonColor(!neutralAsEnemy));

        updateStatus();
    }

    /**
     * Compares the returned constant by reference, which matches only when this button's stance
     * equals the current one. That button's style then goes onto the stance dropdown; with a null
     * stance, no button matches and the dropdown style is left unchanged.
     */
    private void setStanceButtonColor(H5EButton button, AIStance stance) {
        if (getButtonColor(stance == this.stance) == HIGHLIGHT_COLOR) {
            stanceDropdown.setStyle(button.getStyle());
            button.setColor(GCAIControls.HIGHLIGHT_COLOR);
        } else {
            button.setColor(GCAIControls.DEFAULT_COLOR);
        }
    }

    private Color getButtonColor(boolean active) {
        if (active) {
            return GCAIControls.HIGHLIGHT_COLOR;
        } else {
            return GCAIControls.DEFAULT_COLOR;
        }
    }

    /**
     * Sends the request, then clears the client-side waypoint state and leaves waypoint-setting
     * mode whichever way the switch goes.
     */
    private void changeAIEnabled(boolean enabled) {
        triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_InputChangeAiActive, enabled);
        if (enabled)
            getSimulator().getGameClient().showSystemMessage("You can double-click or double-tap to instantly set a waypoint and navigate to it");

        //Basically calling Reset so that the Client UI gets cleared
        mapControls.onClear();
        mapControls.setSettingWaypoints(false);
    }

    /**
     * Asks the game to reset the AI and clears local map waypoint state the same way as toggling.
     */
    public void resetAI() {
        triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_ResetAI);
        mapControls.onClear();
        mapControls.setSettingWaypoints(false);
    }

    /**
     * Shows the window and registers its keyboard navigation with the window manager.
     */
    @Override
    public void open() {
        visibleInToolbar = true;
        setVisible(true);
        navigation.setActiveState(true);
        WindowManager.getInstance(getEngine()).registerNavigation(navigation);
    }

    /**
     * Flips only the visibility; navigation registration is unchanged.
     */
    public void toggle() {
        visibleInToolbar ^= true;
        setVisible(visibleInToolbar);
    }

    /**
     * A disabled bar stays hidden; enabling it again restores the user's toolbar choice.
     * Navigation is unregistered and deactivated in both cases.
     */
    void disableBar(boolean disable) {
        disabled = disable;
        setVisible(visibleInToolbar && !disable);
        WindowManager.getInstance(getEngine()).unregisterNavigation(navigation);
        navigation.setActiveState(false);
    }

    boolean isVisibleInToolbar() {
        return visibleInToolbar;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Width is min(70 on mobile or 350, width / 5); for example, a 1000-wide desktop screen gives
     * 200 and a 1920-wide one gives 350. On mobile the title height is also subtracted from y.
     * Both map control panels must already be set.
     */
    public void updatePosition(int width, int height) {
        boolean mobileMode = gameUI.isMobileMode();
        this.setHeight(DEFAULT_HEIGHT);
        this.setWidth(UPMath.min(mobileMode ? 70 : DEFAULT_WIDTH, width / 5));

        // For any non-negative height this evaluates to MAX_HEIGHT_FROM_TOP, i.e. 280.
        float distanceFromTop = UPMath.max((height * 0f), MAX_HEIGHT_FROM_TOP);

        this.setPosition(24, height - distanceFromTop - this.getHeight() - (mobileMode ? title.getHeight() : 0));
        this.capLeft();

        mapControls.updatePosition(width, height);
        markerMapControls.updatePosition(width, height);
    }

    VoidspaceSimulator getSimulator() {
        return simulator;
    }

    /**
     * Must be called before toggling the AI, resetting, entering waypoint mode or positioning,
     * since those use these panels without a null check.
     */
    void setMapControls(GCAIMapControls mapControls, MarkerMapControls markerMapControls) {
        this.mapControls = mapControls;
        this.markerMapControls = markerMapControls;
    }

    public GCAIMapControls getMapControls() {
        return mapControls;
    }
}
