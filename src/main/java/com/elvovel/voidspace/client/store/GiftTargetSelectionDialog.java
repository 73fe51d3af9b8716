/*
 * Modal popup that asks for the character name or email that should receive an owned token as a
 * gift. OKAY, or Enter in the input box, trims the text and either shows an inline error when it
 * is blank or hands the token and target to the owning product tab's onGift. CANCEL just closes
 * the window. The tab can later call showErrorLabel to report a rejection from the server in the
 * same window. Closing destroys the window, so each gift attempt needs a new dialog.
 */
package com.elvovel.voidspace.client.store;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5EContainer;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;

public class GiftTargetSelectionDialog extends GCSimpleWindow {

    private final OwnedProductTab ownedProductTab;
    private final H5ELabel errrorLabel;


    public GiftTargetSelectionDialog(H5ELayer layer, final OwnedToken token, OwnedProductTab ownerProductTab) {
        super(layer, "purchase-details", "Send as gift", 300, 200, false, "popup-window");
        this.ownedProductTab = ownerProductTab;

        // Set the window size
        setSize(400f, 200f);

        // Window configuration
        positionProportionally(0.5f, 0.5f);
        setMovable(false);
        setCloseButtonEnabled(false);
        setModal(true);

        // Alias of this, used by the cancel listener to close the window.
        final GiftTargetSelectionDialog dialog = this;

        // Main container to hold everything
        H5EContainer mainContainer = this.add(new H5EContainer(layer)).left().top().grow().getActor();

        // Gift target input
        final H5ELabel label = new H5ELabel("Enter character name or email:", layer);
        mainContainer.add(label).padTop(10);
        mainContainer.row();

        final H5EInputBox inputBox = new H5EInputBox(layer);
        mainContainer.add(inputBox).growX();
        mainContainer.row();

        // The error label stays hidden until showErrorLabel sets its text.
        errrorLabel = new H5ELabel(layer);
        errrorLabel.setVisible(false);
        errrorLabel.setColor(Color.RED);
        mainContainer.add(errrorLabel).growX();
        mainContainer.row();

        // Action buttons (Okay/Cancel)
        Table bottomTable = new Table();
        mainContainer.add(bottomTable).growX();

        // An empty growing cell on the left pushes both buttons to the right edge.
        bottomTable.add().grow();
        final H5EButton okayButton = ButtonBuilder.inLayer(layer).withStyle("top-graphic-button").withText("OKAY").build();
        okayButton.addButtonListener(() -> {
            // Text is trimmed, so input made only of spaces counts as empty, and a name with
            // spaces around it is sent without them.
            final String targetString = inputBox.getText().trim();
            if (targetString.isEmpty()) {
                showErrorLabel("Please enter a character-name or email");
            } else {
                ownedProductTab.onGift(token, targetString);
            }
        });
        // Pressing Enter in the input box triggers the OKAY button's listener, so the same checks
        // apply.
        UPUtils.tieButtonToKey(inputBox, Input.Keys.ENTER, okayButton);
        bottomTable.add(okayButton).right().width(120).pad(10);

        final H5EButton giftButton = ButtonBuilder.inLayer(layer).withStyle("top-graphic-button").withText("CANCEL").build();
        giftButton.addButtonListener(() -> {
            dialog.close();
        });
        bottomTable.add(giftButton).right().width(120).pad(10);


        // Focus goes to the input box so the player can type straight away.
        inputBox.focus();
    }

    @Override
    public void onClose() {
        super.onClose();
        // The window is destroyed after closing, so it can't be reopened.
        this.destroy();
    }

    public void showErrorLabel(String errorMessage) {
        errrorLabel.setText(errorMessage);
        errrorLabel.setVisible(true);

        // Re-center the window
        positionProportionally(0.5f, 0.5f);
    }
}
