/*
 * Builds the help window lazily on the first call to open and reuses it afterwards. The window
 * shows the game version and a scrollable pane. The pane holds a two-column table of keyboard
 * controls, followed by gamepad and touchscreen notes. Below the pane, two buttons ask
 * ClientActions to show the change log or the commands help. close does nothing until open has
 * been called at least once.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.util.TextBuilder;
import com.elvovel.gamecomponents.client.common.LabelListNavigationExtension;
import com.elvovel.gamecomponents.client.common.UIFactory;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.voidspace.client.ClientVersion;
import com.elvovel.voidspace.client.GameClient;

public class HelpScreen  {

    /**
     * Created in initWindow, and addControlLabel writes into its content, so the pane must exist
     * before any control row is added.
     */
    private H5EScrollablePane scrollablePane;
    /**
     * Null until the first open; after that, the same window is reopened each time.
     */
    private GCSimpleWindow window;

    private final H5ELayer layer;
    private final GameClient gameClient;



    protected HelpScreen(H5ELayer layer, GameClient gameClient) {
        this.layer = layer;
        this.gameClient = gameClient;

    }


    public void open() {
        initWindow();
        window.open();
    }

    public void close() {
        if (window != null)
            window.close();
    }


    private void initWindow() {
        // The early return ensures the window and its contents are built only once.
        if (window != null)
            return;

        TextBuilder gamepadControls = new TextBuilder()
                .appendLine("Connect a gamepad, if you have one!")
                .appendLine("WORK IN PROGRESS");

        TextBuilder touchscreenControls = new TextBuilder()
                .appendLine("Use the on-screen buttons to control the ship and to fire the weapons")
                .appendLine("WORK IN PROGRESS");

        window = new GCSimpleWindow(layer, "generalHelp", "Voidspace Help", 550, 550, false);
        window.setFullscreenOnMobile(true);
        // The version label spans both columns and is right-aligned above the pane.
        window.addLabel("Game version: "+ClientVersion.getVersionWithBuildNumber()).growX().colspan(2).right();
        window.addEmptyLine(5);
        window.enableNavigation();
        scrollablePane = new H5EScrollablePane(window.getLayer(), "scrollpane-backing-1");
        // Registers an extension that ties the window's navigation to the scrollable pane.
        window.getNavigation().addExtension(new LabelListNavigationExtension(window.getNavigation(), scrollablePane));
        // The pane grows and spans two columns, so it fills the window width above the buttons.
        window.add(scrollablePane).grow().colspan(2);


        // Create a list with the controls...

        scrollablePane.getContent().pad(5);

        new UIFactory(scrollablePane.getContent(), window.getLayer())
                .addLabel("Keyboard Controls", 1.2f, "#FFFFFF", 8, true, "label-bold",2)
                .row();

        // Each call adds one table row, with the action in the first column and its keys in the
        // second.
        addControlLabel("Accelerate", "W, up-arrow");
        addControlLabel("Decelerate", "S, down-arrow");
        addControlLabel("Turn left", "A, left-arrow");
        addControlLabel("Turn right", "D, right-arrow");
        addControlLabel("Strafe left", "Q");
        addControlLabel("Strafe right", "E");
        addControlLabel("Fire plasma cannon", "SPACEBAR");
        addControlLabel("Fire laser", "F");
        addControlLabel("Deploy mine", "G");
        addControlLabel("Toggle map view", "M");
        addControlLabel("Open inventory", "I");
        addControlLabel("Toggle message console", "TAB");
        addControlLabel("Chat / Enter commands", "ENTER (type '/help' for commands)");

        // A new factory on the same content appends these sections after the keyboard rows.
        new UIFactory(scrollablePane.getContent(), window.getLayer()).addEmptyLine(25)
                .addLabel("Gamepad Controls", 1.2f, "#FFFFFF", 8, true, "label-bold", 2)
                .row()
                .addLabel(gamepadControls.toString(), 1f, "#959595", 8, true, "default", 2)
                .row()
                .addLabel("Touchscreen Controls", 1.2f, "#FFFFFF", 8, true, "label-bold", 2)
                .row()
                .addLabel(touchscreenControls.toString(), 1f, "#959595", 8, true, "default", 2)
                .row();


        // Add the change log button
        window.addEmptyLine(5);

        H5EButton btnChangeLog = window.addMediumButton("Change Log")
                .align(Align.center).getActor();
        // The listener calls ClientActions on every press and holds no state of its own.
        btnChangeLog.addButtonListener(() -> {
            gameClient.getClientActions().showChangelog();
        });


        // Add the commands button
        H5EButton btnCommands = window.addMediumButton("Commands")
                .align(Align.center).getActor();
        btnCommands.addButtonListener(() -> {
            gameClient.getClientActions().showCommandsHelp();
        });


        // Centring happens last, after all content has been added.
        window.positionProportionally(0.5f, 0.5f);
    }

    private void addControlLabel(String action, String control) {
        // The action label sits top-left with 5 of bottom padding; the key label is indented 25
        // and grows to take the remaining width.
        H5ELabel actionLabel = scrollablePane.getContent().add(new H5ELabel(action+":", layer)).left().top().padBottom(5f).getActor();
        H5ELabel controlLabel = scrollablePane.getContent().add(new H5ELabel(control, layer)).left().top().padLeft(25f).padBottom(5f).grow().getActor();

        actionLabel.setColor(Color.valueOf("#959595"));
        // Wrapping lets long entries such as the ENTER line break within their cell.
        controlLabel.setWrap(true);
        // Ending the row makes the next action start on a new line.
        scrollablePane.getContent().row();

    }


}
