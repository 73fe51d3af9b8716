/*
 * Shows a fixed window of map marker buttons (Add/Stop, Edit, Delete, Navigate) whose enabled
 * state follows the current selection from SelectionService. Add toggles addingMarker, which
 * switches gameUI.mapControls between marker placement and normal clicking. createMarker (a new
 * marker at a map location) and onEdit (the selected custom marker) both fill an
 * FOWCustomMarkerData and open MarkerEditDialog. onDelete sends a ping or custom-marker delete
 * command and removes the data point from map graphics only on success. The window does not watch
 * the selection itself, so its owner must call onSelectionUpdated.
 */
package com.elvovel.voidspace.client.gui.map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Log;
import com.elvovel.database.framework.shared.FOWCellDataPoint;
import com.elvovel.database.framework.shared.FOWCustomMarkerData;
import com.elvovel.database.framework.shared.FOWDataPointType;
import com.elvovel.database.framework.shared.FOWMarkerType;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.client.gui.GameUI;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.FOWDataPointSelectable;
import com.elvovel.voidspace.shared.services.MapGraphicsService;
import com.elvovel.voidspace.shared.services.Selectable;
import com.elvovel.voidspace.shared.services.SelectionService;

public class MarkerMapControls extends GCWindow {

    private static final String DEFAULT_BUTTON_STYLE = "button-map";
    /**
     * True while waiting for a map click to place a marker; while set, the Add button reads "Stop"
     * and the other three buttons are disabled.
     */
    private boolean addingMarker = false;
    /**
     * Field initializers run before the constructor body, so getSimulator returns null until
     * simulator is assigned below.
     */
    private final ServiceProvider<SelectionService> SERVICE_Selection = ServiceProvider.forSimulatorFinder(this::getSimulator, SelectionService.class);
    private final ServiceProvider<MapGraphicsService> SERVICE_MapGraphics = ServiceProvider.forSimulatorFinder(this::getSimulator, MapGraphicsService.class);
    private final VoidspaceSimulator simulator;
    private final GameUI gameUI;

    private final H5ELabel title;
    private final H5EButton addMarker;
    private final H5EButton editMarker;
    private final H5EButton deleteMarker;
    private final H5EButton navigateTo;
    private final MarkerEditDialog markerEditDialog;

    public MarkerMapControls(MapUILayer layer, VoidspaceSimulator simulator, GameUI gameUI) {
        super(layer, 350, 200, "clear-window");
        this.simulator = simulator;
        this.gameUI = gameUI;

        this.setMovable(false);
        this.setPackOnOpen(true);
        // childrenOnly lets clicks on the empty window area reach the map underneath, while the
        // buttons still receive input.
        this.setTouchable(Touchable.childrenOnly);
        this.setCloseButtonEnabled(false);

        title = new H5ELabel(layer);
        title.setText("Markers");

        addMarker = new H5EButton("Add", layer, DEFAULT_BUTTON_STYLE);
        addMarker.addButtonListener(this::toggleAdd);
        editMarker = new H5EButton("Edit", layer, DEFAULT_BUTTON_STYLE);
        editMarker.addButtonListener(this::onEdit);
        deleteMarker = new H5EButton("Delete", layer, DEFAULT_BUTTON_STYLE);
        deleteMarker.addButtonListener(this::onDelete);

        navigateTo = new H5EButton("Navigate", layer, DEFAULT_BUTTON_STYLE);
        navigateTo.addButtonListener(this::onNavigateTo);

        // Starts with the desktop grid; buildSidebar(true) can rebuild it for mobile later.
        buildSidebar(false);
        layout();

        updatePosition();
        // Re-anchors the window to the bottom right on every engine resize.
        layer.getEngine().onResize.registerHandler(this::updatePosition);

        markerEditDialog = new MarkerEditDialog(layer, simulator.getGameClient());

        // Must run after the buttons exist, because it touches each of them and reads the current
        // selection.
        updateButtons();
        // The window stays hidden in single player.
        setVisible(!simulator.getGameClient().isSinglePlayer());
    }

