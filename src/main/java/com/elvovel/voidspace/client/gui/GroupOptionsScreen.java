/*
 * Connects the shared group options screen to this game's client actions. Saving sends the group
 * name and description to editGroup, and closing a group sends its name to deleteGroup.
 * refreshContent always reports true.
 */
package com.elvovel.voidspace.client.gui;

import com.elvovel.gamecomponents.client.dialogs.GCGroupOptionsScreen;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

public class GroupOptionsScreen extends GCGroupOptionsScreen {

    private String groupName;
    private final GameClient gameClient;
    private final VoidspaceSimulator simulator;
    private final GroupViewer groupViewer;

    public GroupOptionsScreen(H5ELayer layer, GameClient gameClient, GroupViewer groupViewer) {
        super(layer, groupViewer);
        this.gameClient = gameClient;
        this.simulator = gameClient.getSimulator();
        this.groupViewer = groupViewer;
    }

    @Override
    protected boolean refreshContent() {
        return true;
    }

    @Override
    protected void doUpdate(String groupName, String desc) {
        gameClient.getClientActions().editGroup(groupName, desc);
    }

    @Override
    protected void doCloseGroup(String groupName) {
        gameClient.getClientActions().deleteGroup(groupName);
    }
}
