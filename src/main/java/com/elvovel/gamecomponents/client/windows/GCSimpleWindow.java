package com.elvovel.gamecomponents.client.windows;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * A titled window with an id and helpers that add headings, labels, buttons and input boxes to the
 * current row. Without a size it takes the size of its content when opened.
 */
public class GCSimpleWindow extends GCWindow {

    public static final String LABEL_STYLE_H1 = "label-bold";
    public static final String LABEL_STYLE_H2 = "default";
    public static final float H1_FONT_SCALE = 1.2f;
    public static final float MEDIUM_BUTTON_WIDTH = 150f;

    public GCSimpleWindow(H5ELayer layer, String windowId, String title) {
        this(layer, windowId, title, null, null);
    }

    public GCSimpleWindow(H5ELayer layer, String windowId, String title, Integer width, Integer height) {
        this(layer, windowId, title, width, height, true);
    }

    /**
     * @param packOnOpen whether the window is packed to its content each time it opens
     */
    public GCSimpleWindow(H5ELayer layer, String windowId, String title, Integer width, Integer height, boolean packOnOpen) {
        this(layer, windowId, title, width, height, packOnOpen, DEFAULT_STYLE);
    }

    public GCSimpleWindow(H5ELayer layer, String windowId, String title, Integer width, Integer height, boolean packOnOpen, String styleName) {
        super(layer, width == null ? 0 : width, height == null ? 0 : height, styleName);
        setId(windowId);
        setTitle(title);
        setPackOnOpen(packOnOpen);
    }

    /** A heading in bold. */
    public Cell<H5ELabel> addH1(String text) {
        H5ELabel label = new H5ELabel(text, layer, LABEL_STYLE_H1);
        label.setFontScale(H1_FONT_SCALE);
        return add(label).pad(4);
    }

    /** A sub heading. */
    public Cell<H5ELabel> addH2(String text) {
        return add(new H5ELabel(text, layer, LABEL_STYLE_H2)).pad(2);
    }

    public Cell<H5ELabel> addLabel(String text) {
        return add(new H5ELabel(text, layer));
    }

    public Cell<H5EButton> addMediumButton(String text) {
        return add(new H5EButton(text, layer)).width(MEDIUM_BUTTON_WIDTH).pad(4);
    }

    public Cell<H5EInputBox> addInputBox(int width) {
        return add(new H5EInputBox(layer)).width(width);
    }

    /** Ends the current row, adds an empty one of the given height spanning the window, and starts a new row. */
    public void addEmptyLine(int height) {
        row();
        add().height(height).colspan(Math.max(1, getColumns()));
        row();
    }
}
