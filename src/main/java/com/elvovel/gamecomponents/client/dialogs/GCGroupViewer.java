/*
 * Displays the player's group in one window and turns button presses into subclass calls. Every
 * open runs refresh, which pulls fresh content from refreshContent and rebuilds the member list,
 * showing the player's own name in gold. Refresh also shows Kick and Options only to admins.
 * Invite, Kick and Leave read the stored content and pass its group name to doInvite, doKick and
 * doLeaveGroup; Kick acts on the member selected in the list. An attached GCGroupOptionsScreen
 * reads the same content through getContent, opens from Options and closes whenever the viewer
 * closes.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Window showing the player's group: name, description and members. Any member can invite the
 * entity the subclass names and leave; an admin can also kick the selected member and open the
 * attached options screen. The content is asked for again on every open.
 */
public abstract class GCGroupViewer extends GCWindow {

    /**
     * What the viewer shows; addMember returns the content so calls can be chained.
     */
    public static class GCGroupViewerContent {
        public String groupName;
        public String groupDescription;
        /**
         * Compared by name with each member, both to mark the player's own row and to refuse
         * kicking oneself.
         */
        public String userName;
        public boolean isAdmin;
        /**
         * Filled through addMember in call order; duplicates are kept.
         */
        public final List<Member> members = new ArrayList<>();

        /**
         * Returns this so calls can be chained, e.g. content.addMember("a", null).addMember("b",
         * "k") adds two members in that order.
         */
        public GCGroupViewerContent addMember(String name, String iconKey) {
            members.add(new Member(name, iconKey));
            return this;
        }
    }

    public static class Member {
        public final String name;
        public final String iconKey;

        public Member(String name, String iconKey) {
            this.name = name;
            this.iconKey = iconKey;
        }
    }

    /**
     * A red line under the buttons telling what went wrong; empty while there is nothing to say.
     */
    public static class ErrorMessage extends H5ELabel {
        public ErrorMessage(H5ELayer layer) {
            super("", layer);
            setColor(Color.RED);
            setWrap(true);
        }

        /**
         * Replaces any earlier text, so only one error shows at a time.
         */
        public void error(String message) {
            setText(message);
        }

        public void clearError() {
            setText("");
        }
    }

    private static class MemberItem extends GCListItem {
        final Member member;

        MemberItem(H5ELayer layer, GCListItemActionHandler<MemberItem> handler, Member member, boolean isSelf) {
            super(layer, handler);
            this.member = member;
            // With no icon key the row has no icon cell, and the name starts at the left edge.
            if (member.iconKey != null) add(H5EIcon.fromSpriteType(layer, member.iconKey)).size(24).pad(2);
            H5ELabel label = new H5ELabel(member.name, layer);
            // Gold marks the player's own row.
            if (isSelf) label.setColor(Color.GOLD);
            add(label).growX().left().pad(2);
        }
    }

    protected final ErrorMessage errorMessage;
    private final H5ELabel nameLabel;
    private final H5ELabel descriptionLabel;
    private final GCList<MemberItem> memberList;
    /**
     * Holds the list selection that Kick reads; its callback clears the error line.
     */
    private final GCListItemActionHandler.SimpleHandler<MemberItem> memberHandler;
    private final H5EButton kickButton;
    private final H5EButton optionsButton;
    /**
     * Null until attachGroupOptionsScreen is called; while it is null, Options stays hidden and
     * does nothing.
     */
    private GCGroupOptionsScreen optionsScreen;
    /**
     * The last result of refreshContent; while it is null, Invite, Kick and Leave return at once.
     */
    private GCGroupViewerContent content;

