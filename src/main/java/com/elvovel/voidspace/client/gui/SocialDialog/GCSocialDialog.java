/*
 * Shows a social window with a friends tab and an organisations tab that take turns in one content
 * table, mainArea, with currentTab recording which panel is shown. Tab clicks, the left and right
 * trigger shortcuts, open() and reloadCurrentTab all lead to the same two routes. Friends requests
 * go to the friend service through openOrRefreshFriendsTabSocialDialog, while the organisations
 * panel is built here by loadOrganisationsTab. loadOrRefreshFriendTab stores fresh friend and
 * request lists from the service, and the panels read them back through the protected getters. On
 * resize the shown panel is rebuilt so that it takes the mobile or desktop sizing.
 */
package com.elvovel.voidspace.client.gui.SocialDialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.NavigationShortcut;
import com.elvovel.gamecomponents.client.elements.GCLoadingIndicator;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.client.gui.MessageReporter;
import com.elvovel.voidspace.shared.FriendContainer;
import com.elvovel.voidspace.shared.commands.CommandService;
import com.elvovel.voidspace.shared.services.FriendService;

import java.util.List;

public class GCSocialDialog extends GCSimpleWindow {

    private static final int TAB_WIDTH = 150;

    /**
     * Compared by identity with friendsTab and organisationsTab to tell which panel is shown. It
     * is null after closeTab until a panel is added again.
     */
    private GCSocialTab currentTab;
    private GCSocialFriendsTab friendsTab;
    private GCSocialOrganisationsTab organisationsTab;

    /**
     * Replaced, together with userRequests, on every loadOrRefreshFriendTab call. The constructor
     * makes that call, so both are set once construction ends.
     */
    private List<FriendContainer> userFriends;

    private List<FriendContainer> userRequests;

    protected final MessageReporter messageReporter;
    protected final CommandService commandService;
    protected final H5ELayer layer;
    protected final Skin skin;
    ServiceProvider<FriendService> SERVICE_Friend;

    private final GCLoadingIndicator loadingIndicator;

    private final Table topTabs;
    private final H5EButton friendsTabButton;
    private final H5EButton orgTabsButton;
    protected Table mainArea;


