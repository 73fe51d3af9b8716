/*
 * Binds a libGDX Label to a layer, taking its style from the layer engine's skin, either the
 * default or a named one, and marks that layer for redraw whenever the text changes.
 */
package com.elvovel.html5engine.client.framework.uicomponents;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * A Label of a layer with the skin's default label style.
 */
public class H5ELabel extends Label {

    private final H5ELayer layer;

    public H5ELabel(H5ELayer layer) {
        this("", layer);
    }

    public H5ELabel(CharSequence text, H5ELayer layer) {
        super(text, layer.getEngine().getSkin().get(LabelStyle.class));
        this.layer = layer;
    }

    public H5ELabel(CharSequence text, H5ELayer layer, String styleName) {
        super(text, layer.getEngine().getSkin().get(styleName, LabelStyle.class));
        this.layer = layer;
    }

    public H5ELabel(CharSequence text, H5ELayer layer, LabelStyle style) {
        super(text, style);
        this.layer = layer;
    }

    public H5ELayer getLayer() {
        return layer;
    }

    /**
     * Besides the text, marks the layer's buffer stale.
     */
    @Override
    public void setText(CharSequence newText) {
        super.setText(newText);
        // layer is still null if this runs during Label's own construction, before the field is
        // assigned, so the check is needed there.
        if (layer != null)
            layer.invalidateBuffer();
    }
}
