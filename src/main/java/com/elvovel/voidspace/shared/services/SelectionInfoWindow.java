/*
 * Builds and drives a fixed, non-interactive info panel that shows an icon beside three scrolling
 * text rows for the current selection. The constructor creates the window open but instantly
 * hidden. setSelection then either fills the rows from a Selectable and shows the panel, or blanks
 * them and hides it. Null text from the Selectable becomes an empty row, and a null icon key falls
 * back to the unknown icon.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Log;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.gamecomponents.client.common.GCEffects;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5EScrollLabel;
import com.elvovel.html5engine.shared.abstractFramework.BaseSpriteType;
import com.elvovel.voidspace.client.gui.UILayer;

public class SelectionInfoWindow {
    public static final int ICON_SIZE = 80;
    private final UILayer layer;
    private final GCWindow window;
    private final H5EIcon icon;
    private final H5EScrollLabel row1Label;
    private final H5EScrollLabel row2Label;
    private final H5EScrollLabel row3Label;

    public SelectionInfoWindow(UILayer layer) {
        this.layer = layer;
        window = new GCWindow(layer, 300, ICON_SIZE, StyleFactory.INSTANCE.windowStyleInspector);
        window.setPackOnOpen(false);
        window.setMovable(false);
        // The panel ignores input and cannot be moved or closed, so it appears and disappears only
        // through setSelection.
        window.setTouchable(Touchable.disabled);
        window.setCloseable(false);
        window.setCloseButtonEnabled(false);
        // Opened and positioned once here, then hidden instantly; later calls only toggle
        // visibility with show and hide effects rather than reopening it.
        window.open();
        window.positionProportionally(0.5f, 1f);
        window.keepWithinStage();
        GCEffects.hideInstantly(window);

        icon = new H5EIcon(layer, "images/icons/unknown-icon-2.png", ICON_SIZE, ICON_SIZE);
        // The left cell holds the icon at a fixed width. The right cell grows to take the
        // remaining space and stacks the three rows, with row() starting each new line.
        window.add(icon).width(ICON_SIZE).growY().padLeft(10);

        Table rightTable = new Table();
        window.add(rightTable).padLeft(10).grow();

        row1Label = new H5EScrollLabel("", layer);
        row1Label.getLabel().setStyle(StyleFactory.INSTANCE.labelElectrolizeBold);

        rightTable.add(row1Label).growX();
        rightTable.row();

        row2Label = new H5EScrollLabel("", layer);
        row2Label.getLabel().setStyle(StyleFactory.INSTANCE.labelElectrolize);
        rightTable.add(row2Label).growX();

        rightTable.row();

        row3Label = new H5EScrollLabel("", layer);
        row3Label.getLabel().setStyle(StyleFactory.INSTANCE.labelElectrolize);
        rightTable.add(row3Label).growX();
    }


    public void setSelection(Selectable selected) {
        // Drops any show or hide effect still running from a previous call, so rapid selection
        // changes do not leave the panel in a half-finished transition.
        window.clearActions();
        if (selected == null) {
            row1Label.setText("");
            row2Label.setText("");
            row3Label.setText("");
            GCEffects.hide(window);
            return;
        }
        String iconKey = Dev.withDefault(selected.getInfoIcon(), "images/icons/unknown-icon-2.png");
        BaseSpriteType spriteType = layer.getEngine().getResourceManager().getSpriteType(iconKey);
        icon.setDrawable(new TextureRegionDrawable(spriteType.getGraphicData()));
        icon.setColor(selected.getIconColor());

        Log.info("Setting name to " + selected.getInfoRow1());
        row1Label.setText(Strings.nullToEmpty(selected.getInfoRow1()));


        row2Label.setText(Strings.nullToEmpty(selected.getInfoRow2()));
        row3Label.setText(Strings.nullToEmpty(selected.getInfoRow3()));
        // Auto-scroll is enabled only for rows that have text. setupScrolling runs after the text
        // and the flag are set, so each label scrolls for its new content.
        row1Label.setAutoScroll(!row1Label.getText().isEmpty());
        row2Label.setAutoScroll(!row2Label.getText().isEmpty());
        row3Label.setAutoScroll(!row3Label.getText().isEmpty());
        row1Label.setupScrolling();
        row2Label.setupScrolling();
        row3Label.setupScrolling();
        GCEffects.show(window);
        layer.invalidateBuffer();
    }


}
