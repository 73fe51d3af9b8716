package com.elvovel.voidspace.client.gui.SocialDialog;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.client.gui.layers.GCFriendItem;
import com.elvovel.voidspace.shared.FriendContainer;

/**
 * Incoming friend requests with Accept, Decline and Block actions. Each action applies to the row
 * currently selected in friendListHandler.
 */
public class GCSocialRequestsTab extends GCSocialTab {

    // GUI elements
    private final H5EScrollablePane itemListPane;
    private final Table controlsTable;
    private final GCList<GCFriendItem> requestItemList;

    public GCSocialRequestsTab(GCSocialDialog dialog) {
        super(dialog);
        
        friendListHandler.reset();

        // Initialize GUI layers
        itemListPane = add(new H5EScrollablePane(layer, "scrollpane-backing-4")).growX().growY().top().left().getActor();
        row();
        controlsTable = add(new Table(layer.getEngine().getSkin())).left().bottom().growX().getActor();

        // Control Buttons
        final H5EButton acceptRequest = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Accept").withFont(skin.getFont("default-small")).build();
        acceptRequest.addButtonListener(this::acceptRequest);
        final H5EButton declineRequest = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Decline").withFont(skin.getFont("default-small")).build();
        declineRequest.addButtonListener(this::declineRequest);
        final H5EButton blockUser = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Block").withFont(skin.getFont("default-small")).build();
        blockUser.addButtonListener(this::blockUser);

        controlsTable.add(acceptRequest).width(CONTROL_BUTTON_WIDTH);
        controlsTable.add(declineRequest).width(CONTROL_BUTTON_WIDTH);
        controlsTable.add(blockUser).width(CONTROL_BUTTON_WIDTH);


        // Player Request List
        requestItemList = new GCList<>(layer, 1, 5, 5,true);
        requestItemList.top().left();
        itemListPane.add(requestItemList).top().left().grow();

        // Populate List
        for (FriendContainer container : dialog.getUserRequests()) {
            // Rows share friendListHandler, which is how the buttons below find the selected
            // player.
            final GCFriendItem item = new GCFriendItem(layer, friendListHandler, container.name, container.status, container.online);
            requestItemList.addItem(item);
        }

        this.pack();
    }

    private void acceptRequest() {
        // With nothing selected, or a selected row without a player name, the button does nothing.
        if (!friendListHandler.isItemSelected())
            return;

        String name = friendListHandler.getSelectedItem().getPlayerName();
        if (name == null)
            return;

        dialog.SERVICE_Friend.get().acceptRequest(name);
    }

    private void declineRequest() {
        if (!friendListHandler.isItemSelected())
            return;

        String name = friendListHandler.getSelectedItem().getPlayerName();
        if (name == null)
            return;

        dialog.SERVICE_Friend.get().declineRequest(name);
    }

    private void blockUser() {
        if (!friendListHandler.isItemSelected())
            return;

        String name = friendListHandler.getSelectedItem().getPlayerName();
        if (name == null)
            return;

        dialog.SERVICE_Friend.get().blockUser(name);
    }

    @Override
    protected void clearTab() {

    }
}
