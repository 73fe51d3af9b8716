package com.elvovel.gamecomponents.client.elements;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * A horizontal slider in the kit's style; an attached input box shows the value and sets it when a
 * number is typed.
 */
public class GCSlider extends Slider {

    public static final String STYLE = "default-horizontal";

    private boolean updatingFromInputBox;

    public GCSlider(H5ELayer layer) {
        super(0, 100, 1, false, layer.getEngine().getSkin(), STYLE);
    }

    public void setRange(float min, float max, float stepSize) {
        setRange(min, max);
        setStepSize(stepSize);
    }

    /**
     * Keeps the box and the slider in step: moving the slider writes the value into the box, a number
     * typed into the box moves the slider (other text is ignored).
     */
    public void attachInputBox(TextField inputBox) {
        inputBox.setText(format(getValue()));
        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                String text = format(getValue());
                if (!updatingFromInputBox && !text.equals(inputBox.getText())) inputBox.setText(text);
            }
        });
        inputBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    float value = Float.parseFloat(inputBox.getText().trim());
                    if (value != getValue()) {
                        updatingFromInputBox = true;
                        setValue(value);
                        updatingFromInputBox = false;
                    }
                } catch (NumberFormatException ignored) {
                    // not a number (yet), the slider keeps its value
                }
            }
        });
    }

    private String format(float value) {
        return getStepSize() >= 1 && value == Math.round(value) ? Integer.toString(Math.round(value)) : Float.toString(value);
    }
}
