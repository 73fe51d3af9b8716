/*
 * One row of a player list: a left-aligned label showing the name, with the name kept so that
 * RealmPlayerList can match rows to input strings by equality.
 */
package com.elvovel.voidspace.client.realms;

import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.elements.GCLabel;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

public class RealmPlayerListItem extends GCListItem {
    private final String playerName;

    public RealmPlayerListItem(H5ELayer layer, GCListItemActionHandler<?> actionHandler, String playerName) {
        super(layer, actionHandler);
        this.playerName = playerName;

        // getActor returns the GCLabel just added. The cast relies on GCLabel being an H5ELabel.
        H5ELabel nameLabel = (H5ELabel) add(new GCLabel(layer)).left().growX().padLeft(5f).getActor();
        nameLabel.setText(playerName);
        nameLabel.setAlignment(Align.left);
    }

    @Override
    public String toString() {
        return playerName;
    }

    public String getPlayerName() {
        return playerName;
    }
}