    /**
     * Opens the marker dialog for a new custom marker at the given location.
     */
    public void createMarker(Vector2 coordVector) {
        // Leaving add mode first puts the map back into its normal click mode before the dialog
        // opens.
        setAddingMarker(false);
        FOWCustomMarkerData customMarkerData = new FOWCustomMarkerData();
        customMarkerData.location = UPUtils.toUPVector(coordVector);
        customMarkerData.name = "";
        customMarkerData.type = FOWDataPointType.CUSTOM_MARKER.name();
        customMarkerData.additionalData = new JSONObject();
        openMarkerDialog(customMarkerData);
    }

    private void updatePosition() {
        setPosition(getLayer().getEngine().getWidth() - 10, 0, Align.bottomRight);
    }

    private void onDelete() {
        Selectable selection = SERVICE_Selection.get().getSelection();
        FOWMarkerType markerType = getSelectedMarkerType(selection);
        // getSelectedMarkerType returns null for anything that is not an FOWDataPointSelectable,
        // and isDeletable(null) is false, so the cast below only runs on data-point selections.
        if (!isDeletable(markerType)) return;

        FOWDataPointSelectable selectable = (FOWDataPointSelectable) selection;
        if (markerType == FOWMarkerType.PING) {
            // The map graphic is removed only in the success callback; on failure the error is
            // logged and the marker stays on the map.
            simulator.getGameClient().getClientCommandService().execute(
                    SimpleCommands.CMD_DeletePing,
                    selectable.dataPoint.UID,
                    () -> SERVICE_MapGraphics.get().deleteDataPoint(selectable.dataPoint),
                    ex -> Log.error("Error deleting ping " + selectable.dataPoint.UID, ex)
            );

        } else if (markerType == FOWMarkerType.CUSTOM_MARKER) {
            simulator.getGameClient().getClientCommandService().execute(
                    SimpleCommands.CMD_DeleteCustomMarker,
                    selectable.dataPoint.UID,
                    () -> SERVICE_MapGraphics.get().deleteDataPoint(selectable.dataPoint),
                    ex -> Log.error("Error deleting marker " + selectable.dataPoint.UID, ex)
            );
        }
    }

    private void onEdit() {
        Selectable selection = SERVICE_Selection.get().getSelection();

        FOWMarkerType markerType = getSelectedMarkerType(selection);
        // Only custom markers pass this check; pings can be deleted but not edited.
        if (!isEditable(markerType)) return;

        FOWDataPointSelectable selectable = (FOWDataPointSelectable) selection;
        FOWCustomMarkerData customMarkerData = toMarkerData(selectable.dataPoint);
        openMarkerDialog(customMarkerData);
    }

    /**
     * Builds a separate object for the dialog, so the data point's own fields are not handed over.
     * additionalData entries are copied into a new JSONObject, and a missing dataType falls back
     * to CUSTOM_MARKER.
     */
    private FOWCustomMarkerData toMarkerData(FOWCellDataPoint dataPoint) {
        FOWCustomMarkerData customMarkerData = new FOWCustomMarkerData();
        customMarkerData.location = new UPVector((float) dataPoint.x, (float) dataPoint.y);
        customMarkerData.name = dataPoint.name;
        customMarkerData.type = Dev.withDefault(dataPoint.dataType, FOWDataPointType.CUSTOM_MARKER).name();
        customMarkerData.additionalData = new JSONObject();
        if (dataPoint.additionalData != null) {
            customMarkerData.additionalData.putAll(dataPoint.additionalData);
        }
        return customMarkerData;
    }

    private void openMarkerDialog(FOWCustomMarkerData customMarkerData) {
        markerEditDialog.open(customMarkerData);
    }

    private VoidspaceSimulator getSimulator() {
        return simulator;
    }

    private void toggleAdd() {
        setAddingMarker(!addingMarker);
    }

    /**
     * Any selection change cancels a pending marker placement and refreshes the button states.
     */
    public void onSelectionUpdated() {
        setAddingMarker(false);
        updateButtons();
    }

    void setAddingMarker(boolean set) {
        // Setting the current value again returns here, so the click mode is not re-entered or
        // reset needlessly.
        if (addingMarker == set) return;

        addingMarker = set;
        updateButtons();
        if (set) {
            gameUI.mapControls.enterMarkerMode();
        } else {
            gameUI.mapControls.resetClickMode();
        }
    }