    public GCSocialDialog(H5ELayer layer, CommandService commandService, MessageReporter messageReporter, ServiceProvider<FriendService> friendServiceProvider) {
        super(layer, "social-dialog", "Social", 600, 400);
        this.messageReporter = messageReporter;
        this.commandService = commandService;
        this.layer = layer;
        this.skin = getSkin();
        SERVICE_Friend = friendServiceProvider;
        loadingIndicator = new GCLoadingIndicator(layer);

        setFullscreenOnMobile(true);
        setPackOnOpen(false);

        // The tab strip spans both columns above the content. Its negative bottom padding of 5
        // pulls the next row up by that amount.
        topTabs = add(new Table(layer.getEngine().getSkin())).left().top().colspan(2).padBottom(-5).getActor();

        friendsTabButton = ButtonBuilder.inLayer(layer)
                .withStyle("tab-button2")
                .withText("Friends")
                .build();
        // Starts checked to match the friends panel that the constructor builds below.
        friendsTabButton.setChecked(true);
        // Each tab listener sets both buttons' checked state, so only the chosen tab shows as
        // selected, then marks the event handled.
        friendsTabButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                openFriendsTab();
                friendsTabButton.setChecked(true);
                orgTabsButton.setChecked(false);
                event.handle();
            }
        });

        topTabs.add(friendsTabButton).left().width(TAB_WIDTH);

        orgTabsButton = ButtonBuilder.inLayer(layer)
                .withStyle("tab-button2")
                .withText("Organization")
                .build();

        orgTabsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                openOrganisationTab();
                orgTabsButton.setChecked(true);
                friendsTabButton.setChecked(false);
                event.handle();
            }
        });

        topTabs.add(orgTabsButton).left().width(TAB_WIDTH);

        // Starts a new row so mainArea sits below the tab strip.
        row();

        mainArea = add(new Table(layer.getEngine().getSkin())).left()
                .top()
                .grow()
                .getActor();

        mainArea.setBackground("yellow-border");
        // The friends panel is built before pack() so the packed window size includes it. Because
        // setPackOnOpen(false) is set, open() does not re-pack.
        loadOrRefreshFriendTab();
        pack();
        //Navigation
        enableNavigation();
        // Limits navigation to the content area, so the shortcuts below are the way to switch
        // tabs.
        navigation.setWindow(this, mainArea);

        // Both shortcuts have no actor and fire on the shoulder triggers. They repeat what the
        // click listeners do, then call navigation.update() so navigation works on the newly shown
        // panel.
        navigation.addShortcut(
                NavigationShortcut.create((Actor) null, (Actor) null, NavigationShortcut.Trigger.LeftTrigger).setAction(() -> {
                    openFriendsTab();
                    friendsTabButton.setChecked(true);
                    orgTabsButton.setChecked(false);
                    navigation.update();
                }));

        navigation.addShortcut(
                NavigationShortcut.create((Actor) null, (Actor) null, NavigationShortcut.Trigger.RightTrigger).setAction(() -> {
                    openOrganisationTab();
                    orgTabsButton.setChecked(true);
                    friendsTabButton.setChecked(false);
                    navigation.update();
                }));
    }

    public void loadOrRefreshFriendTab() {
        userFriends = SERVICE_Friend.get().getUserFriends();
        userRequests = SERVICE_Friend.get().getUserRequests();

        // Refreshes in place only while the friends panel is the one shown. This keeps the
        // existing panel object and its sub-windows instead of building a new one.
        if (friendsTab != null && currentTab != null && currentTab == friendsTab) {
            friendsTab.refreshList();
        } else {
            closeTab();
            if (getWindowManager().getMobileMode()) {
                // In mobile mode the panel just grows to fill the area. On desktop it is also
                // fixed at height 400, the same as the window height passed to super.
                friendsTab = mainArea.add(new GCSocialFriendsTab(this)).left().top().grow().getActor();
            } else {
                friendsTab = mainArea.add(new GCSocialFriendsTab(this)).left()
                        .top()
                        .grow()
                        .height(400)
                        .getActor();
            }
            friendsTab.pack();
            currentTab = friendsTab;
            // Re-centres the window, because packing the new panel can change its size.
            positionProportionally(0.5f, 0.5f);
        }
    }

    /**
     * Unlike the friends tab, this has no refresh path: every call discards the shown panel and
     * builds a new organisations panel.
     */
    public void loadOrganisationsTab() {
        closeTab();
        if (getWindowManager().getMobileMode()) {
            organisationsTab = mainArea.add(new GCSocialOrganisationsTab(this)).left().top().grow().getActor();
        } else {
            organisationsTab = mainArea.add(new GCSocialOrganisationsTab(this)).left()
                    .top()
                    .grow()
                    .height(400)
                    .getActor();
        }
        currentTab = organisationsTab;
        organisationsTab.pack();
        positionProportionally(0.5f, 0.5f);
    }

    @Override
    public void open() {
        super.open();
        openFriendsTab();
        friendsTabButton.setChecked(true);
        orgTabsButton.setChecked(false);

        // Re-centres after super.open() and the tab request.
        positionProportionally(0.5f, 0.5f);
    }

    @Override
    protected void onClose() {
        super.onClose();
        // Closes the friends panel's add-friend window and options menu. Both calls use
        // friendsTab, which the constructor has set.
        closeAddFriendWindow();
        closeOptionsMenu();
    }

    @Override
    protected void positionOnResize() {
        super.positionOnResize();
        // Discards the old panel and builds a new one of the same kind as currentTab, with sizing
        // for the current mobile mode. Any state held in the old panel is lost.
        mainArea.clearChildren();

        if (currentTab == friendsTab) {
            if (getWindowManager().getMobileMode()) {
                friendsTab = mainArea.add(new GCSocialFriendsTab(this)).left().top().grow().getActor();
            } else {
                friendsTab = mainArea.add(new GCSocialFriendsTab(this)).left()
                        .top()
                        .grow()
                        .height(400)
                        .getActor();
            }
            friendsTab.pack();
            currentTab = friendsTab;
            positionProportionally(0.5f, 0.5f);
        } else if (currentTab == organisationsTab) {
            if (getWindowManager().getMobileMode()) {
                organisationsTab = mainArea.add(new GCSocialOrganisationsTab(this)).left().top().grow().getActor();
            } else {
                organisationsTab = mainArea.add(new GCSocialOrganisationsTab(this)).left()
                        .top()
                        .grow()
                        .height(400)
                        .getActor();
            }

            organisationsTab.pack();
            currentTab = organisationsTab;
            positionProportionally(0.5f, 0.5f);
        }
    }

    /**
     * Delegates to the friends panel, which exists from construction on, even when the
     * organisations tab is shown.
     */
    public void closeAddFriendWindow() {
        friendsTab.closeAddFriendWindow();
    }

    public void closeOptionsMenu() {
        friendsTab.closeOptionsMenu();
    }

    public void highlightAddFriendText() {
        friendsTab.highlightAddFriendText();
    }

    private void openFriendsTab() {
        SERVICE_Friend.get().openOrRefreshFriendsTabSocialDialog();
    }

    /**
     * activate the loading screen for friend tab
     */
    public void activateIndicator() {
        // The overlay is attached to the add-friend window, so nothing happens unless that window
        // exists.
        if (loadingIndicator != null && friendsTab != null && friendsTab.addFriendWindow != null) {
            loadingIndicator.activate(friendsTab.addFriendWindow);
        }
    }

    /**
     * deactivate the loading screen for friend tab
     */
    public void deactivateIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.deactivate();
        }
    }

    /**
     * reload the current tab
     */
    public void reloadCurrentTab() {
        // Does nothing while no panel is shown.
        if (currentTab == null) {
            return;
        }
        if (currentTab == friendsTab) {
            openFriendsTab();
        } else if (currentTab == organisationsTab) {
            openOrganisationTab();
        }
    }

    private void openOrganisationTab() {
        loadOrganisationsTab();
    }

    /**
     * Removes the panel from its parent, hides it, forgets it, then clears every cell of mainArea
     * so the next add starts in an empty table.
     */
    private void closeTab() {
        if (currentTab == null) {
            return;
        }
        currentTab.remove();
        currentTab.setVisible(false);
        currentTab = null;
        mainArea.clearChildren();
    }

    /**
     * Returns the list stored by the last loadOrRefreshFriendTab call as it is.
     */
    protected List<FriendContainer> getUserFriends() {
        return userFriends;
    }

    protected List<FriendContainer> getUserRequests() {
        return userRequests;
    }
}
