/*
 * Builds a vertical progress bar for one gauge from a GaugeData entry, with the gauge's icons
 * stacked beneath it. The constructor copies the value and key, picks the bar style from the gauge
 * color and fixes the bar's range at 0 to 100. setValue then keeps the stored value and the bar in
 * step.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EProgressBar;
import com.elvovel.voidspace.client.GaugeData;

import java.util.ArrayList;
import java.util.List;

public class GCOnScreenGauge extends Table {

    private final List<H5EIcon> iconList = new ArrayList<>();
    /**
     * Last value given to the constructor or setValue; getValue returns this field rather than
     * reading the bar.
     */
    private float value;
    private final String key;

    private final H5EProgressBar valueBar;

    public GCOnScreenGauge(final H5ELayer layer, final GaugeData data, boolean touchable) {
        super();

        // Null data fails at once, before any child actors are added.
        if (data == null) {
            throw new NullPointerException("Gauge Data is null");
        }

        this.value = data.value;
        this.key = data.getKey();

        // An untouchable gauge ignores input.
        if(!touchable){
            setTouchable(Touchable.disabled);
        }

        // Red and green each pick their own bar style; any other color, including null, uses
        // default-vertical.
        if (data.getGaugeColor() == GaugeData.GaugeColor.RED){
            this.valueBar = this.add(new H5EProgressBar(layer, "default-vertical-red", true)).grow().getActor();
        } else if (data.getGaugeColor() == GaugeData.GaugeColor.GREEN){
            this.valueBar = this.add(new H5EProgressBar(layer, "default-vertical-green", true)).grow().getActor();
        } else {
            this.valueBar = this.add(new H5EProgressBar(layer, "default-vertical", true)).grow().getActor();
        }

        // Widens the bar's background to at least 23 and its fill to at least 5.
        this.valueBar.getStyle().background.setMinWidth(23);
        this.valueBar.getStyle().knobBefore.setMinWidth(5);
        this.valueBar.setDisplayMode(H5EProgressBar.DisplayMode.NO_LABEL);
        // Values are read on a 0 to 100 scale, so a value of 50 shows a half-full bar.
        this.valueBar.setRange(0, 100);
        this.valueBar.setValue(this.value);
        this.row();

        // Icons go in a 30 by 30 cell, one per row, and empty icon keys are skipped.
        Table iconTable = this.add(new Table()).height(30).width(30).getActor();
        for (String iconType: data.getIconKeys()) {
        	if(iconType.isEmpty())continue;
        	H5EIcon icon = H5EIcon.fromSpriteType(layer, iconType, Scaling.fit, Align.left);
            icon.setAlign(Align.center);
            iconTable.add(icon);
            iconList.add(icon);
            iconTable.row();
        }
    }

    /**
     * Gauges made with this constructor accept touches.
     */
    public GCOnScreenGauge(final H5ELayer layer, final GaugeData data) {
        this(layer, data, true);
    }

    public H5EProgressBar getBar(){
        return this.valueBar;
    }

    public String getKey() {
        return key;
    }

    public void setValue(float value){
        this.value = value;
        this.valueBar.setValue(this.value);
    }

    public float getValue() {
        return value;
    }
}
