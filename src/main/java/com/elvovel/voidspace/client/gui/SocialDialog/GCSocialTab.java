package com.elvovel.voidspace.client.gui.SocialDialog;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.client.gui.layers.GCFriendItem;

/**
 * Base for the social dialog's tabs. It shares the dialog's layer and skin, and sizes used across
 * tabs.
 */
public abstract class GCSocialTab extends Table {

    // Table widths, heights, and spaces
    protected static final int FILTER_TABLE_WIDTH = 240;
    protected static final int CONTROL_BUTTON_WIDTH = 115;
    protected static final int FILTER_BUTTON_HEIGHT = 50;

    // References to commonly used components of the gui engine (for convenience / simplicity)
    protected final GCSocialDialog dialog;
    protected final H5ELayer layer;
    protected final Skin skin;
    
    protected GCFriendItem.GCFriendListHandler friendListHandler;

    public GCSocialTab(GCSocialDialog dialog) {
        super(dialog.skin);
        this.dialog = dialog;

        layer = dialog.layer;
        skin = dialog.skin;
        
        // Each tab gets its own selection handler, so selecting a row in one tab does not affect
        // another.
        friendListHandler = new GCFriendItem.GCFriendListHandler();
    }

    protected abstract void clearTab();
}
