/*
 * Popup on GCGenericErrorWindow showing a failed update and its cause, with Back and Continue
 * Anyway buttons that each close it and then run their callback.
 */
package com.elvovel.gamecomponents.client.dialogs.login;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * Tells that the client could not be updated, with the cause, and lets the player either continue
 * with this client anyway or go back to the server selection. Either choice closes the window.
 */
public class GCUpdateErrorWindow extends GCGenericErrorWindow {

    public GCUpdateErrorWindow(H5ELayer layer, String message, Throwable error, Callable0Args onContinue, Callable0Args onBack) {
        super("Update Failed", layer);

        H5ELabel messageLabel = new H5ELabel(message, layer);
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.center);
        // The fixed width of 460 lets the wrapped text break into lines.
        add(messageLabel).width(460).pad(5);
        row();
        if (error != null) {
            // Uses the exception's message, falling back to its simple class name; for example,
            // new IOException() shows "IOException".
            String cause = error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage();
            H5ELabel causeLabel = new H5ELabel(cause, layer, "label-small");
            causeLabel.setWrap(true);
            causeLabel.setAlignment(Align.center);
            causeLabel.setColor(Color.LIGHT_GRAY);
            add(causeLabel).width(460).pad(5);
            row();
        }

        Table buttons = new Table();
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Back")
                .withButtonListener(() -> {
                    // Closes first; a null onBack just closes the window.
                    close();
                    if (onBack != null) onBack.call();
                }).build()).pad(5);
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Continue Anyway")
                .withButtonListener(() -> {
                    close();
                    // Closes first; a null onContinue just closes the window.
                    if (onContinue != null) onContinue.call();
                }).build()).pad(5);
        add(buttons).center().padTop(10);
    }
}
