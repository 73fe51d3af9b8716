package com.elvovel.html5engine.client.framework.uicomponents;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * A TextField of a layer with the skin's default style, able to take and give up the keyboard
 * focus by itself.
 */
public class H5EInputBox extends TextField {

    private final H5ELayer layer;

    public H5EInputBox(H5ELayer layer) {
        super("", layer.getEngine().getSkin().get(TextFieldStyle.class));
        this.layer = layer;
    }

    public H5ELayer getLayer() {
        return layer;
    }

    /**
     * Takes the keyboard focus of its stage (the layer it is in).
     */
    public void focus() {
        Stage stage = getStage() != null ? getStage() : layer;
        stage.setKeyboardFocus(this);
        setCursorPosition(getText().length());
        layer.invalidateBuffer();
    }

    public void unfocus() {
        Stage stage = getStage();
        if (stage != null && stage.getKeyboardFocus() == this)
            stage.setKeyboardFocus(null);
        getOnscreenKeyboard().show(false);
        layer.invalidateBuffer();
    }

    public boolean hasFocus() {
        return getStage() != null && getStage().getKeyboardFocus() == this;
    }

    /**
     * Digits only.
     */
    public void setTypeNumber() {
        setTextFieldFilter(new TextFieldFilter.DigitsOnlyFilter());
    }
}
