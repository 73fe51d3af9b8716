package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * A popup asking for one line of text. Submitting (button or Enter) validates the input: an error
 * message is shown under the box, a valid input is handed to {@link #handleSubmit()} and the popup
 * closes. The texts come from the subclass when the popup opens.
 * <p>
 * The popup holds its window rather than being one, since its {@link #validate()} answers a message
 * (a scene2d layout's validate() answers nothing).
 */
public abstract class GCBasicInputDialog implements DestroyableDialog {

    public static final int INPUT_WIDTH = 250;

    private final GCSimpleWindow window;
    private final H5EInputBox inputBox;
    private final H5ELabel captionLabel;
    private final H5ELabel errorLabel;
    private final H5EButton submitButton;

    public GCBasicInputDialog(H5ELayer layer, String windowId) {
        window = new GCSimpleWindow(layer, windowId, "");
        captionLabel = new H5ELabel("", layer);
        captionLabel.setWrap(true);
        window.add(captionLabel).growX().pad(4);
        window.row();
        inputBox = new H5EInputBox(layer);
        window.add(inputBox).width(INPUT_WIDTH).pad(4);
        window.row();
        errorLabel = new H5ELabel("", layer);
        errorLabel.setColor(Color.RED);
        errorLabel.setWrap(true);
        window.add(errorLabel).growX().pad(2);
        window.row();
        submitButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withButtonListener(this::submit).build();
        window.add(submitButton).pad(4).minWidth(100);
        inputBox.addListener(new InputListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                if (keycode == Input.Keys.ENTER) {
                    submit();
                    return true;
                }
                return false;
            }
        });
    }

    public abstract String getTitle();

    public abstract String getCaption();

    public abstract String getButtonText();

    /** Returns an error message for the current input, or null if it is fine. */
    public abstract String validate();

    /** Called with a valid input before the popup closes. */
    public abstract void handleSubmit();

    public String getInput() {
        return inputBox.getText();
    }

    public void submit() {
        String error = validate();
        if (error != null) {
            errorLabel.setText(error);
            window.pack();
            return;
        }
        handleSubmit();
        close();
    }

    public void open() {
        window.setTitle(getTitle());
        captionLabel.setText(getCaption());
        submitButton.setText(getButtonText());
        errorLabel.setText("");
        inputBox.setText("");
        window.open();
        window.positionProportionally(0.5f, 0.5f);
        if (window.getStage() != null) window.getStage().setKeyboardFocus(inputBox);
    }

    public void close() {
        window.close();
    }

    public boolean isOpen() {
        return window.isOpen();
    }

    @Override
    public void destroy() {
        window.destroy();
    }

    public GCWindow getWindow() {
        return window;
    }
}
