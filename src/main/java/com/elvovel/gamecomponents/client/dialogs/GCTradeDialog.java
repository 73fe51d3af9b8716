/*
 * A two-sided trade window. Each column shows a name, a ready mark and that side's trade
 * inventory, with Ready and Cancel buttons below. The player's ready state is kept in playerReady
 * and mirrored by the Ready button's disabled state. The partner's state lives only in its label,
 * which outside code sets through partnerTradeReady and partnerTradeUnready. update reloads both
 * inventories, and playerTradeCancel clears both marks and closes the window.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventory;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * Trade between the player and a partner: each side's offer is a trade inventory the items are
 * dragged into, with a ready mark above it. Ready marks the player's side; Cancel closes the
 * dialog, and subclasses send the cancel in {@link #onClose()} / {@link #playerTradeCancel()}.
 */
public class GCTradeDialog extends GCWindow {

    /**
     * These texts serve both as the Ready button's caption and as the text of the status labels.
     */
    public static final String READY_TEXT = "Ready";
    public static final String NOT_READY_TEXT = "Not ready";

    private final GCInventory<?> playerInventory;
    private final GCInventory<?> partnerInventory;
    private final H5ELabel playerStatus;
    private final H5ELabel partnerStatus;
    private final H5EButton readyButton;
    /**
     * True from playerTradeReady until playerTradeUnready. It stops the Ready button from calling
     * playerTradeReady a second time.
     */
    private boolean playerReady;

    public GCTradeDialog(H5ELayer layer, String playerName, String partnerName, GCInventory<?> playerInventory, GCInventory<?> partnerInventory) {
        super(layer, 560, 360);
        this.playerInventory = playerInventory;
        this.partnerInventory = partnerInventory;
        setId("trade");
        setTitle("Trade");
        top();

        // The status labels start empty. They get their "Not ready" text and colour at the end of
        // the constructor, after the buttons exist.
        playerStatus = new H5ELabel("", layer);
        partnerStatus = new H5ELabel("", layer);
        add(side(playerName, playerStatus, playerInventory)).grow().top().pad(4);
        add(side(partnerName, partnerStatus, partnerInventory)).grow().top().pad(4);
        row();

        Table buttons = new Table();
        // The button acts only while the player is not ready. playerTradeReady also disables it,
        // so both the flag and the disabled state keep a second press from doing anything.
        readyButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText(READY_TEXT).withButtonListener(() -> {
            if (!playerReady) playerTradeReady();
        }).build();
        buttons.add(readyButton).pad(4);
        // Cancel calls close(true), while playerTradeCancel calls close() with no argument.
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Cancel").withButtonListener(() -> close(true)).build()).pad(4);
        // The button row spans both side columns.
        add(buttons).colspan(2);
        showStatus(playerStatus, false);
        showStatus(partnerStatus, false);
    }

    /**
     * Lays out one column: the bold name on the left and the status on the right in the first row,
     * with the inventory below spanning both cells and growing.
     */
    private Table side(String name, H5ELabel status, GCInventory<?> inventory) {
        Table side = new Table();
        side.top();
        // A null name is shown as an empty label rather than being handed to the label.
        side.add(new H5ELabel(name == null ? "" : name, layer, "label-bold")).left();
        side.add(status).right().row();
        side.add(inventory).grow().colspan(2);
        return side;
    }

    /**
     * Ready shows as "Ready" in green; anything else shows as "Not ready" in light grey.
     */
    private void showStatus(H5ELabel label, boolean ready) {
        label.setText(ready ? READY_TEXT : NOT_READY_TEXT);
        label.setColor(ready ? Color.GREEN : Color.LIGHT_GRAY);
    }

    /**
     * Reloads both offers.
     */
    public void update() {
        playerInventory.update();
        partnerInventory.update();
    }

    public void playerTradeReady() {
        // The flag, the label and the button are set together, so the three always agree after
        // this call.
        playerReady = true;
        showStatus(playerStatus, true);
        readyButton.setDisabled(true);
    }

    public void playerTradeUnready() {
        // Re-enables the Ready button so the player can mark ready again.
        playerReady = false;
        showStatus(playerStatus, false);
        readyButton.setDisabled(false);
    }

    public void partnerTradeReady() {
        // The partner has no flag here; only the label records its state.
        showStatus(partnerStatus, true);
    }

    public void partnerTradeUnready() {
        showStatus(partnerStatus, false);
    }

    /**
     * The trade is off: both marks are cleared and the dialog closes.
     */
    public void playerTradeCancel() {
        // Both marks are reset before closing, so if the dialog is opened again it starts with
        // both sides not ready.
        playerTradeUnready();
        partnerTradeUnready();
        close();
    }
}
