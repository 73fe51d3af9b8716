/*
 * Lets the user pick an opaque colour with three sliders: hue from 0 to 360, and saturation and
 * brightness from 0 to 1. Each slider sits on a label row, and a 48-pixel swatch spans both
 * columns below them. The initial colour is converted to HSV once to seed the sliders. After that,
 * every slider change rebuilds the colour from all three slider values and tints the swatch.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elvovel.gamecomponents.client.elements.GCSlider;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * Picks a colour with hue, saturation and brightness sliders and shows it in a swatch.
 */
public class GCColorChooser extends Table {
    private final GCSlider hue;
    private final GCSlider saturation;
    private final GCSlider value;
    private final Image swatch;
    /**
     * Reused on every update; getChosenColor returns copies, so callers never hold this instance.
     */
    private final Color chosen = new Color(Color.WHITE);
    /**
     * Scratch buffer that toHsv fills in the constructor with hue, saturation and value, in that
     * order.
     */
    private final float[] hsv = new float[3];

    public GCColorChooser(H5ELayer layer, Color initial) {
        // A white one-pixel texture, so the tint that updateColor sets on the Image shows as the
        // exact colour.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        swatch = new Image(new TextureRegionDrawable(new Texture(pixmap)));
        pixmap.dispose();
        (initial == null ? Color.WHITE : initial).toHsv(hsv);
        // Sliders are created in this order, and each adds its own label and slider row, so the
        // rows read hue, saturation, brightness.
        hue = slider(layer, "Hue", 0, 360, hsv[0]);
        saturation = slider(layer, "Saturation", 0, 1, hsv[1]);
        value = slider(layer, "Brightness", 0, 1, hsv[2]);
        add(swatch).size(48).colspan(2).pad(4);
        // Runs once all three sliders exist, to show the initial colour.
        updateColor();
    }

    private GCSlider slider(H5ELayer layer, String name, float min, float max, float start) {
        GCSlider slider = new GCSlider(layer);
        slider.setRange(min, max);
        // Gives 100 steps across each range: 3.6 degrees for hue, 0.01 for saturation and
        // brightness.
        slider.setStepSize((max - min) / 100f);
        // The value is set before the listener is attached, so seeding does not call updateColor
        // while later sliders are still null.
        slider.setValue(start);
        slider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateColor();
            }
        });
        add(new H5ELabel(name, layer)).left().padRight(5);
        add(slider).growX().row();
        return slider;
    }

    private void updateColor() {
        chosen.fromHsv(hue.getValue(), saturation.getValue(), value.getValue());
        // Alpha is forced to 1, so the chosen colour is always opaque.
        chosen.a = 1f;
        swatch.setColor(chosen);
    }

    /**
     * The colour currently chosen (opaque).
     */
    public Color getChosenColor() {
        return new Color(chosen);
    }
}
