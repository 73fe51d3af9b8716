package com.elvovel.gamecomponents.client.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * Fills a table with text rows, one call after the other.
 */
public class UIFactory {

    public static final String DEFAULT_LABEL_STYLE = "default";

    private final Table table;
    private final H5ELayer layer;

    public UIFactory(Table table, H5ELayer layer) {
        this.table = table;
        this.layer = layer;
    }

    public UIFactory addLabel(String text, float fontScale, String color, int padding, boolean wrap) {
        return addLabel(text, fontScale, color, padding, wrap, DEFAULT_LABEL_STYLE, 1);
    }

    /**
     * @param color   the text colour as hex ("#ffffff" or "ffffff")
     * @param colspan the number of columns the label spans
     */
    public UIFactory addLabel(String text, float fontScale, String color, int padding, boolean wrap, String style, int colspan) {
        H5ELabel label = new H5ELabel(text, layer, style);
        label.setFontScale(fontScale);
        label.setColor(Color.valueOf(color));
        label.setWrap(wrap);
        table.add(label).pad(padding).colspan(colspan).left().growX();
        return this;
    }

    public UIFactory addEmptyLine(int height) {
        table.row();
        table.add().height(height).colspan(Math.max(1, table.getColumns()));
        table.row();
        return this;
    }

    public UIFactory row() {
        table.row();
        return this;
    }
}
