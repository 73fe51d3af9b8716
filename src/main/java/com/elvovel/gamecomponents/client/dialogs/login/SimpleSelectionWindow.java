/*
 * Base layout for selection dialogs: a small red message label at the top, a scrolling pane that
 * grows to fill the middle, and a button table across the bottom. Subclasses implement
 * loadItemList to fill the single-column list created here. This constructor does not add that
 * list to the pane or to any other container.
 */
package com.elvovel.gamecomponents.client.dialogs.login;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

public abstract class SimpleSelectionWindow extends GCSimpleWindow
{

    protected GCListItemActionHandler handler;
    protected Color warningColor = Color.RED;
    /**
     * Font scale applied to messageLabel; 0.75 draws warnings at three quarters of normal size.
     */
    final float warningTextFontSize = 0.75f;
    protected H5ELabel messageLabel;
    protected H5EScrollablePane mainPane;
    protected GCList<GCListItem> itemList;
    protected Table btnTable;

    public SimpleSelectionWindow(H5ELayer layer, String windowId, String title, Integer width, Integer height)
    {
        super(layer, windowId, title, width, height);
        messageLabel = new H5ELabel("", layer);
        messageLabel.setFontScale(warningTextFontSize);
        messageLabel.setColor(warningColor);
        add(messageLabel);
        row();
        // getActor() takes the pane back out of its layout cell, after grow/top/left have
        // configured the cell, so the field holds the pane itself.
        mainPane = add(new H5EScrollablePane(layer, "scrollpane-backing-4")).grow().top().left().getActor();
        itemList = new GCList<>(layer, 1, 5, 5, true);
        row();
        btnTable = new Table();
        add(btnTable).center().growX();
    }

    protected abstract void loadItemList();

    /**
     * Passes null width and height, which leaves the window's sizing to the GCSimpleWindow
     * constructor.
     */
    public SimpleSelectionWindow(H5ELayer layer, String windowId, String title)
    {
        this(layer, windowId, title, null, null);
    }
}
