/*
 * Sidebar window on the map screen for planning and running waypoint navigation. Each button
 * forwards to gameUI: the waypoint manager for begin, clear and undo, mapControls for the map
 * click mode, and radarControl for showing or hiding the map. settingWaypoints records whether the
 * Set button is in its Stop state and keeps its label, colour and click mode in step. Navigation
 * state is not stored here but read from aiControls whenever the title and Begin button are
 * refreshed. buildSidebar lays out the same buttons vertically on mobile or as a grid otherwise,
 * and updatePosition sizes and places the window.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.gamecomponents.client.elements.GCLabel;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.client.gui.map.MapUILayer;

public class GCAIMapControls extends GCWindow {

    private static final String DEFAULT_BUTTON_STYLE = "button-map";
    private final GameUI gameUI;
    private boolean settingWaypoints = false;

    private final GCLabel title;
    private final H5EButton setWaypoints;
    private final H5EButton undoWaypoint;
    private final H5EButton clearWaypoints;
    private final H5EButton navigate;
    private final H5EButton exit;

    GCAIMapControls(MapUILayer layer, GameUI gameUI) {
        // Fixed at 350 by 200 and packed on open; childrenOnly lets the buttons take touches while
        // the empty window area does not, and with no close button only Exit hides the map.
        super(layer, 350, 200, "clear-window");
        this.gameUI = gameUI;
        setMovable(false);
        setPackOnOpen(true);
        setTouchable(Touchable.childrenOnly);

        this.setCloseButtonEnabled(false);

        title = new GCLabel(layer);
        title.setText("Navigator Idle");

        setWaypoints = new H5EButton("Set", layer, DEFAULT_BUTTON_STYLE);
        setWaypoints.addButtonListener(this::toggleSet);

        undoWaypoint = new H5EButton("Undo", layer, DEFAULT_BUTTON_STYLE);
        undoWaypoint.addButtonListener(this::onUndo);

        clearWaypoints = new H5EButton("Clear", layer, DEFAULT_BUTTON_STYLE);
        clearWaypoints.addButtonListener(this::onClear);

        navigate = new H5EButton("Begin", layer, DEFAULT_BUTTON_STYLE);
        navigate.addButtonListener(this::onNavigate);

        exit = new H5EButton("Exit", layer, DEFAULT_BUTTON_STYLE);
        exit.addButtonListener(this::onExit);

        // Starts with the desktop layout; buildSidebar can be called again to switch layouts.
        buildSidebar(false);

        setVisible(true);
    }

    public void onNavigatingUpdated() {
        setNavigateText();
    }


    private void toggleSet(){
        setSettingWaypoints(!settingWaypoints);
    }

    /**
     * Returning early when nothing changes avoids repeating enterWaypointMode or resetClickMode
     * calls.
     */
    void setSettingWaypoints(boolean set) {
        if (settingWaypoints == set) return;

        this.settingWaypoints = set;
        if (set) {
            setWaypoints.setText("Stop");
            setWaypoints.setColor(GCAIControls.HIGHLIGHT_COLOR);
            gameUI.mapControls.enterWaypointMode();
        } else {
            setWaypoints.setText("Set");
            setWaypoints.setColor(GCAIControls.DEFAULT_COLOR);
            gameUI.mapControls.resetClickMode();
        }
    }

    public boolean isNavigating() {
        return gameUI.aiControls.isNavigating();
    }

    void buildSidebar(boolean mobileMode) {
        // Removing all cells first lets the layout be rebuilt without adding the buttons twice.
        clear();
        if(mobileMode) {
            // Mobile: a single left-aligned column, each button full width in its own row with 9
            // units of right padding.
            columnDefaults(0).left().expandX();
            this.top();
            add(title);
            row();
            add(navigate).growX().padRight(9f);
            row();
            add(setWaypoints).padTop(5f).growX().padRight(9f);
            row();
            add(undoWaypoint).padTop(5f).growX().padRight(9f);
            row();
            add(clearWaypoints).padTop(5f).growX().padRight(9f);
            row();
            add(exit).padTop(5f).growX().padRight(9f);
        } else {
            // Desktop: title and Begin each span all four columns, the other four buttons share
            // one row, and a final empty row is at least 40 high.
            columnDefaults(0).center();
            top();
            add(title).colspan(4).expandX();
            row().expandY();
            add(navigate).colspan(4);
            row().expandY();
            add(setWaypoints);
            add(clearWaypoints);
            add(undoWaypoint);
            add(exit);
            row().minHeight(40f);
            add();        }
    }

    /**
     * Sets the field directly, so the Set button and click mode are reset whether or not waypoint
     * setting was on.
     */
    private void onExit() {
        settingWaypoints = false;
        setWaypoints.setText("Set");
        setWaypoints.setColor(GCAIControls.DEFAULT_COLOR);
        gameUI.radarControl.toggleMap();
        gameUI.mapControls.resetClickMode();
    }

    /**
     * Navigation is toggled first so setNavigateText reads the new state; leaving Set mode already
     * resets the click mode, so the else branch covers only the case where it was off.
     */
    private void onNavigate() {
        gameUI.aiControls.getWaypointManager().toggleNavigate();
        if (settingWaypoints) setSettingWaypoints(false);
        else gameUI.mapControls.resetClickMode();
        setNavigateText();
    }

    void onClear() {
        gameUI.aiControls.getWaypointManager().triggerClearWaypoints();
        if (settingWaypoints) setSettingWaypoints(false);
        else gameUI.mapControls.resetClickMode();
        setNavigateText();
    }

    private void onUndo() {
        gameUI.aiControls.getWaypointManager().triggerUndoWaypoint();
    }

    /**
     * Changes the Set button look and modes and sets settingWaypoints to match.
     */
    void toggleOn(){
        // Unlike setSettingWaypoints this always applies, with no early return, and also shows the
        // map on the radar.
        settingWaypoints = true;
        setWaypoints.setText("Stop");
        setWaypoints.setColor(GCAIControls.HIGHLIGHT_COLOR);
        gameUI.radarControl.enableMap();
        gameUI.mapControls.enterWaypointMode();
    }

    private void setNavigateText(){
        // Reads aiControls each time, so the title and button reflect state changed elsewhere
        // after onNavigatingUpdated is called.
        if (gameUI.aiControls.isNavigating()){
            title.setText("Navigating");
            navigate.setText("Stop");
            navigate.setColor(GCAIControls.HIGHLIGHT_COLOR);
        } else {
            title.setText("Navigator Idle");
            navigate.setText("Begin");
            navigate.setColor(GCAIControls.DEFAULT_COLOR);
        }
    }

    public void updatePosition(int width, int height) {
        boolean mobileMode = gameUI.isMobileMode();
        // Width is the smaller of 350 (70 on mobile) and a fifth of the screen; at width 1000 that
        // is 200 on desktop and 70 on mobile.
        setWidth(UPMath.min(mobileMode ? 70 : 350, width/5));

        // height * 0f is 0, so the gap resolves to 280; at height 800 the window's bottom edge
        // sits at 520 minus its height.
        float distanceFromTop = UPMath.max(height * 0f, 295f - 15f);
        setPosition(24, height - distanceFromTop - getHeight());

        capLeft();
    }

}