    private void updateButtons() {
        if (addingMarker) {
            addMarker.setText("Stop");

            setEnabled(editMarker, false);
            setEnabled(deleteMarker, false);
            setEnabled(navigateTo, false);
        } else {
            addMarker.setText("Add");

            // With nothing selected, all three selection-based buttons are disabled. With any
            // selection, Navigate is enabled, even when the selection is not a marker.
            Selectable selection = SERVICE_Selection.get().getSelection();
            if (selection == null) {
                setEnabled(editMarker, false);
                setEnabled(deleteMarker, false);
                setEnabled(navigateTo, false);
            } else {
                setEnabled(navigateTo, true);

                FOWMarkerType markerType = getSelectedMarkerType(selection);
                boolean editable = isEditable(markerType);
                setEnabled(editMarker, editable);

                boolean deletable = isDeletable(markerType);
                setEnabled(deleteMarker, deletable);
            }
        }
    }

    /**
     * Greying alone would not block clicks; Touchable.disabled stops input, and the handlers still
     * re-check the selection.
     */
    private void setEnabled(H5EButton button, boolean on) {
        if (on) {
            button.getLabel().setColor(Color.WHITE);
            button.setColor(Color.WHITE);
            button.setTouchable(Touchable.enabled);
        } else {
            button.getLabel().setColor(Color.GRAY);
            button.setColor(Color.GRAY);
            button.setTouchable(Touchable.disabled);
        }
    }

    private boolean isEditable(FOWMarkerType markerType) {
        if (markerType == FOWMarkerType.CUSTOM_MARKER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * CUSTOM_MARKER and PING are deletable; any other type, or null, is not.
     */
    private boolean isDeletable(FOWMarkerType markerType) {
        if (markerType == FOWMarkerType.CUSTOM_MARKER) {
            return true;
        } else if (markerType == FOWMarkerType.PING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null for selections that are not FOWDataPointSelectable, which both isEditable and
     * isDeletable treat as not allowed.
     */
    private FOWMarkerType getSelectedMarkerType(Selectable selectable) {
        if (selectable instanceof FOWDataPointSelectable) {
            FOWCellDataPoint dataPoint = ((FOWDataPointSelectable) selectable).dataPoint;
            return dataPoint.markerType;
        } else {
            return null;
        }
    }

    public boolean isAddingMarkers() {
        return addingMarker;
    }

    /**
     * clear() drops the old cells so the layout can be rebuilt when the mode changes.
     */
    void buildSidebar(boolean mobileMode) {
        clear();
        if(mobileMode) {
            // Mobile: one left-aligned column with each button stacked on its own row and
            // stretched to the full width.
            columnDefaults(0).left().expandX();
            top();
            add(title);
            row();
            add(navigateTo).growX().padRight(9.0f);
            row();
            add(addMarker).padTop(5.0f).growX().padRight(9.0f);
            row();
            add(editMarker).padTop(5.0f).growX().padRight(9.0f);
            row();
            add(deleteMarker).padTop(5.0f).growX().padRight(9.0f);
        }
        else {
            // Desktop: a three-column grid where empty cells centre the title and Navigate, then
            // one row holds Add, Edit and Delete. A final empty row with a minimum height of 40
            // adds bottom spacing.
            columnDefaults(0).center();
            top();
            add();
            add(title).expandX();
            add();
            row().expandY();
            add();
            add(navigateTo);
            add();
            row().expandY();
            add(addMarker);
            add(editMarker);
            add(deleteMarker);
            row().minHeight(40);
            add();
        }
    }

    private void onNavigateTo() {
        gameUI.aiControls.navigateToSelection();
    }

    public void updatePosition(int width, int height) {
        boolean mobileMode = gameUI.isMobileMode();
        // Width is the smaller of 70 (mobile) or 350 (desktop) and one fifth of the screen width;
        // for example, a 1280-wide desktop screen gives min(350, 256) = 256.
        this.setWidth(UPMath.min(mobileMode ? 70 : 350,width / 5));

        // height * 0.0f is always 0, so this is always 280.
        float distanceFromTop = UPMath.max(height * 0.0f, 280.0f);
        // x is fixed at 24; for example, with height 720 and a 200-high window, y = 720 − 280 −
        // 200 = 240. The no-argument updatePosition anchors bottom right instead, so whichever
        // runs last sets the position.
        setPosition(24, height - distanceFromTop - this.getHeight());
        capLeft();
    }
}
