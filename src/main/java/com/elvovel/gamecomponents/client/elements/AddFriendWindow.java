package com.elvovel.gamecomponents.client.elements;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;

/**
 * Asks for a character name; Add (or Enter) hands it to {@link #addFriend()}, which reads
 * {@link #input}. The window stays open until the caller closes it, so a refused name can be
 * corrected ({@link #highlightAll()}).
 */
public abstract class AddFriendWindow extends GCSimpleWindow {

    protected final H5EInputBox input;

    public AddFriendWindow(H5ELayer layer) {
        super(layer, "social-add-friend", "Add Friend", 320, 140, true, "inspector-window");
        addLabel("Character name:").left().pad(5);
        row();
        input = new H5EInputBox(layer);
        add(input).growX().pad(5);
        row();
        add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Add").withButtonListener(this::addFriend).build()).pad(5);
        input.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.ENTER || keycode == Input.Keys.NUMPAD_ENTER) {
                    addFriend();
                    return true;
                }
                return false;
            }
        });
    }

    /** Sends the friend request for the name in {@link #input}. */
    protected abstract void addFriend();

    @Override
    public void open() {
        input.setText("");
        super.open();
        positionProportionally(0.5f, 0.5f);
        focusInput();
    }

    /** Selects the whole name, so typing replaces it. */
    public void highlightAll() {
        focusInput();
        input.selectAll();
    }

    private void focusInput() {
        if (getStage() != null) getStage().setKeyboardFocus(input);
    }
}
