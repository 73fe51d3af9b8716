/*
 * Builds the friends tab of the social dialog: a left filter column with a search box and five
 * filter buttons, and a main area holding a refresh button, a scrollable list of friend items and
 * a row of action buttons. The item list is filled from the dialog's request and friend lists,
 * requests first. Every search, filter or refresh throws away the current GCList, resets the
 * shared friendListHandler, clears the scroll pane content and builds a fresh list. The action
 * buttons read the player name of friendListHandler's selected item and pass it to
 * dialog.SERVICE_Friend. Two inner windows handle adding a friend and a block/unblock/delete popup
 * placed above the "..." button.
 */
package com.elvovel.voidspace.client.gui.SocialDialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.H5EStack;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.voidspace.client.gui.ResizableTable;
import com.elvovel.voidspace.client.gui.layers.GCFriendItem;
import com.elvovel.voidspace.shared.FriendContainer;

import java.util.List;

public class GCSocialFriendsTab extends GCSocialTab {
    /**
     * Builds the whole layout in order: filter column, main table, list pane, controls row,
     * initial items, then the subwindows. friendListHandler is reset before any GCFriendItem is
     * created against it.
     */
    public GCSocialFriendsTab(GCSocialDialog dialog){
        super(dialog);
        friendListHandler.reset();

        friendItemList = new GCList<GCFriendItem>(layer, 1,5,5,true);

        setBackground("settings-background");

        //Add the filter table to this table with padding to make the window edge stick out
        filterTable = add(new Table(layer.getEngine().getSkin())).left().top().padRight(10).padLeft(-10).padTop(-5).width(FILTER_TABLE_WIDTH).getActor();

        //Add the main components to the table
        final H5ELabel filtersLabel = new H5ELabel("Search", layer);

        //Add a stack and populate with the filter elements
        H5EStack stack = filterTable.add(new H5EStack()).growX().left().pad(10).getActor();

        //Create a ResizableTable to make the components in the filter table resize with the window
        ResizableTable stackTable = new ResizableTable(layer, skin) {
            @Override
            public void resize() {
                // In portrait-skinny layouts the whole tab is shifted left by 70. This pairs with
                // the padLeft(70) given to the search box below, so the search box stays in view
                // while the rest of the column moves. Otherwise the tab gets a 15 margin.
                if(isPortrait && isSkinny){
                    GCSocialFriendsTab.this.padLeft(-70);
                }
                else {
                    GCSocialFriendsTab.this.padLeft(15);
                }
                // Re-packs the outer tab rather than this table, because the padding that changed
                // belongs to the tab.
                GCSocialFriendsTab.this.pack();
            }
        };
        stackTable.defaults().left().top();
        stackTable.left().top();
        // Makes the table fill the stack cell, so the filter controls size with the column.
        stackTable.setFillParent(true);

        stack.add(stackTable);

        stackTable.add(filtersLabel).center();
        stackTable.row();
        // The search box width is chosen once, from the orientation at construction time. It is
        // 170 with a 70 left pad in portrait-skinny mode, and FILTER_TABLE_WIDTH otherwise.
        if(stackTable.getIsPortrait() && stackTable.getIsSkinny()) {
            searchBox = stackTable.add(new H5EInputBox(layer)).growX().top().left().padLeft(70).width(170).getActor();
        } else {
            searchBox = stackTable.add(new H5EInputBox(layer)).growX().top().left().width(FILTER_TABLE_WIDTH).getActor();
        }
        // Every text change rebuilds the list through applySearchFilter. Clearing the box falls
        // back to the "all" filter.
        searchBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                applySearchFilter(searchBox.getText());
            }
        });
        searchBox.setMessageText("Find friend");

        stackTable.row();

        // The group is filled at the end of the constructor, once all five filter buttons exist,
        // so they act as one single-choice set.
        ButtonGroup<H5EButton> btnGroup = new ButtonGroup<>();

        // Each filter button passes a key string to applyFilter. The key must match a case label
        // there exactly, or the list is left empty.
        allFriendsBtn = ButtonBuilder.inLayer(layer).withStyle("button-settings")
                .withText("All").withTextColor(Color.valueOf("e9af4a"))
                .withButtonListener(() -> applyFilter("all")).build();
        allFriendsBtn.getLabelCell().padLeft(43);

        requestFriendsBtn = ButtonBuilder.inLayer(layer).withStyle("button-settings")
                .withText("Requests").withTextColor(Color.valueOf("e9af4a"))
                .withButtonListener(() -> applyFilter("requests")).build();
        requestFriendsBtn.getLabelCell().padLeft(43);

        onlineFriendsBtn = ButtonBuilder.inLayer(layer).withStyle("button-settings")
                .withText("Online").withTextColor(Color.valueOf("e9af4a"))
                .withButtonListener(() -> applyFilter("online")).build();
        onlineFriendsBtn.getLabelCell().padLeft(43);

        offlineFriendsBtn = ButtonBuilder.inLayer(layer).withStyle("button-settings")
                .withText("Offline").withTextColor(Color.valueOf("e9af4a"))
                .withButtonListener(() -> applyFilter("offline")).build();
        offlineFriendsBtn.getLabelCell().padLeft(43);

        blockedFolksBtn = ButtonBuilder.inLayer(layer).withStyle("button-settings")
                .withText("Blocked").withTextColor(Color.valueOf("e9af4a"))
                .withButtonListener(() -> applyFilter("blocked")).build();
        blockedFolksBtn.getLabelCell().padLeft(43);

        stackTable.add(allFriendsBtn).growX().height(FILTER_BUTTON_HEIGHT).width(FILTER_TABLE_WIDTH).top().left();
        stackTable.row();
        stackTable.add(requestFriendsBtn).growX().height(FILTER_BUTTON_HEIGHT).width(FILTER_TABLE_WIDTH).top();
        stackTable.row();
        stackTable.add(onlineFriendsBtn).growX().height(FILTER_BUTTON_HEIGHT).width(FILTER_TABLE_WIDTH).top();
        stackTable.row();
        stackTable.add(offlineFriendsBtn).growX().height(FILTER_BUTTON_HEIGHT).width(FILTER_TABLE_WIDTH).top();
        stackTable.row();
        stackTable.add(blockedFolksBtn).growX().height(FILTER_BUTTON_HEIGHT).width(FILTER_TABLE_WIDTH).top();

        // The main table takes all space left beside the filter column.
        mainTable = add(new Table(layer.getEngine().getSkin())).left().top().grow().getActor();

        ImageButton refreshBtn = new ImageButton(getSkin(), "btn-refresh");
        // Refreshing is delegated to the dialog's reloadCurrentTab rather than rebuilt here.
        refreshBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                dialog.reloadCurrentTab();
            }
        });
        // Negative pads pull the button past the table edges. The toFront call at the end of the
        // constructor keeps it drawn above the pane it overlaps.
        mainTable.add(refreshBtn).right().padTop(-20).padBottom(-10).padRight(-20);
        mainTable.row();
        itemListPane = mainTable.add(new H5EScrollablePane(layer, "scrollpane-backing-4")).grow().top().left().getActor();
        mainTable.row();
        // Top-left alignment makes a short list start at the top of the pane instead of floating
        // in the middle.
        itemListPane.getContent().top().left();

        //Add the controls table
        generateControlsTable();

        friendItemList = new GCList<GCFriendItem>(layer, 1,5,5,true);
        friendItemList.top().left();
        itemListPane.add(friendItemList).top().left().grow();

        // Requests are listed before friends. A null list is skipped, so the pane can start empty.
        if(dialog.getUserRequests() != null) {
            for(FriendContainer userContainer : dialog.getUserRequests()) {

                GCFriendItem friendItem = new GCFriendItem(layer, friendListHandler,
                        userContainer.name, userContainer.status, userContainer.online);

                friendItemList.addItem(friendItem);
            }
        }if(dialog.getUserFriends() != null) {
            for(FriendContainer userContainer : dialog.getUserFriends()) {

                GCFriendItem friendItem = new GCFriendItem(layer, friendListHandler,
                        userContainer.name, userContainer.status, userContainer.online);

                friendItemList.addItem(friendItem);
            }
        }

        // Added only here, after every filter button has been built and laid out.
        btnGroup.add(allFriendsBtn, requestFriendsBtn, onlineFriendsBtn, offlineFriendsBtn, blockedFolksBtn);

        //Pack the table...
        pack();
        //Initialize subwindows
        addFriendWindow = new AddFriendWindow(layer);
        optionsWindow = new OptionsWindow(layer);
        //Make sure that the refresh button is the top most thing
        refreshBtn.toFront();
    }
    /**
     * Repeats the constructor's list build with no filter. Both the search text and the checked
     * filter button are left as they are and not reapplied.
     */
    public void refreshList(){
        friendListHandler.reset();

        friendItemList.clear();
        // Detaching the old list and then clearing the pane content leaves the pane empty before
        // the new list is added.
        friendItemList.remove();
        friendItemList = null;
        itemListPane.getContent().clear();

        friendItemList = new GCList<GCFriendItem>(layer, 1,5,5,true);
        friendItemList.top().left();
        itemListPane.add(friendItemList).top().left().grow();

        if(dialog.getUserRequests() != null) {
            for(FriendContainer userContainer : dialog.getUserRequests()) {

                GCFriendItem friendItem = new GCFriendItem(layer, friendListHandler,
                        userContainer.name, userContainer.status, userContainer.online);

                friendItemList.addItem(friendItem);
            }
        }if(dialog.getUserFriends() != null) {
            for(FriendContainer userContainer : dialog.getUserFriends()) {

                GCFriendItem friendItem = new GCFriendItem(layer, friendListHandler,
                        userContainer.name, userContainer.status, userContainer.online);

                friendItemList.addItem(friendItem);
            }
        }

    }

    private void addFriend(){
        addFriendWindow.open();
    }
    /**
     * Shared pattern for the selection actions: with no selection, a system message is shown; a
     * null name returns silently; otherwise the service is called and the options popup is closed.
     */
    private void blockUser(){
        if(!friendListHandler.isItemSelected()){
            dialog.SERVICE_Friend.get().showSystemMessage("No user selected");
            return;
        }
        String name = friendListHandler.getSelectedItem().getPlayerName();
        if(name == null){
            return;
        }

        dialog.SERVICE_Friend.get().blockUser(name);
        closeOptionsMenu();
    }
    private void unblockUser(){
        if(!friendListHandler.isItemSelected()){
            dialog.SERVICE_Friend.get().showSystemMessage("No user selected");
            return;
        }
        String name = friendListHandler.getSelectedItem().getPlayerName();
        if(name == null){
            return;
        }

        dialog.SERVICE_Friend.get().unblockUser(name);
        closeOptionsMenu();
    }
    private void deleteFriend(){
        if(!friendListHandler.isItemSelected()){
            dialog.SERVICE_Friend.get().showSystemMessage("No user selected");
            return;
        }
        String name = friendListHandler.getSelectedItem().getPlayerName();
        if(name == null){
            return;
        }

        dialog.SERVICE_Friend.get().deleteFriend(name);
        closeOptionsMenu();
    }
    /**
     * Triggered from the Accept control button, not from the options popup, so it leaves the popup
     * alone. declineRequest works the same way.
     */
    private void acceptRequest(){
        if(!friendListHandler.isItemSelected()){
            dialog.SERVICE_Friend.get().showSystemMessage("No user selected");
            return;
        }
        String name = friendListHandler.getSelectedItem().getPlayerName();
        if(name == null){
            return;
        }
        dialog.SERVICE_Friend.get().acceptRequest(name);

    }
    private void declineRequest(){
        if(!friendListHandler.isItemSelected()){
            dialog.SERVICE_Friend.get().showSystemMessage("No user selected");
            return;
        }
        String name = friendListHandler.getSelectedItem().getPlayerName();
        if(name == null){
            return;
        }

        dialog.SERVICE_Friend.get().declineRequest(name);
    }
    private void openOptions(){
        optionsWindow.open();
    }
    /**
     * Rebuilds the list with every request and friend whose name contains the text, ignoring case.
     * For example, "Bo" becomes "bo" and matches "Robot" and "BOB". Requests are kept ahead of
     * friends. A null text returns before anything is touched.
     */
    private void applySearchFilter(String name){
        if(name == null){
            return;
        }
        friendListHandler.reset();
        friendItemList.clear();
        friendItemList.remove();
        friendItemList = null;

        friendItemList = new GCList<GCFriendItem>(layer, 1,5,5,true);
        friendItemList.top().left();
        itemListPane.getContent().clear();
        itemListPane.add(friendItemList).top().left().grow();

        List<FriendContainer> friends = dialog.getUserFriends();
        List<FriendContainer> requests = dialog.getUserRequests();
        // An empty search restores the full list via applyFilter("all"), which builds the list a
        // second time over the one just made.
        if(name.equals("") || name.isEmpty()){
            applyFilter("all");
        }else{
            name = name.toLowerCase();
            for(FriendContainer userContainer : requests){
                if(userContainer.name.toLowerCase().contains(name)){
                    GCFriendItem friendItem = new GCFriendItem(layer, friendListHandler,
                            userContainer.name, userContainer.status, userContainer.online);

                    friendItemList.addItem(friendItem);
                }
            }
            for(FriendContainer userContainer : friends){
                if(userContainer.name.toLowerCase().contains(name)){
                    GCFriendItem friendItem = new GCFriendItem(layer, friendListHandler,
                            userContainer.name, userContainer.status, userContainer.online);

                    friendItemList.addItem(friendItem);
                }
            }

        }
    }

    /**
     * Rebuilds the list for one filter key. "all" lists requests then friends. "online" and
     * "offline" split the friends by their online flag. "blocked" keeps friends whose status is
     * exactly "BLOCKED", compared case-sensitively. "requests" lists requests only. An unknown key
     * leaves the new list empty.
     */
    private void applyFilter(String filter){
        friendListHandler.reset();
        friendItemList.clear();
        friendItemList.remove();
        friendItemList = null;

        friendItemList = new GCList<GCFriendItem>(layer, 1,5,5,true);
        friendItemList.top().left();
        itemListPane.getContent().clear();
        itemListPane.add(friendItemList).top().left().grow();

        List<FriendContainer> friends = dialog.getUserFriends();
        List<FriendContainer> requests = dialog.getUserRequests();
        // Returns after the new empty list is attached, so a missing list shows as an empty pane
        // rather than the old items.
        if(friends == null || requests == null){return;}
        switch(filter){
            case "all":
                for(FriendContainer userContainer : requests){
                    GCFriendItem friendItem = new GCFriendItem(layer, friendListHandler,
                            userContainer.name, userContainer.status, userContainer.online);

                    friendItemList.addItem(friendItem);
                }
                for(FriendContainer userContainer : friends){
                    GCFriendItem friendItem = new GCFriendItem(layer, friendListHandler,
                            userContainer.name, userContainer.status, userContainer.online);

                    friendItemList.addItem(friendItem);
                }
                break;

            case "online":
                for(FriendContainer userContainer : friends){
                    // The literal true passed here equals userContainer.online inside this branch;
                    // the offline case passes false for the same reason.
                    if(userContainer.online) {
                        GCFriendItem friendItem = new GCFriendItem(layer, friendListHandler,
                                userContainer.name, userContainer.status, true);

                        friendItemList.addItem(friendItem);
                    }
                }
                break;
            case "offline":
                for(FriendContainer userContainer : friends){
                    if(!userContainer.online) {
                        GCFriendItem friendItem = new GCFriendItem(layer, friendListHandler,
                                userContainer.name, userContainer.status, false);

                        friendItemList.addItem(friendItem);
                    }
                }
                break;
            case "blocked":
                for(FriendContainer userContainer : friends){
                    if(userContainer.status.equals("BLOCKED")) {
                        GCFriendItem friendItem = new GCFriendItem(layer, friendListHandler,
                                userContainer.name, userContainer.status, userContainer.online);

                        friendItemList.addItem(friendItem);
                    }
                }
                break;
            case "requests":
                for(FriendContainer userContainer : requests){
                    GCFriendItem friendItem = new GCFriendItem(layer, friendListHandler,
                            userContainer.name, userContainer.status, userContainer.online);

                    friendItemList.addItem(friendItem);
                }

                break;
        }



    }

    /**
     * Chooses where the four action buttons wrap, from the engine size. At 1000x600 neither flag
     * is set, giving one row of four. At 800x600 the width is under 950, so twoRow breaks after
     * Decline: Add, Accept, Decline / "...". At 500x600, or in any portrait size, the second test
     * wins and threeRow breaks after Accept: Add, Accept / Decline, "...".
     */
    private void generateControlsTable() {

        boolean twoRow = false;
        boolean threeRow = false;
        if(dialog.getEngine().getWidth() < dialog.getEngine().getHeight() || 950 > dialog.getEngine().getWidth()){
            twoRow = true;
        }
        // This test runs after the first one and clears twoRow, so a narrow or portrait engine
        // ends up with only the threeRow break.
        if(dialog.getEngine().getWidth() < dialog.getEngine().getHeight() || 605 > dialog.getEngine().getWidth()){
            twoRow = false;
            threeRow = true;
        }

        // Drops any earlier controls table so the method can be called again without stacking
        // rows. On the first call controlsTable is still null and nothing is removed.
        mainTable.removeActor(controlsTable);
        controlsTable = null;

        // growX stretches the controls row across the bottom of the main table.
        controlsTable = mainTable.add(new Table(layer.getEngine().getSkin())).left().bottom().growX().getActor();

        // Each button is wired to a private action method of this tab.
        addFriendBtn = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Add Friend").withFont(skin.getFont("default-small")).build();
        addFriendBtn.addButtonListener(this::addFriend);
        acceptRequestBtn = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Accept").withFont(skin.getFont("default-small")).build();
        acceptRequestBtn.addButtonListener(this::acceptRequest);
        declineRequestBtn = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Decline").withFont(skin.getFont("default-small")).build();
        declineRequestBtn.addButtonListener(this::declineRequest);
        optionsBtn = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("...").withFont(skin.getFont("default-small")).build();
        optionsBtn.addButtonListener(this::openOptions);

        controlsTable.add(addFriendBtn).width(CONTROL_BUTTON_WIDTH);
        controlsTable.add(acceptRequestBtn).width(CONTROL_BUTTON_WIDTH);
        if(threeRow){ controlsTable.row(); }
        controlsTable.add(declineRequestBtn).width(CONTROL_BUTTON_WIDTH);
        if(twoRow){ controlsTable.row(); }
        controlsTable.add(optionsBtn).width(CONTROL_BUTTON_WIDTH);
    }

    protected void closeAddFriendWindow(){
        addFriendWindow.close();
    }
    protected void closeOptionsMenu(){
        optionsWindow.close();
    }
    protected void highlightAddFriendText(){
        addFriendWindow.highlightAll();
    }
    /**
     * Detaches the child tables, the list pane, the item list and finally this tab itself.
     * friendItemList is set to null here, so a second call returns at the guard.
     */
    @Override
    protected void clearTab() {
        if(friendItemList == null){
            return;
        }
        filterTable.clear();
        filterTable.remove();
        controlsTable.clear();
        controlsTable.remove();
        mainTable.clear();
        mainTable.remove();
        itemListPane.getContent().clear();
        itemListPane.remove();

        friendItemList.clear();
        friendItemList.remove();
        friendItemList = null;
        clear();
        remove();
    }
    //-----------FIELDS-----------------------
    private final Table filterTable;
    /**
     * Final widgets assigned once in the constructor. The list and the controls table below are
     * not final, because they are replaced on each rebuild.
     */
    private final H5EInputBox searchBox;
    private final H5EButton allFriendsBtn;
    private final H5EButton requestFriendsBtn;
    private final H5EButton onlineFriendsBtn;
    private final H5EButton offlineFriendsBtn;
    private final H5EButton blockedFolksBtn;

    private final Table mainTable;

    private final H5EScrollablePane itemListPane;
    /**
     * Replaced on every search, filter and refresh. After clearTab it stays null, and clearTab
     * uses that as its already-cleared marker.
     */
    private GCList<GCFriendItem> friendItemList;

    /**
     * Rebuilt by generateControlsTable.
     */
    private Table controlsTable;

    private H5EButton addFriendBtn;
    private H5EButton acceptRequestBtn;
    private H5EButton declineRequestBtn;
    private H5EButton optionsBtn;

    //SubWindows for this tab
    protected AddFriendWindow addFriendWindow;
    /**
     * Both windows are built at the end of the constructor, so the action methods that open or
     * close them need construction to have finished.
     */
    protected OptionsWindow optionsWindow;

    /**
     * Links the shared add-friend window to this dialog's friend service.
     */
    class AddFriendWindow extends com.elvovel.gamecomponents.client.elements.AddFriendWindow {
        public AddFriendWindow(H5ELayer layer){
            super(layer);
        }

        @Override
        protected void addFriend() {
            // A non-empty input is sent straight to addFriend. An empty input is not sent; instead
            // it is filled with the service's current selection name, if that is non-empty. For
            // example, with selection "Ann" and an empty box, the first press shows "Ann" and a
            // second press sends it.
            String name = input.getText();
            if (name == null || name.isEmpty()) {
                if(name != null) {
                    String newName = dialog.SERVICE_Friend.get().getSelectionName();
                    if (!newName.isEmpty()) {
                        input.setText(newName);
                    }
                }
            } else {
                dialog.SERVICE_Friend.get().addFriend(name);
            }
        }
    }
    //Options menu for friends window
    private class OptionsWindow extends GCSimpleWindow{
        Table mainTable;
        H5EButton blockBtn;
        H5EButton unblockBtn;
        H5EButton deleteBtn;

        /**
         * A 300x300 popup whose three buttons call the tab's blockUser, unblockUser and
         * deleteFriend. Each of these acts on the list selection and closes this popup when it
         * succeeds.
         */
        public OptionsWindow(H5ELayer layer) {
            super(layer, "social-options", "Options", 300, 300, true, "inspector-window");
            //The main table of the window
            mainTable = add(new Table(layer.getEngine().getSkin())).left().top().grow().pad(10).getActor();

            //Main content of the window
            blockBtn = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Block").build();
            blockBtn.addButtonListener(() -> blockUser());
            unblockBtn = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Unblock").build();
            unblockBtn.addButtonListener(() -> unblockUser());
            deleteBtn = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Delete").build();
            deleteBtn.addButtonListener(() -> deleteFriend());

            // The buttons are laid out in one column of fixed 115 width.
            this.enableNavigation();
            mainTable.add(blockBtn).width(115);
            mainTable.row();
            mainTable.add(unblockBtn).width(115);
            mainTable.row();
            mainTable.add(deleteBtn).width(115);

        }

        @Override
        public void open() {

            // The vector is borrowed from the libGDX pool, and the finally block returns it even
            // if opening throws.
            Vector2 vec = Pools.obtain(Vector2.class);
            try {
                vec.set(0, 0);

                if(optionsBtn != null){
                    // Converts the button's local origin, its bottom-left corner, into stage
                    // coordinates; adding its height gives the top edge. If optionsBtn is null,
                    // the popup is placed relative to the stage origin.
                    optionsBtn.localToStageCoordinates(vec);
                    vec.add(0, optionsBtn.getHeight());
                }
                // Pack comes first so the alignment below uses the popup's final size.
                pack();
                setX(vec.x + 57.5f, Align.center);
                // Bottom alignment puts the popup's lower edge on the button's top edge, so it
                // opens upward from the button.
                setY(vec.y, Align.bottom);

                super.open();
            } finally {
                Pools.free(vec);
            }
        }
    }
}
