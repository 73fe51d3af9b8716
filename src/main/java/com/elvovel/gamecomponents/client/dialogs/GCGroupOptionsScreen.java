/*
 * Edits the description of the group held by a GCGroupViewer, or closes that group. Each open
 * first calls refreshContent and stops if it returns false. It then fills the description from the
 * viewer's content, clears the status line and resets the close confirmation. Save sends the group
 * name and edited text to doUpdate, closes this screen and makes the viewer refresh. Close Group
 * needs two presses: the first only arms the confirmation, and the second calls doCloseGroup and
 * closes both windows.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * Admin options of the group shown by a {@link GCGroupViewer}: edit the description, or close
 * the group. Closing the group needs a second press to confirm.
 */
public abstract class GCGroupOptionsScreen extends GCWindow {

    private final GCGroupViewer groupViewer;
    private final H5EInputBox descriptionInput;
    private final H5ELabel statusLabel;
    /**
     * Set by the first Close Group press and cleared on every open, so a confirmation never
     * carries over from an earlier showing.
     */
    private boolean closeConfirmPending;

    public GCGroupOptionsScreen(H5ELayer layer, GCGroupViewer groupViewer) {
        super(layer, 320, 200);
        this.groupViewer = groupViewer;
        setId("group-options");
        setTitle("Group Options");
        top().left();

        add(new H5ELabel("Description", layer)).left().pad(4).row();
        descriptionInput = new H5EInputBox(layer);
        add(descriptionInput).growX().pad(4).row();

        Table buttons = new Table();
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Save").withButtonListener(this::onSave).build()).pad(2);
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Close Group").withButtonListener(this::onCloseGroup).build()).pad(2);
        add(buttons).row();

        statusLabel = new H5ELabel("", layer);
        statusLabel.setColor(Color.ORANGE);
        add(statusLabel).growX().pad(4);
    }

    /**
     * Reloads whatever the screen needs; false when it can't be shown.
     */
    protected abstract boolean refreshContent();

    protected abstract void doUpdate(String groupName, String desc);

    protected abstract void doCloseGroup(String groupName);

    @Override
    public void open() {
        // On false the window stays closed and its fields are left as they were.
        if (!refreshContent()) return;
        GCGroupViewer.GCGroupViewerContent content = groupViewer.getContent();
        // Missing content or a missing description gives an empty box.
        descriptionInput.setText(content == null || content.groupDescription == null ? "" : content.groupDescription);
        statusLabel.setText("");
        closeConfirmPending = false;
        super.open();
    }

    /**
     * The name is read from the viewer's content at press time, not at open; it is null when the
     * viewer holds no content.
     */
    private String groupName() {
        GCGroupViewer.GCGroupViewerContent content = groupViewer.getContent();
        return content == null ? null : content.groupName;
    }

    private void onSave() {
        String name = groupName();
        // Without a group name nothing is sent, and the screen stays open.
        if (name == null) return;
        doUpdate(name, descriptionInput.getText());
        close();
        // The viewer reloads its content so it can pick up the new description.
        groupViewer.refresh();
    }

    private void onCloseGroup() {
        String name = groupName();
        if (name == null) return;
        // The first press only arms the confirmation and warns; nothing is sent yet.
        if (!closeConfirmPending) {
            closeConfirmPending = true;
            statusLabel.setText("Press again to close the group for good");
            return;
        }
        // Reached only on a second press during the same opening; afterwards both this screen and
        // the viewer close.
        doCloseGroup(name);
        close();
        groupViewer.close();
    }
}