    public GCGroupViewer(H5ELayer layer) {
        super(layer, 360, 420);
        setId("group-viewer");
        setTitle("Group");
        top().left();

        nameLabel = new H5ELabel("", layer, "label-bold");
        add(nameLabel).left().growX().pad(4).row();
        descriptionLabel = new H5ELabel("", layer);
        descriptionLabel.setWrap(true);
        add(descriptionLabel).left().growX().pad(4).row();

        memberList = new GCList<>(layer, 1, 0, 2, true);
        H5EScrollablePane pane = new H5EScrollablePane(layer);
        pane.add(memberList).grow().top().left();
        add(pane).grow().minHeight(200).pad(4).row();

        Table buttons = new Table();
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Invite").withButtonListener(this::onInvite).build()).pad(2);
        kickButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Kick").withButtonListener(this::onKick).build();
        buttons.add(kickButton).pad(2);
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Leave").withButtonListener(this::onLeave).build()).pad(2);
        optionsButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Options").withButtonListener(this::openOptions).build();
        buttons.add(optionsButton).pad(2);
        add(buttons).row();

        errorMessage = new ErrorMessage(layer);
        add(errorMessage).growX().pad(4);
        memberHandler = new GCListItemActionHandler.SimpleHandler<>(item -> errorMessage.clearError());
    }

    /**
     * The group as it is now.
     */
    protected abstract GCGroupViewerContent refreshContent();

    /**
     * The name of the entity to invite (e.g. the selected one), or null when there is none.
     */
    protected abstract String getSelectionName();

    protected abstract void doInvite(String groupName, String entityName);

    protected abstract void doLeaveGroup(String groupName);

    protected abstract void doKick(String groupName, String entityName);

    public void attachGroupOptionsScreen(GCGroupOptionsScreen optionsScreen) {
        this.optionsScreen = optionsScreen;
    }

    /**
     * Opens the viewer (centred) when it is closed, closes it when it is open.
     */
    public void toggle() {
        if (isOpen()) {
            close();
        } else {
            open();
            positionProportionally(0.5f, 0.5f);
        }
    }

    public GCGroupViewerContent getContent() {
        return content;
    }

    @Override
    protected void onOpen() {
        super.onOpen();
        // Every opening reloads, so the window never shows content from an earlier showing.
        refresh();
    }

    /**
     * Asks the subclass for the content and shows it.
     */
    public void refresh() {
        content = refreshContent();
        // The selection is reset before the list is cleared, so Kick cannot act on a member from
        // the old list.
        memberHandler.reset();
        memberList.clear();
        // With no content, the labels and list are emptied, but Kick and Options keep the
        // visibility they had before.
        if (content == null) {
            nameLabel.setText("");
            descriptionLabel.setText("");
            return;
        }
        nameLabel.setText(content.groupName == null ? "" : content.groupName);
        descriptionLabel.setText(content.groupDescription == null ? "" : content.groupDescription);
        for (Member member : content.members) {
            // A null member name never matches, so that row is never marked as the player's.
            memberList.addItem(new MemberItem(layer, memberHandler, member, member.name != null && member.name.equals(content.userName)));
        }
        kickButton.setVisible(content.isAdmin);
        // Options needs both admin rights and an attached screen.
        optionsButton.setVisible(content.isAdmin && optionsScreen != null);
    }

    private void onInvite() {
        if (content == null) return;
        String entity = getSelectionName();
        // With no invitee, the press does nothing and shows no error.
        if (entity == null) return;
        errorMessage.clearError();
        doInvite(content.groupName, entity);
    }

    private void onKick() {
        // The admin check is repeated here, so a press without admin rights in the current content
        // does nothing.
        if (content == null || !content.isAdmin) return;
        MemberItem selected = memberHandler.getSelectedItem();
        if (selected == null) {
            errorMessage.error("Select a member first");
            return;
        }
        // Matching the player's own name refuses a self-kick and shows why.
        if (selected.member.name.equals(content.userName)) {
            errorMessage.error("You cannot kick yourself");
            return;
        }
        errorMessage.clearError();
        doKick(content.groupName, selected.member.name);
    }

    private void onLeave() {
        if (content == null) return;
        doLeaveGroup(content.groupName);
        // The window closes right after doLeaveGroup returns.
        close();
    }

    private void openOptions() {
        if (optionsScreen == null) return;
        optionsScreen.open();
        // The screen is centred after it opens.
        optionsScreen.positionProportionally(0.5f, 0.5f);
    }

    @Override
    protected void onClose() {
        super.onClose();
        // Closing the viewer also closes the options screen, which depends on the viewer's
        // content.
        if (optionsScreen != null) optionsScreen.close();
    }
}
