/*
 * Supplies the shared group viewer with content and sends its invite, leave and kick actions to
 * ClientActions. The constructor attaches a GroupOptionsScreen that receives this viewer, so both
 * screens share the same layer and client. Each call to refreshContent builds a new content
 * object. It names the group, sets a description, marks the current user as admin and adds eight
 * members through chained addMember calls. getSelectionName clears any earlier error, shows a new
 * one and returns null.
 */
package com.elvovel.voidspace.client.gui;

import com.elvovel.gamecomponents.client.dialogs.GCGroupViewer;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

public class GroupViewer extends GCGroupViewer {
    private final GameClient gameClient;
    private final VoidspaceSimulator simulator;

    public GroupViewer(H5ELayer layer, GameClient gameClient) {
        super(layer);
        this.gameClient = gameClient;
        this.simulator = gameClient.getSimulator();

        // This runs after the fields are set, and passes this viewer so the options screen can
        // refer back to it.
        attachGroupOptionsScreen(new GroupOptionsScreen(layer, gameClient, this));
    }

    @Override
    protected GCGroupViewer.GCGroupViewerContent refreshContent() {
        // A fresh object is built on every refresh, so no content is carried over between calls.
        GCGroupViewer.GCGroupViewerContent tempContent = new GCGroupViewer.GCGroupViewerContent();
        tempContent.groupName = "The Bozo Group";
        tempContent.groupDescription = "This group consists entirely of Bozos";
        tempContent.userName = "Bozo 01";
        tempContent.isAdmin = true;
        tempContent.addMember("Bozo 01", null)
                .addMember("Bozo 02", null)
                .addMember("Bozo 03", null)
                .addMember("Bozo 04", null)
                .addMember("Bozo 05", null)
                .addMember("Bozo 06", null)
                .addMember("Bozo 07", null)
                .addMember("Bozo 08", null);
        return tempContent;
    }

    /**
     * Selecting a name is not implemented yet: reports an error and returns null.
     */
    @Override
    protected String getSelectionName() {
        errorMessage.clearError();
        errorMessage.error("Not implemented");
        return null;
    }

    @Override
    protected void doInvite(String groupName, String entityName) {
        gameClient.getClientActions().inviteToGroup(groupName, entityName);
    }

    @Override
    protected void doLeaveGroup(String groupName) {
        gameClient.getClientActions().leaveGroup(groupName);
    }

    @Override
    protected void doKick(String groupName, String entityName) {
        // Kicking is sent as removeFromGroup with the same group and member names.
        gameClient.getClientActions().removeFromGroup(groupName, entityName);
    }
}
