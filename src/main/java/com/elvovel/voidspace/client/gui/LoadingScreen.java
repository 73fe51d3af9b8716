/*
 * Shows a fixed, non-closable window that tracks three loading stages: connection, loading (spawn)
 * and scene. Each stage is one table row with a key, a status label and a spinner slot. setState
 * first resets every label and the single shared spinner, then fills in what the given State
 * implies. Later stages mark earlier ones as done; for example, REQUEST_SCENE shows Connected and
 * Done before Requesting. Failure states add a Reconnect button that calls the supplied trigger.
 * CLOSED and LOADED close the window, and every other state opens it if needed, then centres and
 * repacks it. Both setState overloads are synchronized, and calls are ignored once the window has
 * been removed.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.elements.GCLoadingIndicator;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

public class LoadingScreen {
    /**
     * Each stage row has six columns: margin, key, gap, value, spinner and margin, so a row is
     * 50+140+20+140+40+50 = 440 wide.
     */
    private static final float KEY_VALUE_DIST = 20;
    private static final float KEY_WIDTH = 140;
    private static final float MARGIN = 50;
    /**
     * The spinner is drawn at 0.2 of its sprite size, inside a 40-by-40 slot.
     */
    private static final float SPINNER_SCALE = 0.2f;
    private static final float SPINNER_SIZE = 40;
    private static final String STYLE_BOLD = "label-bold";
    private static final float VALUE_WIDTH = 140;

    private final GCSimpleWindow window;

    private final Label.LabelStyle normalStyle;
    private final Label.LabelStyle boldStyle;

    private final Callable0Args reconnectTrigger;
    /**
     * Only one indicator exists; activateSpinner places it in one slot group and resetDialog
     * deactivates it.
     */
    private final GCLoadingIndicator spinner;

    private final H5ELabel connectionLabel;
    private final Group connectionSpinner;

    private final H5ELabel spawnLabel;
    private final Group spawnSpinner;

    private final H5ELabel sceneLabel;
    private final Group sceneSpinner;

    /**
     * The last row reserves this cell for the Reconnect button; it stays empty unless a failure
     * state is shown.
     */
    private final Cell reconnectButtonCell;


    public LoadingScreen(H5ELayer layer, Callable0Args reconnectTrigger) {
        this.window = new GCSimpleWindow(layer,"loading-screen","Loading",800,600, true);
        this.window.setStyle(StyleFactory.INSTANCE.windowStylePopup);
        this.window.setCloseable(false);
        this.window.setCloseButtonEnabled(false);

        Skin skin = layer.getEngine().getSkin();
        Table mainTable = new Table();

        window.add(mainTable).grow().left().pad(5);
        this.window.setMovable(false);
        normalStyle = skin.get(Label.LabelStyle.class);
        boldStyle = skin.get(STYLE_BOLD, Label.LabelStyle.class);

        this.reconnectTrigger = reconnectTrigger;

        spinner = new GCLoadingIndicator(layer);
        spinner.setScale(SPINNER_SCALE);
        // The size is set to the scaled sprite dimensions so the layout matches what is drawn; a
        // 200-pixel sprite becomes 40.
        spinner.setSize(spinner.getSpriteType().getWidth() * SPINNER_SCALE,
                spinner.getSpriteType().getHeight() * SPINNER_SCALE);

        mainTable.row().padTop(10);
        mainTable.add().width(MARGIN);

        H5ELabel connectionKey = new H5ELabel("Connection:", layer, STYLE_BOLD);
        mainTable.add(connectionKey).width(KEY_WIDTH).left().getActor().setColor(Color.WHITE);
        // Only the first row sets the gap width; later rows add an empty cell in the same column,
        // which takes its width from this row.
        mainTable.add().width(KEY_VALUE_DIST);

        connectionLabel = mainTable.add(new H5ELabel("", layer)).right().width(VALUE_WIDTH).getActor();
        connectionLabel.setColor(Color.WHITE);

        connectionSpinner = mainTable.add(new Group()).size(SPINNER_SIZE).getActor();
        mainTable.add().width(MARGIN);

        mainTable.row();
        mainTable.add().width(MARGIN);

        H5ELabel spawnKey = new H5ELabel("Loading:", layer, STYLE_BOLD);
        mainTable.add(spawnKey).width(KEY_WIDTH).left().getActor().setColor(Color.WHITE);

        mainTable.add();
        spawnLabel = mainTable.add(new H5ELabel("", layer)).right().width(VALUE_WIDTH).getActor();
        spawnLabel.setColor(Color.WHITE);

        spawnSpinner = mainTable.add(new Group()).size(SPINNER_SIZE).getActor();
        mainTable.add().width(MARGIN);

        mainTable.row();
        mainTable.add().width(MARGIN);

        H5ELabel sceneKey = new H5ELabel("Scene:", layer, STYLE_BOLD);
        mainTable.add(sceneKey).width(KEY_WIDTH).left().getActor().setColor(Color.WHITE);

        mainTable.add();
        sceneLabel = mainTable.add(new H5ELabel("", layer)).right().width(VALUE_WIDTH).getActor();
        sceneLabel.setColor(Color.WHITE);

        sceneSpinner = mainTable.add(new Group()).size(SPINNER_SIZE).getActor();
        mainTable.add().width(MARGIN);

        mainTable.row().padTop(10);
        mainTable.add();

        // The last row has an empty cell, a button cell spanning the key, gap and value columns,
        // and then another empty cell.
        reconnectButtonCell = mainTable.add().colspan(3).center();
        mainTable.add();

        // Packing sizes the window to fit the table.
        this.window.pack();
    }


    public synchronized void setState(State state) {
        setState(state, null);
    }

    public synchronized void setState(State state, String message) {
        // Once the window has been removed from its layer, state changes are ignored.
        if (window.isRemoved())
            return;

        // Resetting first clears the previous state; for example, moving from DISCONNECTED to
        // CONNECT removes the red text and the Reconnect button.
        resetDialog();

        // The optional detail is appended only by RECONNECTING, DISCONNECTED, SPAWN_ERROR and
        // SCENE_LOAD_ERROR; "timeout" gives "Disconnected: timeout", and a null or empty message
        // adds nothing.
        String msg = Strings.isNotEmpty(message) ? ": " + message : "";

        switch (state) {
        // These states return before the positioning below, so a closed window is not reopened.
        case CLOSED:
        case LOADED:
            if (window.isOpen())
                window.close();
            return;

        case CONNECT:
            setNeutral(connectionLabel, "Connecting");
            activateSpinner(connectionSpinner);
            break;
        case CONNECT_SUCCESS:
            setConnected();
            break;
        case RECONNECTING:
            setWarning(connectionLabel, "Reconnecting" + msg);
            activateSpinner(connectionSpinner);
            break;
        case DISCONNECTED:
            setFailure(connectionLabel, "Disconnected" + msg);
            break;
        case SPAWN:
            setConnected();
            setNeutral(spawnLabel, "Instance");
            activateSpinner(spawnSpinner);
            break;
        case SPAWN_RETRY:
            setConnected();
            setWarning(spawnLabel, "Retrying");
            activateSpinner(spawnSpinner);
            break;
        case SPAWN_RESYNC:
            setConnected();
            setWarning(spawnLabel, "Resync");
            activateSpinner(spawnSpinner);
            break;
        case SPAWN_ERROR:
            setConnected();
            setFailure(spawnLabel, "Error" + msg);
            break;
        case REQUEST_SCENE:
            setSpawnSuccess();
            setNeutral(sceneLabel, "Requesting");
            activateSpinner(sceneSpinner);
            break;
        case LOAD_SCENE:
            setSpawnSuccess();
            setNeutral(sceneLabel, "Downloading");
            activateSpinner(sceneSpinner);
            break;
        case SCENE_LOAD_ERROR:
            setSpawnSuccess();
            setFailure(sceneLabel, "Error" + msg);
            break;
        default:
        }

        // The window is centred, opened if closed, and then repacked so it fits the new label
        // text.
        window.positionProportionally(0.5f, 0.5f);
        if (!window.isOpen())
            window.open();
        window.pack();
    }

    private void setSpawnSuccess() {
        setConnected();

        setSuccess(spawnLabel, "Done");
    }

    private void setConnected() {
        setSuccess(connectionLabel, "Connected");
    }

    private void activateSpinner(Group group) {
        spinner.activate(group);
    }

    private void resetDialog() {
        setNeutral(connectionLabel,"");
        setNeutral(spawnLabel,"");
        setNeutral(sceneLabel,"");

        spinner.deactivate();

        // Removing the button here means it appears only while a failure state is shown.
        if (reconnectButtonCell.hasActor()) {
            reconnectButtonCell.setActor(null);
        }
    }

    private void setNeutral(H5ELabel label, String text) {
        label.setText(text);
        label.setColor(Color.WHITE);
        label.setStyle(normalStyle);
    }

    private void setWarning(H5ELabel label, String text) {
        label.setText(text);
        label.setColor(Color.YELLOW);
        label.setStyle(normalStyle);
    }

    private void setSuccess(H5ELabel label, String text) {
        label.setText(text);
        label.setColor(Color.GREEN);
        label.setStyle(boldStyle);
    }

    private void setFailure(H5ELabel label, String text) {
        label.setText(text);
        label.setColor(Color.RED);
        label.setStyle(boldStyle);

        // A button is created only when the cell is empty, so one cell never gets two buttons.
        if (!reconnectButtonCell.hasActor()) {
            H5EButton reconnectButton = new H5EButton("Reconnect",window.getLayer());
            reconnectButton.addButtonListener(reconnectTrigger);

            reconnectButtonCell.setActor(reconnectButton);
        }
    }


    public enum State {
        CLOSED,
        CONNECT, CONNECT_SUCCESS, DISCONNECTED, RECONNECTING,
        SPAWN, SPAWN_RESYNC, SPAWN_RETRY,
        REQUEST_SCENE, LOAD_SCENE, LOADED,
        SPAWN_ERROR, SCENE_LOAD_ERROR
    }

}
