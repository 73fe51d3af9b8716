/*
 * Dialog for naming and describing a custom map marker. open() fills the name and description
 * boxes from a marker record and shows the window centered. OK writes the boxes back into that
 * same record and sends it with the set-custom-marker command; on success, the returned id and
 * record go to the map graphics service. Cancel just closes the window. open must run before
 * submit, because submit dereferences markerData.
 */
package com.elvovel.voidspace.client.gui.map;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.util.Log;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.database.framework.shared.FOWCustomMarkerData;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.map.MapObjectType;
import com.elvovel.voidspace.shared.services.MapGraphicsService;

public class MarkerEditDialog {
    private FOWCustomMarkerData markerData;
    /**
     * A method reference is passed, so the simulator is looked up through gameClient when the
     * provider asks for it, not when the dialog is built.
     */
    private final ServiceProvider<MapGraphicsService> SERVICE_MapGraphics = ServiceProvider.forSimulatorFinder(this::getSimulator, MapGraphicsService.class);

    private final GCWindow window;
    private final GameClient gameClient;

    private final H5EInputBox nameInputBox;
    private final H5EInputBox descriptionInputBox;
    private final H5EIcon icon;

    public MarkerEditDialog(H5ELayer layer, GameClient gameClient) {
        super();

        window = new GCWindow(layer, 400, 200);
        this.gameClient = gameClient;

        nameInputBox = new H5EInputBox(layer);
        descriptionInputBox = new H5EInputBox(layer);

        window.setTitle("Custom Marker");
        icon = new H5EIcon(layer, MapObjectType.CUSTOM_MARKER.spriteTypeKey, 80, 80);
        icon.setColor(MapGraphicsService.CUSTOM_MARKER);
        window.add(icon);

        Table inputTable = new Table();
        window.add(inputTable);

        inputTable.add(new H5ELabel("Name", layer));
        inputTable.add(nameInputBox).growX();
        inputTable.row();
        inputTable.add(new H5ELabel("Description", layer));
        inputTable.add(descriptionInputBox).growX();
        window.row();

        Table buttonTable = new Table();
        // The button row spans both cells of the row above, the icon and the input table.
        window.add(buttonTable).colspan(2).growX();

        buttonTable.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("OK").withButtonListener(this::submit).build());
        buttonTable.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Cancel").withButtonListener(this::close).build());
    }

    private VoidspaceSimulator getSimulator() {
        return gameClient.getSimulator();
    }

    private void submit() {
        markerData.name = nameInputBox.getText();
        if (markerData.additionalData == null)
            markerData.additionalData = new JSONObject();
        // The old entry is removed first, so a stale description never remains when putIfNotEmpty
        // writes nothing.
        markerData.additionalData.remove("description");
        markerData.additionalData.putIfNotEmpty("description", descriptionInputBox.getText());
        // The callbacks capture this final local, so a later open() that replaces markerData does
        // not change what they store.
        final FOWCustomMarkerData submitted = markerData;

        gameClient.getClientCommandService().execute(
                SimpleCommands.CMD_SetCustomMarker,
                submitted,
                uid -> SERVICE_MapGraphics.get().setCustomDataPoint(uid, submitted),
                ex -> Log.error("Error storing custom marker " + submitted, ex));
        // The window closes right after dispatch without waiting for the result; a failure is only
        // logged.
        close();
    }

    public void open(FOWCustomMarkerData markerData) {
        // Reopening closes the window first and replaces markerData, discarding any unsubmitted
        // edit.
        if (window.isOpen()) window.close();

        this.markerData = markerData;

        // A null name, missing additionalData or missing description all show as empty text.
        nameInputBox.setText(Strings.nullToEmpty(markerData.name));
        if (markerData.additionalData != null) {
            String description = markerData.additionalData.getString("description", "");
            descriptionInputBox.setText(description);
        } else
            descriptionInputBox.setText("");

        // Packing comes before positioning so the centering uses the packed size.
        window.pack();
        window.positionProportionally(0.5f, 0.5f);
        window.open(false);
    }

    public void close() {
        window.close();
    }
}
