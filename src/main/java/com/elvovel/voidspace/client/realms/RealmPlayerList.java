/*
 * Scrollable pane listing player names. It is updated by diffing names against the existing rows,
 * so rows still present are kept and only removed or new names change the list.
 */
package com.elvovel.voidspace.client.realms;

import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;

import java.util.LinkedList;
import java.util.List;

public class RealmPlayerList extends H5EScrollablePane {
    private GCList<RealmPlayerListItem> list;

    private final GCListItemActionHandler<RealmPlayerListItem> handler = new GCListItemActionHandler<RealmPlayerListItem>() {
        @Override
        protected void onSelectionUpdate(RealmPlayerListItem lastSelectedItem) {

        }
    };

    public RealmPlayerList(H5ELayer layer) {
        super(layer,
              "scrollpane-backing-1"
        );
        getContent().top().left();
    }

    /**
     * Creates the inner list on the first call. Stale rows are collected first and removed
     * afterwards, so the list is not modified while it is iterated. Missing names are appended
     * after the surviving rows, so rows [a, b] with input [b, c] become [b, c], and the input
     * order is not imposed on kept rows.
     */
    public void setPlayers(List<String> playerList) {
        // Create the list if not already created
        if (list == null) {
            list = new GCList<>(getLayer(), 1, 0, 0, true);
            add(list).left().top().grow();
        }

        // Remove players that are no longer present
        List<RealmPlayerListItem> toBeRemoved = new LinkedList<>();
        for (RealmPlayerListItem s : list.getItems()) {
            if (!playerList.contains(s.getPlayerName())) {
                toBeRemoved.add(s);
            }
        }
        for (RealmPlayerListItem removed : toBeRemoved) {
            list.removeItem(removed);
        }

        // Add players that weren't there before
        for (String name : playerList) {
            boolean found = false;
            for (RealmPlayerListItem s : list.getItems()) {
                if (s.getPlayerName().equals(name)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                RealmPlayerListItem newItem = new RealmPlayerListItem(getLayer(), handler, name);
                list.addItem(newItem);
            }
        }
    }
}
