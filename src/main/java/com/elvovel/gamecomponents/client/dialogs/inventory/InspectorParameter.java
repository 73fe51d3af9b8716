package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * One named row of an item inspector: a value drawn in a colour.
 */
public abstract class InspectorParameter {
    /**
     * Colour of values that carry no particular meaning.
     */
    public static final Color BASE_COLOR = new Color(0.8f, 0.9f, 1f, 1f);

    protected final Color color;

    protected InspectorParameter(Color color) {
        this.color = color == null ? BASE_COLOR : color;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Builds the actor showing the value, placed beside the parameter's name.
     */
    public abstract Actor createValueActor(H5ELayer layer);
}
