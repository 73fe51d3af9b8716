/*
 * Keeps a current value, an optional maximum and a text. The test "maximum present and positive"
 * decides two things: whether getRatio returns a real fraction, and whether createValueActor
 * builds a bar-and-label table or a lone label. Both the bar and the label are tinted with the
 * colour resolved by the base class.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.client.framework.uicomponents.H5EProgressBar;

/**
 * Inspector value shown as a bar filled to current / max with a summary text. Without a maximum
 * only the text is shown.
 */
public class InspectorParameterGauge extends InspectorParameter {
    private final float currentValue;
    /**
     * Boxed so that null can mean there is no maximum.
     */
    private final Float maxValue;
    private final String summaryText;

    public InspectorParameterGauge(float currentValue, Float maxValue, String summaryText, Color color) {
        super(color);
        this.currentValue = currentValue;
        this.maxValue = maxValue;
        // A null summary becomes "", so neither the label nor toString ever sees null.
        this.summaryText = summaryText == null ? "" : summaryText;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public Float getMaxValue() {
        return maxValue;
    }

    public String getSummaryText() {
        return summaryText;
    }

    /**
     * Fill ratio between 0 and 1; 0 when there is no positive maximum.
     */
    public float getRatio() {
        if (maxValue == null || maxValue <= 0) return 0f;
        // For example, 30 of 120 gives 0.25, 150 of 120 clamps to 1, and -5 of 120 clamps to 0.
        return Math.max(0f, Math.min(1f, currentValue / maxValue));
    }

    @Override
    public Actor createValueActor(H5ELayer layer) {
        H5ELabel label = new H5ELabel(summaryText, layer);
        label.setColor(color);
        label.setFontScale(0.8f);
        label.setAlignment(Align.right);
        // This is the same test as in getRatio, so a zero or negative maximum also shows only the
        // text.
        if (maxValue == null || maxValue <= 0) return label;
        Table table = new Table();
        H5EProgressBar bar = new H5EProgressBar(layer, "default-horizontal");
        // The bar runs from 0 up to the maximum, so its fill follows current / max.
        bar.setRange(0, maxValue);
        bar.setValue(currentValue);
        bar.setColor(color);
        // The bar has a fixed width of 80 and sits 5 to the left of the right-aligned label.
        table.add(bar).width(80).padRight(5);
        table.add(label).right();
        return table;
    }

    @Override
    public String toString() {
        return summaryText;
    }
}
