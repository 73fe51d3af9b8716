/*
 * Holds one text value, with null turned into "". createValueActor builds a small right-aligned
 * label in the resolved colour, and toString returns the same text.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * Inspector value shown as text.
 */
public class InspectorParameterString extends InspectorParameter {
    private final String value;

    public InspectorParameterString(String value) {
        // Passes a null colour to the base constructor, which replaces it with BASE_COLOR.
        this(value, null);
    }

    public InspectorParameterString(String value, Color color) {
        super(color);
        this.value = value == null ? "" : value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Actor createValueActor(H5ELayer layer) {
        H5ELabel label = new H5ELabel(value, layer);
        label.setColor(color);
        label.setAlignment(Align.right);
        label.setFontScale(0.8f);
        return label;
    }

    @Override
    public String toString() {
        return value;
    }
}
