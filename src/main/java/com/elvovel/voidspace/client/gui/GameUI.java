/*
 * Builds the in-game heads-up display on the engine's underlay, UI, overlay and map layers, and
 * keeps it laid out as the window changes. The constructor creates each widget once and registers
 * an Escape-key listener, a fullscreen-window handler and a resize handler. onResize recomputes
 * every position and rebuilds the top bar in one of two layouts: two separate toolbars when the
 * window is wide enough, or a single scrollable strip when it is not. changeToolbarScale and
 * setMobileMode resize widgets but leave placement to the next onResize, while the show/hide and
 * toggle methods share state through flags, a pop-up counter and a list of actors that follow the
 * UI layer's visibility.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TooltipManager;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.WindowPieMenu;
import com.elvovel.gamecomponents.client.dialogs.GCChangeLogDialog;
import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionBar;
import com.elvovel.gamecomponents.client.windows.WindowManager;
import com.elvovel.html5engine.client.framework.H5EContainer;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.H5ETiledImage;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.map.MapControls;
import com.elvovel.voidspace.client.gui.map.MapUILayer;
import com.elvovel.voidspace.client.gui.map.MarkerMapControls;
import com.elvovel.voidspace.client.gui.map.MiniMapActor;
import com.elvovel.voidspace.client.realms.RealmClientService;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.GaugeService;

import java.util.ArrayList;
import java.util.List;

public class GameUI {

    /**
     * Used only by openPopup to report a discarded pop-up.
     */
    private static final Logger log = Logger.getLogger(GameUI.class);


    /**
     * Multiplied by toolbarScale in changeToolbarScale, so at scale 1.5 the side toolbars become
     * 55.5 px tall.
     */
    private static final int DEFAULT_TOOLBAR_HEIGHT = 37; // Used for several H5EContainers
    /**
     * Gap between a toolbar's inner table and the toolbar's straight outer edge; onResize also
     * counts it twice in totalBarWidth.
     */
    private static final int EDGE_PADDING = 12;
    private static final int LEFT_CORNER_PADDING = 100; // Used to pad left side of trapezoid
    /**
     * onResize adds this back when placing the right toolbar, so that toolbar's right edge ends
     * this many px past the options menu's left edge.
     */
    private static final int RIGHT_CORNER_PADDING = 100; // Used to pad right side of trapezoid

    /**
     * Reflects whether both touch control managers are enabled; only show/hideOnScreenControls
     * change it, independent of the UI layer's visibility.
     */
    private boolean onScreenControlsVisible = true;
    /**
     * Number of pop-ups still open; openPopup refuses new ones at 5, and each dialog decrements it
     * when closed by either button or by dismissal.
     */
    private int popupCount = 0;

    /**
     * Last scale accepted by changeToolbarScale; the fullscreen handler reapplies it to the
     * options menu when the console is enabled.
     */
    private float toolbarScale = 1.0f;
    /**
     * Set only through setMobileMode; selects the mobile console mode, the larger tooltip offset
     * and the 75 px gauge sidebar offset.
     */
    private boolean mobileMode = false;
    /**
     * Remembers whether the previous resize was at the minimum UI resolution, so the system
     * message fires once on entering that state rather than on every resize.
     */
    private boolean minimumResolution = false;

    /**
     * These actors are placed on the underlay layer, so hideUI and showUI set their visibility
     * explicitly along with the UI layer.
     */
    private final List<Actor> actorsTiedToUILayerVisibility = new ArrayList<>();

    private final VoidspaceGraphicsEngine engine;
    private final VoidspaceSimulator simulator;
    private final GameClient gameClient;
    /**
     * Resolved on every call with get(); the result can be null, so each caller here checks it
     * before use.
     */
    ServiceProvider<GaugeService> SERVICE_Gauges;

    public final WindowPieMenu pieMenu;
    public final Image aimLine;
    public final H5ELabel speedLabel;
    /**
     * Each label's cell is kept so its layout can be changed later; setFloorPosition rewrites the
     * energy cell's bottom padding.
     */
    public final Cell<?> speedLabelCell;
    public final H5ELabel oxygenLabel;
    public final Cell<?> oxygenLabelCell;
    public final H5ELabel energyLabel;
    public final Cell<?> energyLabelCell;
    public final GameConsole gameConsole;

    private final OnScreenCurrencyBar onScreenCurrencyBar;
    private final H5EContainer rightToolbar;
    private final Table rightToolbarTable;
    private final H5EContainer leftToolbar;
    private final Table leftToolbarTable;
    private final H5EContainer leftCorner;

    /**
     * Not final, because changeToolbarScale swaps in a new instance built at the new button size;
     * only the next onResize places that replacement into a toolbar.
     */
    public MainToolbar mainToolbar;
    public final OptionsMenu optionsMenu;
    public final RadarControl radarControl;
    public final ZoomControls zoomControls;
    /**
     * Holds zoomControls and mainToolbar only when onResize finds the window too narrow for the
     * two-toolbar layout.
     */
    private final H5EScrollablePane toolbarPane;
    public final MapControls mapControls;
    public final GroupManagementUI groupManagementUI;
    public final StatusMessage statusMessage;
    public final GCChangeLogDialog changeLogDialog;
    public final GCAIControls aiControls;
    public final GCSidebarController sidebarController;
    public final GCActionsListDialog actionsListDialog;
    private final H5EButton actionListButton;
    public final GCActionBar actionBar;
    public final RealmClientService realmClientService;
    private final MiniMapActor miniMapActor;

    /**
     * Order matters here: the sidebar controller needs aiControls, the map sidebar widgets are
     * registered through the sidebar controller, and the action bar needs actionListButton. The
     * resize handler is registered last, once every widget it positions exists.
     */
    public GameUI(GameClient gc) {
        engine = Dev.checkNotNull(gc.getGraphicsEngine());
        simulator = Dev.checkNotNull(gc.getSimulator());
        gameClient = gc;
        UILayer uiLayer = gc.getGraphicsEngine().getUILayer();
        UILayer uiUnderlayLayer = engine.getUiUnderlayLayer();
        MapUILayer mapUILayer = gc.getGraphicsEngine().getMapUILayer();

        //Initialize Control Manager
        engine.getGameLayer().initTouchControl(gc, engine.getUILayer());
        // Each layer's touch control is bound to its own UI layer; hide/showOnScreenControls later
        // enable or disable both of these control managers.
        engine.getMapLayer().initTouchControl(gc, engine.getMapUILayer());

        //Initialize Gauge Services
        SERVICE_Gauges = ServiceProvider.forSimulator(simulator, GaugeService.class);

        //Static UI elements
        pieMenu = new WindowPieMenu(uiLayer);

        //Add a nice aim indicator
        aimLine = new H5ETiledImage(uiUnderlayLayer, 5, 3000, "GUI/targetting-pointer1.png");
        // Starts centred on the UI layer with bottom alignment; setAimRotation and
        // transformAimLine later offset it according to its rotation.
        uiUnderlayLayer.addActorToTop(aimLine);
        aimLine.setHeight(26);
        aimLine.setWidth(5);
        aimLine.setColor(1, 1, 1, 0.17f);
        aimLine.setAlign(Align.bottom);
        aimLine.setX(uiLayer.getWidth() / 2);
        aimLine.setY(uiLayer.getHeight() / 2);

        speedLabel = new H5ELabel(uiUnderlayLayer);
        speedLabel.setStyle(uiUnderlayLayer.getEngine().getSkin().get("label-mono", Label.LabelStyle.class));
        speedLabel.setColor(Color.WHITE);
        speedLabel.setAlignment(Align.right);
        // Each label takes its own row of the bottomCenter table, so speed, oxygen and energy
        // stack top to bottom in that order within a fixed 50 px column.
        speedLabelCell = uiUnderlayLayer.bottomCenter.add(speedLabel).center().width(50);
        uiUnderlayLayer.bottomCenter.row();
        actorsTiedToUILayerVisibility.add(speedLabelCell.getActor());

        oxygenLabel = new H5ELabel(uiUnderlayLayer);
        oxygenLabel.setStyle(uiUnderlayLayer.getEngine().getSkin().get("label-mono", Label.LabelStyle.class));
        oxygenLabel.setColor(Color.WHITE);
        oxygenLabel.setAlignment(Align.center);
        oxygenLabelCell = uiUnderlayLayer.bottomCenter.add(oxygenLabel).center().width(50);
        uiUnderlayLayer.bottomCenter.row();
        actorsTiedToUILayerVisibility.add(oxygenLabelCell.getActor());

        energyLabel = new H5ELabel(uiUnderlayLayer);
        energyLabel.setStyle(uiUnderlayLayer.getEngine().getSkin().get("label-mono", Label.LabelStyle.class));
        energyLabel.setColor(Color.WHITE);
        energyLabel.setAlignment(Align.center);
        energyLabel.setText("");
        // Energy is the last row, so its bottom padding (20 here) sets the gap under the whole
        // stack; setFloorPosition later replaces it with y + 120.
        energyLabelCell = uiUnderlayLayer.bottomCenter.add(energyLabel).center().padBottom(20).width(50);
        uiUnderlayLayer.bottomCenter.row();
        actorsTiedToUILayerVisibility.add(energyLabelCell.getActor());

        gameConsole = new GameConsole(gc);
        onScreenCurrencyBar = new OnScreenCurrencyBar(gc);
        uiLayer.addActorToTop(onScreenCurrencyBar);

        rightToolbar = new H5EContainer(uiLayer);
        rightToolbar.setBackground("top-graphic-button-bar-right");
        rightToolbar.setHeight(DEFAULT_TOOLBAR_HEIGHT);
        uiLayer.addActorToTop(rightToolbar);
        // The table's pads keep the buttons clear of the trapezoid's slanted right end and of its
        // straight left edge.
        rightToolbarTable = rightToolbar.add(new Table()).padLeft(EDGE_PADDING).padRight(RIGHT_CORNER_PADDING).getActor();

        leftToolbar = new H5EContainer(uiLayer);
        leftToolbar.setBackground("top-graphic-button-bar-left");
        leftToolbar.setHeight(DEFAULT_TOOLBAR_HEIGHT);
        uiLayer.addActorToTop(leftToolbar);
        leftToolbarTable = leftToolbar.add(new Table()).padLeft(RIGHT_CORNER_PADDING).padRight(EDGE_PADDING).getActor();

        leftCorner = new H5EContainer(uiLayer);
        leftCorner.setBackground("top-graphic-left-corner");
        leftCorner.setSize(LEFT_CORNER_PADDING, 42);
        leftCorner.setHeight(42);
        uiLayer.addActorToTop(leftCorner);

        // 33 is the button size at scale 1; changeToolbarScale recreates the toolbar with 33 *
        // scale.
        mainToolbar = new MainToolbar(gc, 33);
        rightToolbarTable.add(mainToolbar);
        optionsMenu = new OptionsMenu(gc);
        gc.getGraphicsEngine().getUiOverlayLayer().addActorToTop(optionsMenu);
        radarControl = new RadarControl(gc);
        leftCorner.add(radarControl).grow().pad(0);
        // changeToolbarScale calls this again after resizing the corner that holds the radar
        // control.
        radarControl.reAddButton();
        zoomControls = new ZoomControls(gc);
        leftToolbarTable.add(zoomControls);
        toolbarPane = new H5EScrollablePane(uiLayer);
        toolbarPane.setOverscroll(false, false);

        mapControls = new MapControls(gc);
        groupManagementUI = new GroupManagementUI(gc);

        statusMessage = new StatusMessage(gc, gameConsole);

        changeLogDialog = new GCChangeLogDialog(gc.getGraphicsEngine().getUiOverlayLayer());

        aiControls = new GCAIControls(uiLayer, simulator, this);
        // The sidebar controller shares the same aiControls instance, which onSelectionUpdated
        // later reaches through it.
        sidebarController = new GCSidebarController(uiLayer, simulator, aiControls);

        GCAIMapControls aiMapControlsSidebar = new GCAIMapControls(mapUILayer, this);
        MarkerMapControls markerMapControls = new MarkerMapControls(mapUILayer, simulator, this);
        // The map-layer sidebar widgets are handed to the sidebar controller before they are added
        // to the map UI layer.
        sidebarController.setMapControls(aiMapControlsSidebar, markerMapControls);
        mapUILayer.addActorToTop(aiMapControlsSidebar);
        mapUILayer.addActorToTop(markerMapControls);

        actionsListDialog = new GCActionsListDialog(uiLayer, gc);
        actionListButton = ButtonBuilder.inLayer(uiLayer).withStyle("button-minimap-zoom-in").build();
        // The same button is passed into the action bar, so it appears there and opens the actions
        // list dialog.
        actionListButton.addButtonListener(actionsListDialog::open);
        actionBar = new GCActionBar(uiLayer, gc.getActionController(), actionListButton);
        uiLayer.addActorToTop(actionBar);

        realmClientService = new RealmClientService(gc.getGraphicsEngine().getRealmUILayer(), gc);

        miniMapActor = new MiniMapActor(uiUnderlayLayer);
        miniMapActor.setX(0);
        uiUnderlayLayer.addActorToTop(miniMapActor);
        // The minimap lives on the underlay layer, so it joins the actors that hideUI and showUI
        // toggle directly.
        actorsTiedToUILayerVisibility.add(miniMapActor);

        //Input elements
        engine.getBackgroundLayer().addListener(new InputListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                if (keycode == Input.Keys.ESCAPE) {
                    aiControls.resetAI();
                    return true;
                }
                return false;
            }
        });

        // A fullscreen suggestion hides the options menu. A console-disabling window draws the
        // menu at scale 1 instead of toolbarScale, and the menu is repositioned either way.
        WindowManager.getInstance(engine).subscribeOnWindowFullscreen((fullscreenSuggestion, disableConsole) -> {
            optionsMenu.setVisible(!fullscreenSuggestion);
            gameConsole.setVisible(!disableConsole);
            optionsMenu.changeActorScale(disableConsole ? 1.0f : toolbarScale);
            optionsMenu.updatePosition(engine.getWidth(), engine.getHeight());
        });

        engine.onResize.registerHandler(this::onResize);
    }

    public void onSelectionUpdated() {
        // Delegates through the sidebar controller's AI controls to their marker map controls.
        sidebarController.getAiControls().getMarkerMapControls().onSelectionUpdated();
    }

    public GCAIControls getAiControls() {
        return aiControls;
    }

    /**
     * Recomputes every position from the engine size and rebuilds the top bar from scratch on each
     * call. It also serves as the step that places a mainToolbar recreated by changeToolbarScale.
     */
    public void onResize() {
        final int width = engine.getWidth();
        final int height = engine.getHeight();

        // Saves the current window settings to the client configuration before the layout work.
        ClientConfiguration.getInstance().setGameClientWindowSettingsToCurrent();

        //Changed position of some components
        transformAimLine();

        miniMapActor.updatePosition(width, height);

        // The currency bar takes the corner's height (42 px times the scale) as the top bar
        // height.
        onScreenCurrencyBar.setToolbarHeight((int) leftCorner.getHeight());
        onScreenCurrencyBar.updatePosition(width, height);
        // Reapplies the menu's current scale rather than toolbarScale, so a resize keeps whatever
        // scale the fullscreen handler last set.
        optionsMenu.changeActorScale(optionsMenu.getActorScale());
        optionsMenu.updatePosition(width, height);
        gameConsole.resizeConsole(width, height);
        radarControl.updatePosition(height);
        zoomControls.updatePosition(RIGHT_CORNER_PADDING, height);
        updateQuestSidebarPosition();
        updateGaugeSidebarPosition();
        // Pins the corner to the top-left, with y = height minus the corner height.
        leftCorner.setPosition(0, height - leftCorner.getHeight());

        // This is the width needed to show every top-bar part unscrolled, with EDGE_PADDING on
        // both sides.
        int totalBarWidth = (int) (leftCorner.getWidth()
                + optionsMenu.getWidth()
                + mainToolbar.getPrefWidth()
                + zoomControls.getPrefWidth()
                + EDGE_PADDING * 2);

        // Detaching the moved widgets and emptying all three containers first lets each branch
        // below give each widget exactly one parent, with no stale cells.
        mainToolbar.remove();
        zoomControls.remove();
        toolbarPane.remove();
        rightToolbarTable.clearChildren();
        leftToolbarTable.clearChildren();
        toolbarPane.getContent().clearChildren();

        // Example: corner 100, options menu 60, main toolbar 400 and zoom controls 80 give 100 +
        // 60 + 400 + 80 + 24 = 664, so a 1280 px window gets two toolbars and a 600 px window gets
        // the scroll pane.
        if (width > totalBarWidth) {
            rightToolbarTable.add(mainToolbar);
            leftToolbarTable.add(zoomControls);

            rightToolbar.setWidth(rightToolbar.getPrefWidth());
            leftToolbar.setWidth(leftToolbar.getPrefWidth());

        } else {
            // Narrow layout: the left toolbar collapses to zero width, and one scroll pane in the
            // right toolbar spans from the corner to the options menu plus both trapezoid
            // paddings. For example, 600 - 100 - 60 + 100 + 100 = 640 px, and the negative right
            // pad lets that extra width run under the trapezoid end.
            leftToolbar.setWidth(0);
            rightToolbarTable.add(toolbarPane)
                    .width(width - leftCorner.getWidth() - optionsMenu.getWidth() + RIGHT_CORNER_PADDING + LEFT_CORNER_PADDING)
                    .padRight(-RIGHT_CORNER_PADDING);

            rightToolbar.setWidth(rightToolbar.getPrefWidth());

            // Zoom controls come first and main buttons last, padded at each end so the scrolled
            // content clears both slanted ends.
            toolbarPane.add(zoomControls).padLeft(RIGHT_CORNER_PADDING);
            toolbarPane.add(mainToolbar).padRight(RIGHT_CORNER_PADDING);
        }

        // Top-aligned so the right edge falls at width - optionsMenu width + RIGHT_CORNER_PADDING.
        // For example, with a 1280 px window and a 60 px menu, the right edge is at 1320.
        rightToolbar.setPosition(width - rightToolbar.getWidth() + RIGHT_CORNER_PADDING - optionsMenu.getWidth(), height - rightToolbar.getHeight());
        // Starts at the corner width minus LEFT_CORNER_PADDING, which is 0 with the 100 px corner,
        // so the toolbar's padded left end sits under the corner.
        leftToolbar.setPosition(leftCorner.getWidth() - LEFT_CORNER_PADDING, height - leftToolbar.getHeight());

        // Triggers when either dimension exactly equals the minimum UI resolution; the flag limits
        // the message to the transition into that state.
        if (engine.getWidth() == engine.getMinimumUiResolution() || engine.getHeight() == engine.getMinimumUiResolution()) {
            if (!minimumResolution) gameClient.showSystemMessage("Reached minimum UI resolution");
            minimumResolution = true;
        } else {
            minimumResolution = false;
        }
    }

    /**
     * An unchanged scale returns early, which skips rebuilding the main toolbar. At scale 1.5 the
     * toolbars become 55.5 px tall, the corner 63 px tall and the buttons 49.5 px; positions wait
     * for onResize.
     */
    public void changeToolbarScale(float scale) {
        if (this.toolbarScale == scale) return;
        this.toolbarScale = scale;

        mainToolbar = new MainToolbar(gameClient, 33f * scale);
        optionsMenu.changeActorScale(scale);
        zoomControls.changeToolbarButtonScale(scale);

        rightToolbar.setHeight(DEFAULT_TOOLBAR_HEIGHT * scale);
        leftToolbar.setHeight(DEFAULT_TOOLBAR_HEIGHT * scale);
        leftCorner.setSize(LEFT_CORNER_PADDING, 42 * scale);
        radarControl.reAddButton();
        // Keeps the minimap's top offset equal to the rescaled corner height, e.g. 63 px at scale
        // 1.5.
        miniMapActor.setMapScreenTopOffset((int) leftCorner.getHeight());
    }

    public MiniMapActor getMiniMapActor() {
        return miniMapActor;
    }

    public void updateGraphics() {
        mainToolbar.updateGraphic();
    }

    public void clear() {
    }

    /**
     * Returns the new visibility: false after hiding, true after showing.
     */
    public boolean toggleDustfield() {
        if (engine.getDustfieldLayer().isVisible()) {
            hideDustfield();
            return false;
        } else {
            showDustfield();
            return true;
        }
    }

    public void showDustfield() {
        engine.getDustfieldLayer().show();
    }

    public void hideDustfield() {
        engine.getDustfieldLayer().hide();
    }

    /**
     * Decides from the UI layer's own visibility and returns true when the UI ends up shown.
     */
    public boolean toggleUI() {
        if (engine.getUILayer().isVisible()) {
            hideUI();
            return false;
        } else {
            showUI();
            return true;
        }
    }

    public void showUI() {
        engine.getUILayer().show();
        for (Actor actor : actorsTiedToUILayerVisibility) {
            actor.setVisible(true);
        }
    }

    public void hideUI() {
        engine.getUILayer().hide();
        for (Actor actor : actorsTiedToUILayerVisibility) {
            actor.setVisible(false);
        }
    }

    /**
     * Decides from the onScreenControlsVisible flag rather than from the control managers, and
     * returns the new state.
     */
    public boolean toggleOnScreenControls() {
        if (onScreenControlsVisible) {
            hideOnScreenControls();
            return false;
        } else {
            showOnScreenControls();
            return true;
        }
    }

    public void hideMainToolBar() {
        mainToolbar.setVisible(false);
    }

    public void showMainToolBar() {
        mainToolbar.setVisible(true);
    }

    /**
     * Disables touch handling on both the game layer and the map layer, then records the state for
     * toggleOnScreenControls.
     */
    public void hideOnScreenControls() {
        engine.getGameLayer().getControlManager().setEnabled(false);
        engine.getMapLayer().getControlManager().setEnabled(false);

        onScreenControlsVisible = false;
    }

    public boolean isOnScreenControlsVisible() {
        return onScreenControlsVisible;
    }

    public void showOnScreenControls() {
        engine.getGameLayer().getControlManager().setEnabled(true);
        engine.getMapLayer().getControlManager().setEnabled(true);

        onScreenControlsVisible = true;
    }

    /**
     * Forwards the action key unchanged; the action bar decides what the key and amount mean.
     */
    public void updateActionGauge(String actionKey, float amt) {
        actionBar.setGaugeValue(actionKey, amt);
    }

    public void openGaugeDialog() {
        // Skips silently when the simulator provides no gauge service.
        GaugeService gaugeService = SERVICE_Gauges.get();
        if (gaugeService != null) gaugeService.openGaugeDialog();
    }

    public void toggleGaugeSidebar() {
        GaugeService gaugeService = SERVICE_Gauges.get();
        if (gaugeService != null) gaugeService.toggleGaugeSidebar();
    }

    public void onInventoryChange() {
        onScreenCurrencyBar.updateGraphics();
    }

    public boolean toggleNotifications() {
        return true;
    }

    public void enableNotifications() {
    }

    public void disableNotifications() {
    }

    // Opens a dialog near the middle of the screen to display a message
    public void openPopup(final String[] messageLines) {
        // At five open pop-ups the message is logged and dropped rather than queued.
        if (this.popupCount >= 5) {
            log.warn("Discarding pop-up message, because too many pop-ups are currently open");
            return;
        }

        H5ELayer layer = engine.getUILayer();
        // The dialog has no title and no left button label, and shows a single OK. Every close
        // path runs done(), so popupCount falls however the dialog is closed.
        GCInfoDialog popup = new GCInfoDialog(layer, true) {
            @Override
            protected String getTitleText() {
                return null;
            }

            @Override
            protected String[] getCaptionText() {
                return messageLines;
            }

            @Override
            protected String getButtonLeftText() {
                return null;
            }

            @Override
            protected String getButtonRightText() {
                return "OK";
            }

            @Override
            protected void onLeftButtonPressed() {
                done();
            }

            @Override
            protected void onRightButtonPressed() {
                done();
            }

            @Override
            protected void onDismiss() {
                done();
            }

            private void done() {
                popupCount--;
            }
        };

        // Places each pop-up at a random point between 40% and 60% along each axis, so repeated
        // pop-ups land at varying spots near the centre.
        popup.positionProportionally(RandomUtils.random(0.40f, 0.6f), RandomUtils.random(0.40f, 0.6f));
        popup.open();
        // Counted only after open() returns, matching the decrement done() makes when the dialog
        // closes.
        this.popupCount++;
    }

    public void setFloorPosition(int y) {
        // Moves the action bar to y and lifts the label stack above it; e.g. y = 40 gives the
        // energy row a 160 px bottom padding.
        actionBar.setY(y);

        energyLabelCell.padBottom(y + 120);

        // Invalidating the label hierarchies makes the table lay the stack out again with the new
        // padding.
        speedLabel.invalidateHierarchy();
        oxygenLabel.invalidateHierarchy();
    }

    public boolean isMobileMode() {
        return mobileMode;
    }

    /**
     * Tooltip offsets are applied on every call, even when the mode is unchanged; the remaining
     * steps run only on a real change.
     */
    public void setMobileMode(boolean mobileMode) {
        if (mobileMode) {
            TooltipManager.getInstance().offsetX = 0;
            TooltipManager.getInstance().offsetY = 120;

        } else {
            TooltipManager.getInstance().offsetX = 15;
            TooltipManager.getInstance().offsetY = 19;
        }
        if (mobileMode == this.mobileMode) return;
        this.mobileMode = mobileMode;
        // Mobile mode uses a 1.5 toolbar scale and desktop uses 1.0, so changeToolbarScale's
        // equality check applies here too.
        changeToolbarScale(mobileMode ? 1.5f : 1.0f);

        // A console detached into FREE mode keeps that mode; otherwise it follows the new mobile
        // or desktop mode.
        if (gameConsole.getWindowMode() != GameConsole.WindowMode.FREE)
            gameConsole.setWindowMode(mobileMode ? GameConsole.WindowMode.MOBILE : GameConsole.WindowMode.DESKTOP);
        WindowManager.getInstance(engine).setMobileMode(mobileMode);

        aiControls.mobileModeSet(mobileMode);
    }

    public void setPrefUiMode() {
        // Stores the engine's mobile flag, not this class's mobileMode field, into the client
        // configuration.
        ClientConfiguration.getInstance().setMobileUiMode(engine.isMobileMode());
    }

    /**
     * Switches the console to FREE and hands its table to the caller to place; resetGameConsole
     * undoes this.
     */
    public Table getGameConsoleActor() {
        gameConsole.setWindowMode(GameConsole.WindowMode.FREE);
        return gameConsole.getFreeTable();
    }

    public void resetGameConsole() {
        // Acts only while the console is detached in FREE mode; it removes the free table from its
        // parent and restores the mode that matches mobileMode.
        if (gameConsole.getWindowMode() != GameConsole.WindowMode.FREE) return;
        gameConsole.getFreeTable().remove();
        gameConsole.setWindowMode(mobileMode ? GameConsole.WindowMode.MOBILE : GameConsole.WindowMode.DESKTOP);
    }

    public void updateQuestSidebarPosition() {
        final int width = engine.getWidth();
        final int height = engine.getHeight();
        // Caps the quest sidebar at the toolbar's preferred height plus 20, e.g. 57 for a 37 px
        // height.
        sidebarController.setMaxHeightFromTop((int) (mainToolbar.getPrefHeight() + (0) + 20));
        sidebarController.updatePosition(width, height);
    }

    /**
     * The gauge sidebar starts below the minimap, 75 px lower on mobile and 100 px on desktop.
     * Like openGaugeDialog, this skips a missing service.
     */
    public void updateGaugeSidebarPosition() {
        final int width = engine.getWidth();
        final int height = engine.getHeight();
        GaugeService gaugeService = SERVICE_Gauges.get();
        if (gaugeService == null) return;
        // For example, a 200 px minimap gives 275 on mobile or 300 on desktop.
        gaugeService.setMaxHeightFromTop((int) (mobileMode ? miniMapActor.getHeight() + (0) + 75 : miniMapActor.getHeight() + (0) + 100));
        SERVICE_Gauges.get().positionGaugeSidebar(width, height);
    }

    public void setAimRotation(float rotation) {
        // The offset computed in transformAimLine depends on the angle, so the line is moved again
        // right after it turns.
        aimLine.setRotation(rotation);
        transformAimLine();
    }

    public void transformAimLine() {
        // Shifts the line back along its direction by 2.5, half its 5 px width. For example, at 0
        // degrees x moves 2.5 left and y stays centred; at 90 degrees y moves 2.5 down.
        aimLine.setX(engine.getUILayer().getWidth() / 2 - UPMath.cosDeg(aimLine.getRotation()) * 2.5f);
        aimLine.setY(engine.getUILayer().getHeight() / 2 - UPMath.sinDeg(aimLine.getRotation()) * 2.5f);
    }

    public H5ELayer getUnderlayLayer() {
        // The speed label was built on the underlay layer, so its layer is that layer.
        return speedLabel.getLayer();
    }
}
