package com.elvovel.gamecomponents.client.elements;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Align;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * A horizontal bar filled from 0 up to its value, with a text centred over it.
 */
public class GCLevelGauge extends Stack {

    public static final String BAR_STYLE = "default-horizontal-green";
    public static final String LABEL_STYLE = "label-electrolize-small";

    private final ProgressBar bar;
    private final Label label;

    public GCLevelGauge(H5ELayer layer) {
        bar = new ProgressBar(0, 1, 1, false, layer.getEngine().getSkin(), BAR_STYLE);
        bar.setAnimateDuration(0);
        label = new Label("", layer.getEngine().getSkin(), LABEL_STYLE);
        label.setAlignment(Align.center);
        add(bar);
        add(label);
    }

    /**
     * The bar runs from 0 to max in steps of the given size; a max below one step still leaves the
     * bar a one-step range.
     */
    public void setRange(float max, float step) {
        bar.setRange(0, Math.max(max, step));
        bar.setStepSize(step);
    }

    public void setValue(float value) {
        bar.setValue(value);
    }

    public float getValue() {
        return bar.getValue();
    }

    public void setLabel(String text) {
        label.setText(text);
    }
}
