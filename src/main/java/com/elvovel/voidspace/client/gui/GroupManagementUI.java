/*
 * Manages the client's group dialogs on the UI layer. It toggles a group viewer, shows a reusable
 * name-entry dialog that checks input before asking ClientActions to create a group, and shows
 * invitation dialogs one at a time. The name dialog is built once in the constructor and reopened
 * only when it is not already open. The current invitation dialog is kept in groupInviteDialog,
 * and further invitations are ignored while that field is non-null. Accepting, declining or
 * dismissing sends the answer to ClientActions and clears the field so the next invitation can
 * appear.
 */
package com.elvovel.voidspace.client.gui;

import com.elvovel.common.shared.util.Strings;
import com.elvovel.gamecomponents.client.dialogs.GCBasicInputDialog;
import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.client.ClientActions;
import com.elvovel.voidspace.client.GameClient;

public class GroupManagementUI {

    /**
     * Length bounds are applied to the trimmed name, so surrounding spaces never count toward
     * them.
     */
    private static final int GROUP_NAME_MAX_LENGTH = 35;
    private static final int GROUP_NAME_MIN_LENGTH = 3;
    /**
     * Used with String.matches, so the whole name must consist of ASCII letters, digits or spaces;
     * "Team-1" fails because of the hyphen.
     */
    private static final String GROUP_NAME_REGEX = "[A-Za-z0-9 ]+";

    /**
     * Non-null only while an invitation dialog is pending, and it doubles as the guard that blocks
     * a second invitation.
     */
    private GCInfoDialog groupInviteDialog = null;

    private final H5ELayer layer;
    private final ClientActions clientActions;
    private final GroupViewer groupViewer;
    private final GCBasicInputDialog newGroupDialog;

    public GroupManagementUI(GameClient gameClient) {
        this.layer = gameClient.getGraphicsEngine().getUILayer();
        this.clientActions = gameClient.getClientActions();

        this.groupViewer = new GroupViewer(layer, gameClient);
        this.newGroupDialog = new GCBasicInputDialog(layer, "newGroupDialog") {
            @Override
            public String getTitle() {
                return "Create new group";
            }

            @Override
            public String getCaption() {
                return "Give your new group a name:";
            }

            @Override
            public String getButtonText() {
                return "OKAY";
            }

            @Override
            public String validate() {
                // Checks run in order and the first failing one supplies the message; for example,
                // "  ab  " trims to "ab", whose length 2 is below 3, so it is rejected before the
                // pattern is tested.
                String groupName = getInput().trim();
                if (Strings.isEmpty(groupName)) {
                    return "Please enter something in the box";
                } else if (groupName.length() < GROUP_NAME_MIN_LENGTH) {
                    return "Group name must be at least " + GROUP_NAME_MIN_LENGTH + " letters long";
                } else if (groupName.length() > GROUP_NAME_MAX_LENGTH) {
                    return "Group name must be at most " + GROUP_NAME_MAX_LENGTH + " letters long";
                } else if (!groupName.matches(GROUP_NAME_REGEX)) {
                    return "You can only use letters, numbers, and spaces";
                }
                // Null means every check passed; any non-null string is the error text.
                return null;
            }

            @Override
            public void handleSubmit() {
                // The input is trimmed the same way as in validate, so the name sent is the one
                // that was checked.
                String groupName = getInput().trim();
                clientActions.createGroup(groupName);
            }
        };
    }

    public void toggleGroupViewer() {
        groupViewer.toggle();
    }

    public void openNewGroupDialog() {
        // The guard keeps a second open call from reopening a dialog that is already showing.
        if (!newGroupDialog.isOpen())
            newGroupDialog.open();
    }

    public void openGroupInviteDialog(final String groupName) {
        // An empty name, or an invitation still pending, drops this call silently, and no answer
        // is sent for the dropped invitation.
        if (Strings.isEmpty(groupName) || groupInviteDialog != null)
            return;

        groupInviteDialog = new GCInfoDialog(layer, true) {

            @Override
            protected String getTitleText() {
                return "Group Invitation";
            }

            @Override
            protected String[] getCaptionText() {
                return new String[]{
                        "You've been invited to join player group:",
                        Strings.inQuotes(groupName),
                        "Do you wish to accept?"
                };
            }

            @Override
            protected String getButtonLeftText() {
                return "ACCEPT";
            }

            @Override
            protected String getButtonRightText() {
                return "DECLINE";
            }

            @Override
            protected void onLeftButtonPressed() {
                accept();
            }

            @Override
            protected void onRightButtonPressed() {
                decline();
            }

            // Dismissing counts as declining, so every invitation that is shown gets an answer.
            @Override
            public void onDismiss() {
                decline();
            }

            private void accept() {
                clientActions.acceptGroupInvite(groupName);
                done();
            }

            private void decline() {
                clientActions.declineGroupInvite(groupName);
                done();
            }

            private void done() {
                // Clearing the field lets the next invitation open; without this,
                // openGroupInviteDialog would return early on every later call.
                groupInviteDialog = null;
            }
        };
        groupInviteDialog.positionProportionally(0.5f, 0.5f);
        groupInviteDialog.open();
    }

}
