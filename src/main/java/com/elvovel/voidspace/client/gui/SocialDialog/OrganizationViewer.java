/*
 * Shows one organization in a tabbed window with Info, Members, Description, Donations and Admin
 * tabs, and sends membership and moderation commands for it. The constructor builds a shared
 * frame: a left button column and a right content area for landscape, plus a horizontal tab strip
 * for portrait. Each tab opener builds a fresh table from the current orgData and hands it to
 * display, which swaps it into rightArea. Command callbacks usually call reloadData, which fetches
 * the organization again, rebuilds the title, banner and tab buttons, and reruns the remembered
 * tab. Field references to confirmation and edit windows let a second click reuse or replace a
 * window, and let onClose destroy whatever is still open.
 */
package com.elvovel.voidspace.client.gui.SocialDialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.database.framework.shared.OrganizationData;
import com.elvovel.database.framework.shared.OrganizationData.MembershipState;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.UIFactory;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.client.framework.resourceloader.DownloadingSprite;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.voidspace.client.gui.MessageReporter;
import com.elvovel.voidspace.shared.commands.CommandService;
import com.elvovel.vsdata.shared.OrgMemberData;

import java.util.ArrayList;

import static com.elvovel.database.framework.shared.commands.simple.SimpleCommands.CMD_OrgAdminAppoint;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommands.CMD_OrgAdminDemote;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommands.CMD_OrgAdminResign;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommands.CMD_OrgMembershipApply;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommands.CMD_OrgMembershipChange;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommands.CMD_OrgMembershipKick;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommands.CMD_OrgMembershipLeave;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommands.CMD_OrgMembershipPositionEdit;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommands.CMD_OrgModResign;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommands.CMD_OrgModUser;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommands.CMD_OrgUnmodUser;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommands.CMD_OrganizationDelete;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommands.CMD_OrganizationInfoFromID;

/**
 * A 775 by 600 window that goes fullscreen on mobile. Tab contents are rebuilt from scratch on
 * every tab switch and reload, so each view reflects orgData as it was when that tab was opened.
 */
public class OrganizationViewer extends GCWindow {

    /**
     * Passed as both spacing arguments of every GCList built here: the member list, the
     * application list and the ban list.
     */
    private static final int LIST_SPACING = 5;
    /**
     * Points to the scroll pane that the most recently opened tab built. openInfo, openMembers,
     * openDescription and openAdmin each overwrite it; in openAdmin it ends up holding the
     * applications pane.
     */
    private H5EScrollablePane scrollablePane;
    @SuppressWarnings("unused")
    private final int membersOnline = 0, memberOnline1Week = 0;
    /**
     * openInfo sets this flag and the three texts below before it creates the membership button.
     * The button's listener reads the fields when clicked, not when built, so the values come from
     * the latest openInfo call.
     */
    private boolean displayMembershipButton = false;
    /**
     * The prompt text is shown in the confirmation window, and the success text is reported after
     * the command replies successfully.
     */
    private String membershipButtonText = "", membershipPromptText = "", membershipPromptSuccessText = "";
    /**
     * Every command assigned here takes only the organization ID and returns nothing: apply, leave
     * (also used to cancel an application) and delete. It is only read when the user confirms with
     * YES.
     */
    private SimpleCommandDef<SimpleCommandDef.Request1Args<Long>, SimpleCommandDef.Response0Args> membershipCommand = CMD_OrgMembershipApply;
    /**
     * Remembers whether the Applications list (true) or the Ban List (false) was last shown. Admin
     * tab rebuilds after a reload therefore reopen the same sub-list.
     */
    private boolean firstAdminTab = true;
    /**
     * A null value means no such confirmation window is active. Each window's destroy callback
     * sets its field back to null, so the next click builds a new window instead of reopening a
     * destroyed one.
     */
    private GCSimpleWindow appQuestionWindow = null, adminResignWindow = null, modResignWindow = null;
    /**
     * Holds the only editor this viewer opens. The editor's closeEvent override clears it, so the
     * next Edit click builds a fresh editor from the current orgData.
     */
    private OrganizationEditor orgEditor = null;
    /**
     * Before one of these is replaced, the previous window is destroyed, so each kind exists at
     * most once. onClose destroys any that remain.
     */
    private GCSimpleWindow kickWindow = null, banWindow = null, permissionsWindow = null, permissionsSubWindow = null, memberPositionWindow = null;

    //Tab callables
    private final Callable0Args openInfoCallable = this::openInfo,
            membersCallable = this::openMembers,
            descriptionCallable = this::openDescription,
            donationsCallable = this::openDonations,
            adminCallable = this::openAdmin;

    /**
     * Optional. When it is set, it is reloaded after a membership command succeeds, and it is
     * handed to any OrganizationEditor opened from the Admin tab.
     */
    public GCSocialOrganisationsTab parentOrgList = null;

    private final CommandService commandService;
    private final MessageReporter messageReporter;
    private final H5ELayer layer;
    /**
     * Replaced wholesale by reloadData's response. Tab contents and button visibility are derived
     * from it only when they are built.
     */
    private OrganizationData orgData;  // Mutated on reload.

    /**
     * Taken from the window's own skin and used for every plain Label in the tabs.
     */
    private final Skin skin;
    /**
     * One table reused by every Members tab. It is cleared whenever a member is selected and
     * whenever the tab is reopened, so details from an earlier selection or an earlier tab never
     * linger.
     */
    private final Table memberInfoTable;
    /**
     * The banner icon for the current sprite type. reloadData replaces it with a new icon, and
     * openInfo adds it directly once the sprite has loaded.
     */
    private H5EIcon banner;
    /**
     * Holds a zero-sized placeholder cell. The banner is dropped into that cell when its sprite
     * finishes loading, so the Info tab can show it later without being rebuilt.
     */
    private final Table bannerTable;
    /**
     * The placeholder cell inside bannerTable. The sprite load callback puts the banner into this
     * cell and sizes it.
     */
    private Cell<?> cell;
    /**
     * Starts as the same cell as cell. openInfo repoints it to the Info table's cell that wraps
     * bannerTable, so the load callback can grow that outer cell as well; without that, the outer
     * cell would stay 0 by 0 and hide the banner.
     */
    private Cell<?> settingCell;
    /**
     * Read by openInfo. If the sprite is loaded and exists, the banner is added directly. If it is
     * loaded but missing, no banner is shown. If it is not loaded yet, bannerTable goes in as a
     * placeholder.
     */
    private boolean bannerLoaded, bannerExists;

    //Shared areas
    private final Table mainArea;
    /**
     * Landscape-only column of tab buttons, 225 wide. positionOnResize removes it from mainArea in
     * portrait mode and adds it back in landscape.
     */
    private final Table leftArea;
    /**
     * Shared by both layouts. positionOnResize moves this same table between arrangements, so the
     * open tab's content survives a rotation.
     */
    private final Table rightArea;

    //Portrait mode components
    private final H5EScrollablePane portraitTabs;
    /**
     * Limited to exactly one checked button, so one portrait tab is always selected.
     */
    private final ButtonGroup<H5EButton> portraitButtons;

    //Settings buttons
    private final H5EButton btnInfo;
    /**
     * All five tab buttons are created once and kept for the window's lifetime. reloadData only
     * chooses which of them are shown.
     */
    private final H5EButton btnMembers;
    private final H5EButton btnDescription;
    private final H5EButton btnDonations;
    private final H5EButton btnAdmin;
    /**
     * Tabs currently shown, in display order. It is rebuilt by the constructor and reloadData, and
     * it drives both the landscape column and the portrait strip.
     */
    private final ArrayList<H5EButton> buttonList;
    /**
     * Holds btnAdmin only when the user is admin or mod, otherwise it is empty. buttonHighlight
     * gives these buttons their own dimmed and highlighted colours.
     */
    private final ArrayList<H5EButton> adminButtons;
    /**
     * Vertical group inside leftArea. It is cleared and refilled from buttonList on every reload.
     */
    private final VerticalGroup buttonPanel;
    /**
     * The tab opener last chosen through a landscape button, a reload or a resign. reloadData
     * calls it to rebuild the visible tab, and it compares it by reference against the five
     * callable fields to pick the button to highlight.
     */
    private Callable0Args currentTab;

    /**
     * Order matters here. layer must be set before addSetting builds buttons, and rightArea plus
     * the banner flags must exist before the final openInfo call.
     */
    public OrganizationViewer(final H5ELayer layer, CommandService commandService, MessageReporter messageReporter, OrganizationData orgData) {
        super(layer, 775, 600);
        this.commandService = commandService;
        this.messageReporter = messageReporter;
        // Only the layer is checked for null. commandService, messageReporter and orgData are
        // stored as given and used later.
        this.layer = Dev.checkNotNull(layer);
        this.orgData = orgData;
        setId("organization-viewer");

        String title = "Organization Viewer";
        // Admin wins over mod. A user flagged as both gets " [Admin]" only.
        if(orgData.isAdmin()){
            title += " [Admin]";
        } else if(orgData.isMod()){
            title += " [Mod]";
        }
        setTitle(title);
        defaults().left().top();
        setFullscreenOnMobile(true);
        this.skin = getSkin();
        memberInfoTable = new Table();

        // A null or empty banner key falls back to the fixed "voidspace" sprite key.
        String bannerURL = orgData.getBannerImage();
        if (bannerURL==null||bannerURL.length()==0) {
            bannerURL = "voidspace";
        }
        H5ESpriteType spriteType = (H5ESpriteType) layer.getEngine().getResourceManager().getSpriteType(bannerURL);
        banner = new H5EIcon(layer, spriteType);
        banner.setScaling(Scaling.fit);

        this.bannerTable = new Table();

        // A zero-sized cell keeps bannerTable from taking any space until the sprite reports that
        // it has loaded.
        cell = bannerTable.add().width(0).height(0);
        settingCell = cell;
        bannerLoaded = false;
        bannerExists = true;

        // Runs when the sprite's load state changes. The drawable is set in every case, but the
        // cells only grow to full width and 100 high when the state is LOADED and the image key
        // differs from the fallback icon path. Any other state marks the banner as missing.
        // bannerLoaded becomes true either way, so later openInfo calls stop adding the
        // placeholder.
        spriteType.subscribeToLoadStateChange(state -> {
            banner.setDrawable(new TextureRegionDrawable(spriteType.getGraphicData()));
            if(state== DownloadingSprite.DownloadState.LOADED && !spriteType.getImageKey().equals("images/icons/unknown-icon-2.png")) {
                cell.setActor(banner).growX().height(100);
                settingCell.growX().height(100);
            }else{
                bannerExists = false;
            }
            bannerLoaded = true;
        });

        // Framework
        mainArea = add(new Table(layer.getEngine().getSkin())).left().top().growY().growX().getActor();
        mainArea.setBackground("settings-background");
        // Landscape column width is 225 here and in positionOnResize's landscape branch.
        leftArea = mainArea.add(new Table()).left().top().growY().width(225).getActor();
        Table rightAreaContainer = mainArea.add(new Table()).left().top().grow().getActor();
        // This container pads the content by 25. positionOnResize later adds rightArea straight
        // into mainArea and sets padding on rightArea itself.
        rightAreaContainer.padLeft(25);
        rightArea = rightAreaContainer.add(new Table()).left().top().grow().getActor();

        //Portrait mode components
        portraitTabs = new H5EScrollablePane(layer);
        portraitTabs.setScrollingDisabled(false,true);
        portraitTabs.setOverscroll(false,false);
        portraitButtons = new ButtonGroup<>();
        // ButtonGroup refuses to uncheck the last checked button and unchecks the others when a
        // new one is checked, so exactly one portrait tab is selected.
        portraitButtons.setMaxCheckCount(1);
        portraitButtons.setMinCheckCount(1);

        //Buttons
        btnInfo = addSetting("Info", "settings-graphics-image", 82, openInfoCallable, "e9af4a");
        btnMembers = addSetting("Members", "settings-graphics-image", 57, membersCallable, "e9af4a");
        btnDescription = addSetting("Description", "settings-graphics-image", 47, descriptionCallable, "e9af4a");
        btnDonations = addSetting("Donations", "settings-graphics-image", 54, donationsCallable, "e9af4a");
        btnAdmin = addSetting("Admin", "settings-graphics-image", 72, adminCallable, "e94a4a");

        // Info, Members and Description are always shown. Donations and Admin depend on orgData.
        // The same rules are repeated in reloadData.
        buttonList = new ArrayList<>();
        buttonList.add(btnInfo);
        buttonList.add(btnMembers);
        buttonList.add(btnDescription);
        // A null membership state counts like ACTIVE. For example, a PENDING or BANNED user with
        // the membership flag set gets no Donations tab.
        if(orgData.getHasMembership() && (orgData.getUserMembershipState() == MembershipState.ACTIVE || orgData.getUserMembershipState() == null)){
            //Only shows donations if the organization has memberships and the user's membership is active or unset
            buttonList.add(btnDonations);
        }

        adminButtons = new ArrayList<>();
        // The Admin tab is shown to moderators as well as admins. Inside openAdmin, each control
        // checks which of the two roles the user has.
        if(orgData.isAdmin() || orgData.isMod()) {
            buttonList.add(btnAdmin);
            adminButtons.add(btnAdmin);
            // Gives the Admin button its admin colour before buttonHighlight first runs, which
            // immediately below resets it to the dimmed admin colour.
            btnAdmin.setColor(Color.valueOf("ff8888"));
        }

        buttonPanel = leftArea.add(new VerticalGroup()).growY().left().getActor();
        // Each landscape button carries its portrait twin as its user object, so both layouts list
        // the same tabs in the same order. grow is called on every pass; repeating it has the same
        // effect as calling it once.
        for (H5EButton btn : buttonList) {
            buttonPanel.addActor(btn);
            portraitTabs.add((H5EButton) btn.getUserObject());
            buttonPanel.grow();
            btn.getImageCell().width(75).height(30).align(Align.right);
        }
        // Opens Info, highlights its button and records it, matching what a click on the Info
        // button does.
        openInfo();
        buttonHighlight(btnInfo);
        currentTab = this::openInfo;
    }

    /**
     * Builds the landscape tab button and a portrait twin that trigger the same event. Only the
     * landscape listener also highlights the button and records the event as currentTab; the
     * portrait listener runs the event alone. The landscape button is returned, and the portrait
     * one is reachable through getUserObject.
     */
    public H5EButton addSetting(String name, String style, int offset, Callable0Args event, String colour) {
        H5EButton setting = ButtonBuilder.inLayer(layer)
                .withStyle("button-settings")
                .withText(name)
                .withTextColor(Color.valueOf(colour))
                .withForegroundDrawable(new TextureRegionDrawable(layer.getEngine().getSkin().getSprite(style)) {
                    @Override
                    public void draw(Batch batch, float x, float y, float width, float height) {
                        // Tints the sprite with the same colour as the button text just before it
                        // is drawn.
                        batch.setColor(Color.valueOf(colour));
                        // Shifts the icon left by offset pixels. With offset 82, an icon laid out
                        // at x = 300 is drawn at x = 218.
                        super.draw(batch, x - offset, y, width, height);
                    }
                })
                .build();

        // Portrait mode equivalent
        H5EButton portraitSetting = ButtonBuilder.inLayer(layer)
                .withStyle("tab-button2")
                .withText(name)
                .build();
        // The portrait button only runs the event. Its checked look is handled by portraitButtons,
        // not by buttonHighlight.
        portraitSetting.addButtonListener(event);
        // The landscape button carries its portrait tab, so the strip shows the tabs of buttonList.
        setting.setUserObject(portraitSetting);
        // Joins the group that keeps a single portrait tab checked.
        portraitButtons.add(portraitSetting);

        setting.addButtonListener(
                () -> {
                    // The content is built first, then the button is highlighted, then the event
                    // is stored, so a later reloadData reopens this tab and finds this callable by
                    // reference.
                    event.call();
                    buttonHighlight(setting);
                    currentTab = event;
                }
        );
        return setting;
    }

    /**
     * Resets every shown tab to the dimmed colour and every admin tab to the dimmed admin colour,
     * then lights the chosen one. For btnAdmin, the first colour set is overwritten in the last
     * loop with the admin highlight colour. Buttons not in buttonList, such as a hidden Donations
     * button, are left untouched.
     */
    private void buttonHighlight (H5EButton highlightButton) {
        for (H5EButton button : buttonList) {
            button.setColor(Color.valueOf("848484"));
        }
        for (H5EButton button : adminButtons) {
            button.setColor(Color.valueOf("894646"));
        }
        highlightButton.setColor(Color.valueOf("ffffff"));
        for (H5EButton button : adminButtons) {
            // adminButtons holds at most btnAdmin, so only the Admin tab gets the admin highlight
            // colour.
            if(highlightButton.equals(button)) {
                highlightButton.setColor(Color.valueOf("ff8888"));
            }
        }
    }

    private void display(Table setting) {
        // Drops the previous tab's content. Tab openers call this before filling their table, and
        // because the table is attached by reference, rows added afterwards still appear.
        rightArea.clearChildren();

        // Layout the content
        rightArea.add(setting).grow().top().center();
    }

    /**
     * Asks the server for this organization by ID and, on success, replaces orgData and rebuilds
     * everything derived from it. On failure it only reports the error, so the window keeps its
     * old data and layout.
     */
    public void reloadData(){
        commandService.execute(
                CMD_OrganizationInfoFromID,
                orgData.getOrgID(),
                (response) -> {
                    this.orgData = response;

                    String title = "Organization Viewer";
                    if(orgData.isAdmin()){
                        title += " [Admin]";
                    } else if(orgData.isMod()){
                        title += " [Mod]";
                    }
                    setTitle(title);

                    String bannerURL = orgData.getBannerImage();
                    if (bannerURL==null||bannerURL.length()==0) {
                        bannerURL = "voidspace";
                    }
                    // Removes the old banner cell so a fresh zero-sized placeholder can be made
                    // for the new sprite.
                    bannerTable.clearChildren();

                    cell = bannerTable.add().width(0).height(0);
                    settingCell = cell;
                    H5ESpriteType spriteType = (H5ESpriteType) layer.getEngine().getResourceManager().getSpriteType(bannerURL);
                    banner = new H5EIcon(layer, spriteType);
                    banner.setScaling(Scaling.fit);

                    // Resets both flags so the rebuilt Info tab uses the placeholder until the new
                    // sprite reports its state.
                    bannerLoaded = false;
                    bannerExists = true;

                    // The callback reads the fields cell, settingCell and banner, so it acts on
                    // whatever those fields hold when it runs.
                    spriteType.subscribeToLoadStateChange(state -> {
                        banner.setDrawable(new TextureRegionDrawable(spriteType.getGraphicData()));
                        if(state== DownloadingSprite.DownloadState.LOADED && !spriteType.getImageKey().equals("images/icons/unknown-icon-2.png")) {
                            cell.setActor(banner).growX().height(100);
                            settingCell.growX().height(100);
                        }else{
                            bannerExists = false;
                        }
                        bannerLoaded = true;
                    });
                    // The button column and the portrait strip are rebuilt from the fresh data
                    // because admin, mod and membership status may have changed. The rules are the
                    // same as in the constructor.
                    buttonList.clear();
                    buttonList.add(btnInfo);
                    buttonList.add(btnMembers);
                    buttonList.add(btnDescription);
                    if(orgData.getHasMembership() && (orgData.getUserMembershipState() == MembershipState.ACTIVE || orgData.getUserMembershipState() == null)){
                        //Only shows donations if the organization has memberships and the user's membership is active or unset
                        buttonList.add(btnDonations);
                    }

                    adminButtons.clear();
                    if(orgData.isAdmin() || orgData.isMod()) {
                        buttonList.add(btnAdmin);
                        adminButtons.add(btnAdmin);
                        btnAdmin.setColor(Color.valueOf("ff8888"));
                    }
                    // Both containers are emptied before the refill, so a tab that is no longer
                    // allowed, such as Admin after a demotion, disappears from both layouts.
                    buttonPanel.clearChildren();
                    portraitTabs.getContent().clearChildren();
                    for (H5EButton btn : buttonList) {
                        buttonPanel.addActor(btn);
                        portraitTabs.add((H5EButton) btn.getUserObject());
                        buttonPanel.grow();
                        btn.getImageCell().width(75).height(30).align(Align.right);
                    }

                    // Identity comparison works because addSetting listeners and the resign
                    // callbacks store one of these same field instances in currentTab.
                    if(currentTab==openInfoCallable){
                        buttonHighlight(btnInfo);
                    } else if(currentTab==membersCallable){
                        buttonHighlight(btnMembers);
                    } else if(currentTab==descriptionCallable){
                        buttonHighlight(btnDescription);
                    } else if(currentTab==donationsCallable){
                        buttonHighlight(btnDonations);
                    } else if(currentTab==adminCallable){
                        buttonHighlight(btnAdmin);
                    }
                    // Rebuilds the open tab from the new orgData. A resign callback sets
                    // currentTab to Info beforehand, so the Admin tab is not rebuilt for a user
                    // who lost access to it.
                    currentTab.call();
                },
                error -> {
                    messageReporter.error("Failed to reload organization data: " + error.getMessage());
                }
        );
    }

    //Opens an info tab
    private void openInfo() {
        // Builds the Info tab from top to bottom: banner, name with clan tag, population, online
        // line, website, short description, membership status and the membership action button.
        Table setting = new Table();
        display(setting);

        // Once the sprite has reported, the banner is either added directly or omitted. Before
        // that, bannerTable goes in with a zero size that the load callback enlarges.
        if(bannerLoaded) {
            if(bannerExists) {
                setting.add(banner).growX().height(100);
                setting.row();
            }
        }else{
            // Repoints settingCell at this cell so the load callback can grow it. If the load
            // finishes while Info is open, both this cell and the inner cell become full width and
            // 100 high.
            settingCell = setting.add(bannerTable).width(0).height(0).top().center();
            setting.row();
        }

        //Name label
        H5EScrollablePane namePane = setting.add(new H5EScrollablePane(layer)).center().padBottom(15).getActor();
        // Each of these widgets is added to the same table in rows, and setting.row() between them
        // starts a new line.
        Label orgNameLabel = new Label(orgData.getName() + " [" + orgData.getClanTag() + "]", skin);
        if(orgNameLabel.getWidth() > 400){
            orgNameLabel.setFontScale(0.8f);
        }
        namePane.add(orgNameLabel).growX().center();

        //Pop and online labels
        setting.row();
        setting.add(new Label("Population: " + orgData.getUserCount(), skin)).align(Align.left);
        setting.row();
        // Online counts are not taken from orgData, so this line is fixed text.
        setting.add(new Label("Currently Online: Unknown", skin)).align(Align.left);
        setting.row();

        //Website label
        H5EScrollablePane websitePane = setting.add(new H5EScrollablePane(layer)).growX().left().getActor();
        // The website label sits in its own scroll pane so a long address does not widen the tab.
        websitePane.add(new Label("Website: " + orgData.getWebsite(), skin)).growX().left();

        //Description label
        setting.row();
        scrollablePane = setting.add(new H5EScrollablePane(layer, "scrollpane-backing-3")).grow().padTop(15).getActor();

        String fullDescription = "";
        // getShortDescription must not return null, since length() is called on it. An empty
        // description shows the fallback text instead.
        if(orgData.getShortDescription().length()>0) {
            fullDescription += orgData.getShortDescription();
        }else{
            fullDescription = "No description available";
        }

        new UIFactory(scrollablePane.getContent(), layer).addLabel(fullDescription, 1, "ffffff", 10, true);


        //Join button
        setting.row();
        // Reset on every build. The branches below set it only when a button should be shown, so a
        // BANNED state or an invite-only organization leaves it false.
        displayMembershipButton = false;
        // When the membership flag is set: ACTIVE or null gives Leave (or Delete for an admin),
        // PENDING gives Cancel Application through the leave command, and BANNED shows a label
        // with no button. When the flag is not set: an invite-only organization shows a label,
        // otherwise Apply is offered.
        if(orgData.getHasMembership()){
            if(orgData.getUserMembershipState() == MembershipState.ACTIVE || orgData.getUserMembershipState() == null){
                if(!orgData.isAdmin()) {
                    String memberLabelText = "You are a member of this organization";
                    if(orgData.isMod()){
                        memberLabelText = "You are a moderator of this organization";
                    }
                    setting.add(new Label(memberLabelText, skin)).getActor().setFontScale(0.75f);
                    setting.row();
                    displayMembershipButton = true;
                    membershipButtonText = "Leave Organization";
                    membershipPromptText = "Leave this organization?";
                    membershipPromptSuccessText = "Left organization successfully";
                    membershipCommand = CMD_OrgMembershipLeave;
                } else {
                    setting.add(new Label("You are an admin of this organization", skin)).getActor().setFontScale(0.75f);
                    setting.row();
                    displayMembershipButton = true;
                    membershipButtonText = "Delete Organization";
                    membershipPromptText = "Delete this organization? This action cannot be undone.";
                    membershipPromptSuccessText = "Deleted organization successfully";
                    membershipCommand = CMD_OrganizationDelete;
                }
            } else if(orgData.getUserMembershipState() == MembershipState.PENDING){
                setting.add(new Label("Application pending", skin)).getActor().setFontScale(0.75f);
                setting.row();
                displayMembershipButton = true;
                membershipButtonText = "Cancel Application";
                membershipPromptText = "Cancel your application?";
                membershipPromptSuccessText = "Cancelled application successfully";
                membershipCommand = CMD_OrgMembershipLeave;
            } else if(orgData.getUserMembershipState() == MembershipState.BANNED){
                setting.add(new Label("You are banned from this organization", skin)).getActor().setFontScale(0.75f);
                setting.row();
            }
        }else {
            if(orgData.getInviteOnly()){
                setting.add(new Label("Invite Only", skin)).getActor().setFontScale(0.75f);
                setting.row();
            }else {
                displayMembershipButton = true;
                membershipButtonText = "Apply to Organization";
                membershipPromptText = "Would you like to apply to this organization?";
                membershipPromptSuccessText = "Application sent!";
                membershipCommand = CMD_OrgMembershipApply;
            }
        }

        if(displayMembershipButton) {
            // An admin of an organization with other members gets a button in the disabled style
            // that only reports an error. For example, a user count of 3 blocks deletion, while a
            // count of 1 gives the working button below.
            if(orgData.isAdmin() && orgData.getUserCount() != 1){
                H5EButton btnMembership = ButtonBuilder.inLayer(layer)
                        .withStyle("button-disabled")
                        .withText(membershipButtonText)
                        .build();

                setting.add(btnMembership).center().growX();
                btnMembership.setWidth(350);
                btnMembership.addButtonListener(
                        () -> messageReporter.error("Can only delete organization if there are no other members")
                );
            }else {
                H5EButton btnMembership = ButtonBuilder.inLayer(layer)
                        .withDefaultStyle()
                        .withText(membershipButtonText)
                        .build();

                setting.add(btnMembership).center().growX();
                btnMembership.setWidth(350);
                // The first click builds the confirmation window. Later clicks reopen it while the
                // field still holds one. The command and texts are read from the fields when the
                // window's YES button is pressed.
                btnMembership.addButtonListener(
                        () -> {
                            if (appQuestionWindow == null) {
                                appQuestionWindow = buildQuestionWindow(membershipButtonText, membershipPromptText,
                                        () ->
                                                commandService.execute(
                                                        membershipCommand,
                                                        orgData.getOrgID(),
                                                        () -> {
                                                            // The parent list is refreshed first so it reflects
                                                            // the new membership. An admin here has just deleted
                                                            // the organization, so this viewer is destroyed
                                                            // instead of reloaded.
                                                            if(parentOrgList!=null){
                                                                parentOrgList.reloadData();
                                                            }
                                                            messageReporter.info(membershipPromptSuccessText);
                                                            if(orgData.isAdmin()){
                                                                destroy();
                                                            }else {
                                                                reloadData();
                                                            }
                                                            // The YES button already cleared this through the
                                                            // destroy callback. This assignment repeats that
                                                            // after the asynchronous reply arrives.
                                                            appQuestionWindow = null;
                                                        },
                                                        error -> {
                                                            messageReporter.error("ERROR: " + error.getMessage());
                                                            appQuestionWindow = null;
                                                        }
                                                ),
                                        () -> appQuestionWindow = null
                                );
                            } else {
                                // The field is only non-null while a window built by the branch
                                // above is still alive.
                                appQuestionWindow.open();
                            }
                        }
                );
            }
        }
        setting.row();

    }

    private void openMembers() {
        // Builds the Members tab: a header, a scrolling list of members, fixed online counts and a
        // detail area that fills in for the member chosen in the list.
        Table setting = new Table();
        display(setting);

        //Header
        H5ELabel title = new H5ELabel(layer);
        title.setFontScale(1f);
        title.setText(orgData.getClanTag() + " Members:");
        setting.add(title).padBottom(15);
        setting.row();

        scrollablePane = setting.add(new H5EScrollablePane(layer, "scrollpane-backing-3")).grow().getActor();
        scrollablePane.getContent().top().left();

        // A new list is built on every visit, so selections do not carry over between tab
        // openings.
        GCList<OrgMemberListItem> memberList = new GCList<>(layer, 1, LIST_SPACING, LIST_SPACING, true);
        memberList.left().top();
        scrollablePane.add(memberList).left().top().grow();

        // The member list comes from the orgData snapshot taken when this tab was opened. Changes
        // show up only after reloadData reruns the tab.
        OrgMemberData memberData = orgData.getOrgMemberData();

        //Fills list with items
        GCListItemActionHandler<OrgMemberListItem> listHandler = new GCListItemActionHandler.SimpleHandler<>(
                (OrgMemberListItem item) -> {
                    // Clearing first means a null item leaves the detail area empty.
                    memberInfoTable.clear();

                    //Empty if item is null
                    if (item != null) {
                        //Selected item information display
                        H5EScrollablePane infoPane = memberInfoTable.add(new H5EScrollablePane(layer)).growX().getActor();
                        Table infoPaneTable = infoPane.add(new Table()).grow().getActor();

                        memberInfoTable.row();
                        infoPaneTable.add(new Label("Name: " + item.getName(), skin)).growX().left();
                        infoPaneTable.row();

                        //Position display/change
                        String position = item.getPosition();
                        // Both a null and an empty position display as "None".
                        if (position != null) {
                            if (position.length() == 0) {
                                position = "None";
                            }
                        } else {
                            position = "None";
                        }
                        Table positionTable = new Table();
                        infoPaneTable.add(positionTable).growX();
                        infoPaneTable.row();

                        positionTable.add(new Label("Position: " + position, skin)).growX().left().maxWidth(200);

                        // An admin can edit anyone's position. A mod can edit only members who are
                        // neither mods nor admins. For example, a mod looking at another mod gets
                        // no Edit button.
                        if (orgData.isAdmin() || (orgData.isMod() && !item.isMod() && !item.isAdmin())) {
                            H5EButton btnEditPosition = ButtonBuilder.inLayer(layer)
                                    .withDefaultStyle()
                                    .withFont(skin.getFont("default-small"))
                                    .withText("Edit")
                                    .build();

                            positionTable.add(btnEditPosition).right().padTop(-15).padBottom(-15);
                            btnEditPosition.addButtonListener(
                                    () -> {
                                        // The previous edit window is destroyed first, so at most
                                        // one is open.
                                        if (memberPositionWindow != null) {
                                            memberPositionWindow.destroy();
                                        }
                                        GCSimpleWindow editPositionWindow = new GCSimpleWindow(layer, "edit-position-window", "Edit Position", 400, 140, true);
                                        memberPositionWindow = editPositionWindow;
                                        editPositionWindow.positionProportionally(0.5f, 0.5f);
                                        Table positionTextTable = new Table();
                                        editPositionWindow.add(positionTextTable).growX();
                                        editPositionWindow.row();

                                        positionTextTable.add(new Label("New position: ", skin)).center();
                                        H5EInputBox positionInput = positionTextTable.add(new H5EInputBox(layer)).center().width(200).getActor();
                                        // The input is pre-filled with the raw stored position,
                                        // not the "None" placeholder. The text is limited to 100
                                        // characters.
                                        positionInput.setText(item.getPosition());
                                        positionInput.setMaxLength(100);

                                        Table btnTable = new Table();
                                        editPositionWindow.add(btnTable).center().growX();

                                        H5EButton btnR = ButtonBuilder.inLayer(layer)
                                                .withDefaultStyle()
                                                .withText("SAVE")
                                                .build();
                                        btnTable.add(btnR).left().padBottom(15).padTop(15);
                                        btnR.addButtonListener(
                                                () -> {
                                                    // Sends the organization ID, the member ID and the
                                                    // typed text. The window is destroyed right after
                                                    // sending, without waiting for the reply; success
                                                    // triggers a reload, and failure only reports an
                                                    // error.
                                                    commandService.execute(
                                                            CMD_OrgMembershipPositionEdit,
                                                            orgData.getOrgID(),
                                                            item.getMemberID(),
                                                            positionInput.getText(),
                                                            () -> {
                                                                reloadData();
                                                                messageReporter.info("Position saved");
                                                            },
                                                            error -> messageReporter.error("ERROR: " + error.getMessage())
                                                    );
                                                    // This runs in the same click handler as the send,
                                                    // so it happens before the command's reply arrives.
                                                    editPositionWindow.destroy();
                                                }
                                        );

                                        btnTable.add().grow();

                                        H5EButton btnL = ButtonBuilder.inLayer(layer)
                                                .withDefaultStyle()
                                                .withText("CANCEL")
                                                .build();
                                        btnTable.add(btnL).right().padBottom(15).padTop(15);
                                        // Cancel discards the window without sending anything.
                                        btnL.addButtonListener(editPositionWindow::destroy);
                                        editPositionWindow.open();
                                    }
                            );
                        }

                        //Join date display
                        String joinDate = item.getJoinDate();
                        // A null join date is shown as "Unknown".
                        if (joinDate == null) {
                            infoPaneTable.add(new Label("Joined: Unknown", skin)).growX().left();
                        } else {
                            infoPaneTable.add(new Label("Joined: " + joinDate, skin)).growX().left();
                        }

                        infoPaneTable.row();

                        // An empty growing cell pushes the admin buttons to the bottom of the
                        // fixed-height detail area.
                        memberInfoTable.add().grow();
                        memberInfoTable.row();

                        //If user is admin or mod, display admin buttons
                        if (orgData.isAdmin() || (orgData.isMod() && !item.isMod())) {
                            Table adminButtonTable = new Table();
                            memberInfoTable.add(adminButtonTable).right().growX();
                            memberInfoTable.row();

                            // Kick and Ban are offered for non-admins, and for admins only when
                            // the viewer is an admin too.
                            if (!item.isAdmin() || orgData.isAdmin()) {
                                H5EButton btnKick = ButtonBuilder.inLayer(layer)
                                        .withDefaultStyle()
                                        .withText("Kick")
                                        .build();

                                adminButtonTable.add(btnKick).growX();
                                btnKick.addButtonListener(
                                        () -> {
                                            // The previous kick prompt is destroyed before a new
                                            // one is built for the selected member.
                                            if (kickWindow != null) {
                                                kickWindow.destroy();
                                            }
                                            // The destroy callback clears kickWindow when the
                                            // prompt closes through YES, NO or the close control.
                                            kickWindow = buildQuestionWindow("Kick Player", "Kick " + item.getName() + "?",
                                                    () -> commandService.execute(
                                                            CMD_OrgMembershipKick,
                                                            orgData.getOrgID(),
                                                            item.getMemberID(),
                                                            () -> {
                                                                reloadData();
                                                                messageReporter.info(item.getName() + " was kicked from " + orgData.getName());
                                                            },
                                                            error -> messageReporter.error("ERROR: " + error.getMessage())
                                                    ),
                                                    () -> kickWindow = null);
                                        });

                                H5EButton btnBan = ButtonBuilder.inLayer(layer)
                                        .withDefaultStyle()
                                        .withText("Ban")
                                        .build();

                                adminButtonTable.add(btnBan).growX();
                                btnBan.addButtonListener(
                                        () -> {
                                            if (banWindow != null) {
                                                banWindow.destroy();
                                            }
                                            // Banning is a membership change to BANNED, not a
                                            // separate command.
                                            banWindow = buildQuestionWindow("Ban Player", "Ban " + item.getName() + "?",
                                                    () -> commandService.execute(
                                                            CMD_OrgMembershipChange,
                                                            orgData.getOrgID(),
                                                            item.getMemberID(),
                                                            OrganizationData.MembershipState.BANNED,
                                                            () -> {
                                                                reloadData();
                                                                messageReporter.info(item.getName() + " was banned from " + orgData.getName());
                                                            },
                                                            error -> messageReporter.error("ERROR: " + error.getMessage())
                                                    ),
                                                    () -> banWindow = null);
                                        });
                            }
                            // Only admins can change roles.
                            if (orgData.isAdmin()) {
                                H5EButton btnPermissions = ButtonBuilder.inLayer(layer)
                                        .withDefaultStyle()
                                        .withText("Permissions")
                                        .build();

                                adminButtonTable.add(btnPermissions).growX();
                                btnPermissions.addButtonListener(
                                        () -> {
                                            // Both the main permissions window and any pending
                                            // confirmation are destroyed and cleared before new
                                            // ones are built, so stale windows for another member
                                            // never stay open.
                                            if (permissionsWindow != null) {
                                                permissionsWindow.destroy();
                                                permissionsWindow = null;
                                            }
                                            if (permissionsSubWindow != null) {
                                                permissionsSubWindow.destroy();
                                                permissionsSubWindow = null;
                                            }

                                            // Open permissions window
                                            permissionsWindow = new GCSimpleWindow(layer, "permissions-window", "Permissions", 200, 140, true) {
                                                @Override
                                                protected void onClose() {
                                                    super.onClose();
                                                    permissionsWindow = null;
                                                    if (permissionsSubWindow != null) {
                                                        permissionsSubWindow.close();
                                                        permissionsSubWindow = null;
                                                    }
                                                }
                                            };

                                            permissionsWindow.positionProportionally(0.5f, 0.5f);
                                            permissionsWindow.add(new Label("Change " + item.getName() + "'s permissions?", skin)).center().getActor().setAlignment(Align.center);
                                            permissionsWindow.row();

                                            Table btnTable = new Table();
                                            permissionsWindow.add(btnTable).center().growX();

                                            // For a non-admin member: Make Mod or Un-Mod,
                                            // depending on the member's mod flag, plus Make Admin.
                                            // For an admin member: only Revoke Admin Status.
                                            if (!item.isAdmin()) {
                                                if (!item.isMod()) {
                                                    H5EButton btnMakeMod = ButtonBuilder.inLayer(layer)
                                                            .withDefaultStyle()
                                                            .withText("Make Mod")
                                                            .build();
                                                    btnTable.add(btnMakeMod);
                                                    btnMakeMod.addButtonListener(
                                                            () -> {
                                                                // Each role button replaces any confirmation already
                                                                // open, so only one exists at a time.
                                                                if (permissionsSubWindow != null) {
                                                                    permissionsSubWindow.destroy();
                                                                }
                                                                permissionsSubWindow = buildQuestionWindow("Appoint Moderator", "Appoint " + item.getName() + " as a moderator?",
                                                                        () -> commandService.execute(
                                                                                CMD_OrgModUser,
                                                                                orgData.getOrgID(),
                                                                                item.getMemberID(),
                                                                                () -> {
                                                                                    reloadData();
                                                                                    messageReporter.info(item.getName() + " is now a moderator of " + orgData.getName());
                                                                                    // After success, closing the permissions window runs
                                                                                    // its onClose, which closes the confirmation too if
                                                                                    // it is still set.
                                                                                    if (permissionsWindow != null) {
                                                                                        permissionsWindow.close();
                                                                                    }
                                                                                },
                                                                                error -> messageReporter.error("ERROR: " + error.getMessage())
                                                                        ),
                                                                        () -> permissionsSubWindow = null);
                                                            }
                                                    );
                                                } else {
                                                    H5EButton btnMakeMod = ButtonBuilder.inLayer(layer)
                                                            .withDefaultStyle()
                                                            .withText("Un-Mod")
                                                            .build();
                                                    btnTable.add(btnMakeMod);
                                                    btnMakeMod.addButtonListener(
                                                            () -> {
                                                                // Same replacement rule as for Make Mod: the
                                                                // previous confirmation is destroyed before the new
                                                                // one is built.
                                                                if (permissionsSubWindow != null) {
                                                                    permissionsSubWindow.destroy();
                                                                }
                                                                permissionsSubWindow = buildQuestionWindow("Demote Moderator", "Revoke moderator privileges from " + item.getName() + "?",
                                                                        () -> commandService.execute(
                                                                                CMD_OrgUnmodUser,
                                                                                orgData.getOrgID(),
                                                                                item.getMemberID(),
                                                                                () -> {
                                                                                    reloadData();
                                                                                    messageReporter.info(item.getName() + " is no longer a moderator of " + orgData.getName());
                                                                                    if (permissionsWindow != null) {
                                                                                        permissionsWindow.close();
                                                                                    }
                                                                                },
                                                                                error -> messageReporter.error("ERROR: " + error.getMessage())
                                                                        ),
                                                                        () -> permissionsSubWindow = null);
                                                            }
                                                    );
                                                }
                                                H5EButton btnMakeAdmin = ButtonBuilder.inLayer(layer)
                                                        .withDefaultStyle()
                                                        .withText("Make Admin")
                                                        .build();
                                                btnTable.add(btnMakeAdmin);
                                                btnMakeAdmin.addButtonListener(
                                                        () -> {
                                                            // Same replacement rule as the other role buttons.
                                                            if (permissionsSubWindow != null) {
                                                                permissionsSubWindow.destroy();
                                                            }
                                                            permissionsSubWindow = buildQuestionWindow("Appoint Admin", "Appoint " + item.getName() + " as an admin?",
                                                                    () -> commandService.execute(
                                                                            CMD_OrgAdminAppoint,
                                                                            orgData.getOrgID(),
                                                                            item.getMemberID(),
                                                                            () -> {
                                                                                reloadData();
                                                                                messageReporter.info(item.getName() + " is now an admin of " + orgData.getName());
                                                                                if (permissionsWindow != null) {
                                                                                    permissionsWindow.close();
                                                                                }
                                                                            },
                                                                            error -> messageReporter.error("ERROR: " + error.getMessage())
                                                                    ),
                                                                    () -> permissionsSubWindow = null);
                                                        }
                                                );
                                            } else {
                                                H5EButton btnDemoteAdmin = ButtonBuilder.inLayer(layer)
                                                        .withDefaultStyle()
                                                        .withText("Revoke Admin Status")
                                                        .build();
                                                btnTable.add(btnDemoteAdmin);
                                                btnDemoteAdmin.addButtonListener(
                                                        () -> {
                                                            // Same replacement rule as the other role buttons.
                                                            if (permissionsSubWindow != null) {
                                                                permissionsSubWindow.destroy();
                                                            }
                                                            permissionsSubWindow = buildQuestionWindow("Revoke Admin Status", "Revoke admin status from " + item.getName() + "?",
                                                                    () -> commandService.execute(
                                                                            CMD_OrgAdminDemote,
                                                                            orgData.getOrgID(),
                                                                            item.getMemberID(),
                                                                            () -> {
                                                                                reloadData();
                                                                                messageReporter.info(item.getName() + " is no longer an admin of " + orgData.getName());
                                                                                if (permissionsWindow != null) {
                                                                                    permissionsWindow.close();
                                                                                }
                                                                            },
                                                                            error -> messageReporter.error("ERROR: " + error.getMessage())
                                                                    ),
                                                                    () -> permissionsSubWindow = null);
                                                        }
                                                );
                                            }

                                            H5EButton btnCancel = ButtonBuilder.inLayer(layer)
                                                    .withDefaultStyle()
                                                    .withText("Cancel")
                                                    .build();
                                            // The padding separates Cancel from the action
                                            // buttons.
                                            btnTable.add(btnCancel).padLeft(50);
                                            // Closing, rather than destroying, runs the onClose
                                            // override that also closes any pending confirmation.
                                            btnCancel.addButtonListener(permissionsWindow::close);

                                            permissionsWindow.open();
                                        }
                                );
                            }
                        }
                    }
                },
                (OrgMemberListItem item) -> {
                    // The window destroys itself when closed, so every activation builds a new
                    // one.
                    GCSimpleWindow memberInfoWindow = new GCSimpleWindow(layer, "org-member-viewer", "Member Viewer", 400, 140, true) {
                        @Override
                        protected void onClose() {
                            super.onClose();
                            destroy();
                        }
                    };
                    memberInfoWindow.positionProportionally(0.5f, 0.5f);
                    memberInfoWindow.add(new Label("You clicked " + item.getName() + "!", skin)).center();
                    memberInfoWindow.open();
                }
        );


        // An empty member list skips the loop and leaves the list with no items.
        if (memberData.size() != 0) {
            for (int index = 0; index < memberData.size(); index++) {
                OrgMemberData.OrgMemberDataItem dataItem = memberData.get(index);
                OrgMemberListItem listItem = new OrgMemberListItem(layer, listHandler, dataItem);
                memberList.addItem(listItem);
            }
        }

        setting.row();

        Table onlineInfoTable = new Table();
        setting.add(onlineInfoTable).growX();
        setting.row();

        // Both counts are fixed text at 0.8 scale, not taken from orgData.
        onlineInfoTable.add(new Label("Currently Online: 0", skin)).growX().left().getActor().setFontScale(0.8f);
        onlineInfoTable.add(new Label("| Online in last week: 0", skin)).growX().left().getActor().setFontScale(0.8f);

        // A blank label adds a spacer row between the online counts and the detail area.
        setting.add(new Label(" ", skin));
        setting.row();

        // The shared table is cleared of the previous visit's details. Adding it here moves it out
        // of the earlier tab's table, because scene2d removes an actor from its old parent when it
        // is added elsewhere.
        memberInfoTable.clear();
        // The detail area has a fixed height of 130, so long details scroll inside its own pane
        // rather than resizing the tab.
        setting.add(memberInfoTable).growX().height(130); //Add min height here if we add more info to the table
        setting.row();
    }

    private void openDescription() {
        // Builds the Description tab: a header and a scroll pane with the combined short and long
        // descriptions.
        Table setting = new Table();
        display(setting);

        //Header
        H5ELabel title = new H5ELabel(layer);
        title.setFontScale(1f);
        title.setText(orgData.getClanTag() + " Description:");
        setting.add(title).padBottom(15);
        setting.row();

        scrollablePane = setting.add(new H5EScrollablePane(layer, "scrollpane-backing-3")).grow().getActor();
        scrollablePane.getContent().top().left();

        String fullDescription = "";
        // Neither getter may return null, since length() is called on both. With short "A" and
        // long "B", the text is "A\n\nB". With only one of them set, it is that one alone. With
        // neither set, the fallback text is shown.
        if(orgData.getShortDescription().length()>0) {
            fullDescription += orgData.getShortDescription();
        }
        if(orgData.getLongDescription().length()>0) {
            if(fullDescription.length() >0){
                fullDescription += "\n\n";
            }
            fullDescription += orgData.getLongDescription();
        }
        if(fullDescription.length()==0) {
            fullDescription = "No description available";
        }
        // Removes carriage returns, so "\r\n" line endings become "\n".
        fullDescription = fullDescription.replaceAll("\r","");

        new UIFactory(scrollablePane.getContent(), layer).addLabel(fullDescription, 1, "ffffff", 10, true);
        setting.row();
    }

    private void openDonations(){
        // Builds the Donations tab from the two donation totals in orgData.
        Table setting = new Table();
        display(setting);

        //Header
        H5ELabel title = new H5ELabel(layer);
        title.setFontScale(1f);
        title.setText(orgData.getClanTag() + " Donation Info:");
        setting.add(title).padBottom(15);
        setting.row();

        // The fixed width of 400 sets the column width, so both amount labels line up on the left.
        setting.add(new Label("Total Donation Amount: " + orgData.getTotalDonationAmount(), skin)).align(Align.left).width(400);
        setting.row();
        setting.add(new Label("Unused Donation Amount: " + orgData.getUnusedDonationAmount(), skin)).align(Align.left);
        setting.row();
        // A growing empty cell pushes both labels to the top.
        setting.add().grow();
    }

    private void openAdmin(){
        // Builds the Admin tab: Applications and Ban List sub-tabs sharing one area, then resign
        // and edit buttons at the bottom chosen by the user's role.
        Table setting = new Table();
        display(setting);

        //Header
        H5ELabel title = new H5ELabel(layer);
        title.setFontScale(1f);
        title.setText("Admin Page");
        setting.add(title).padBottom(15);
        setting.row();

        Table listButtons = new Table();
        setting.add(listButtons).growX();
        setting.row();

        // Holds whichever of appListTable or banListTable is selected. The other table is detached
        // but kept, so switching does not rebuild it.
        Table currentList = new Table();
        setting.add(currentList).grow();

        setting.row();
        Table appListTable = new Table();
        Table banListTable = new Table();

        //List buttons
        H5EButton btnAppList = ButtonBuilder.inLayer(layer)
                .withStyle("tab-button2")
                .withText("Applications")
                .build();
        H5EButton btnBanList = ButtonBuilder.inLayer(layer)
                .withStyle("tab-button2")
                .withText("Ban List")
                .build();
        // When checked, this button detaches both lists, shows the application list and records
        // the choice. It becomes untouchable so clicking it again cannot uncheck it, and it
        // re-enables and unchecks the Ban List button.
        btnAppList.addCheckedButtonListener(() -> {
            // Both tables are removed explicitly before clear, so neither stays attached to
            // currentList.
            appListTable.remove();
            banListTable.remove();
            currentList.clear();
            currentList.add(appListTable).left().grow();
            firstAdminTab = true;
            btnAppList.setTouchable(Touchable.disabled);
            btnBanList.setTouchable(Touchable.enabled);
            btnBanList.setChecked(false);
        });
        listButtons.add(btnAppList).left().width(150);

        // Mirror image of the Applications listener, which selects the ban list and sets
        // firstAdminTab to false.
        btnBanList.addCheckedButtonListener(() -> {
            appListTable.remove();
            banListTable.remove();
            currentList.clear();
            currentList.add(banListTable).left().grow();
            firstAdminTab = false;
            btnBanList.setTouchable(Touchable.disabled);
            btnAppList.setTouchable(Touchable.enabled);
            btnAppList.setChecked(false);
        });
        listButtons.add(btnBanList).left().width(150);
        listButtons.add().growX();

        // Checks the button for the sub-list last shown. The lists it shows are filled below,
        // which still works because the tables are attached by reference.
        if(firstAdminTab){
            btnAppList.setChecked(true);
        }else{
            btnBanList.setChecked(true);
        }

        //Application list
        scrollablePane = appListTable.add(new H5EScrollablePane(layer, "scrollpane-backing-3")).grow().padTop(-5).getActor();
        scrollablePane.getContent().top().left();

        GCList<OrgMemberListItem> memberList = new GCList<>(layer, 1, LIST_SPACING, LIST_SPACING, true);
        memberList.left().top();
        scrollablePane.add(memberList).left().top().grow();

        // Pending applications are listed with the same item type as members.
        OrgMemberData memberData = orgData.getOrgApplicationData();

        //Fills list with items
        GCListItemActionHandler<OrgMemberListItem> listHandler = new GCListItemActionHandler.SimpleHandler<>(
                (OrgMemberListItem item) -> {
                },
                (OrgMemberListItem item) -> {
                    // The window destroys itself when closed, so each activation builds a new one.
                    GCSimpleWindow appWindow = new GCSimpleWindow(layer, "org-application", "Organization Application", 400, 140, true) {
                        @Override
                        protected void onClose() {
                            super.onClose();
                            destroy();
                        }
                    };
                    appWindow.positionProportionally(0.5f, 0.5f);
                    appWindow.add(new Label("Accept the application from " + item.getName() + "?", skin)).center();
                    appWindow.row();

                    Table applyBtnTable = new Table();
                    appWindow.add(applyBtnTable).center().growX();

                    H5EButton btnA = ButtonBuilder.inLayer(layer)
                            .withDefaultStyle()
                            .withText("ACCEPT")
                            .build();
                    applyBtnTable.add(btnA).left().padBottom(15).padTop(15);
                    btnA.addButtonListener(
                            () -> {
                                // Accepting sets the applicant's membership state to ACTIVE.
                                commandService.execute(
                                        CMD_OrgMembershipChange,
                                        orgData.getOrgID(),
                                        item.getMemberID(),
                                        OrganizationData.MembershipState.ACTIVE,
                                        () -> {
                                            reloadData();
                                            messageReporter.info(item.getName() + " was added as a member!");
                                        },
                                        error -> messageReporter.error("ERROR: " + error.getMessage())
                                );
                                // The window is destroyed immediately, before the command's reply
                                // arrives.
                                appWindow.destroy();
                            }
                    );

                    H5EButton btnR = ButtonBuilder.inLayer(layer)
                            .withDefaultStyle()
                            .withText("REJECT")
                            .build();
                    applyBtnTable.add(btnR).left().padBottom(15).padTop(15);
                    btnR.addButtonListener(
                            () -> {
                                // Rejecting uses the kick command on the applicant.
                                commandService.execute(
                                        CMD_OrgMembershipKick,
                                        orgData.getOrgID(),
                                        item.getMemberID(),
                                        () -> {
                                            reloadData();
                                            messageReporter.info(item.getName() + " was rejected.");
                                        },
                                        error -> messageReporter.error("ERROR: " + error.getMessage())
                                );
                                // As with Accept, the window is destroyed before the reply
                                // arrives.
                                appWindow.destroy();
                            }
                    );

                    H5EButton btnL = ButtonBuilder.inLayer(layer)
                            .withDefaultStyle()
                            .withText("CANCEL")
                            .build();
                    applyBtnTable.add(btnL).right().padBottom(15).padTop(15).padLeft(50);
                    // Cancel destroys the window without sending a command.
                    btnL.addButtonListener(appWindow::destroy);
                    appWindow.open();

                }
        );

        if (memberData.size() != 0) {
            for (int index = 0; index < memberData.size(); index++) {
                OrgMemberData.OrgMemberDataItem dataItem = memberData.get(index);
                OrgMemberListItem listItem = new OrgMemberListItem(layer, listHandler, dataItem);
                memberList.addItem(listItem);
            }
        }

        //Ban List
        H5EScrollablePane banPane = banListTable.add(new H5EScrollablePane(layer, "scrollpane-backing-3")).grow().padTop(-5).getActor();
        banPane.getContent().top().left();

        GCList<OrgMemberListItem> banList = new GCList<>(layer, 1, LIST_SPACING, LIST_SPACING, true);
        banList.left().top();
        banPane.add(banList).left().top().grow();

        OrgMemberData banData = orgData.getOrgBanList();

        //Fills list with items
        GCListItemActionHandler<OrgMemberListItem> banListHandler = new GCListItemActionHandler.SimpleHandler<>(
                (OrgMemberListItem item) -> {
                },
                (OrgMemberListItem item) -> {
                    // Un-banning also uses the kick command. This prompt is not stored in a field,
                    // so onClose does not destroy it.
                    buildQuestionWindow("Un-ban Player", "Un-ban " + item.getName() + "?",
                            () -> commandService.execute(
                                    CMD_OrgMembershipKick,
                                    orgData.getOrgID(),
                                    item.getMemberID(),
                                    () -> {
                                        reloadData();
                                        messageReporter.info(item.getName() + " was un-banned from " + orgData.getName());
                                    },
                                    error -> messageReporter.error("ERROR: " + error.getMessage())
                            ));
                }
        );

        if (banData.size() != 0) {
            for (int index = 0; index < banData.size(); index++) {
                OrgMemberData.OrgMemberDataItem dataItem = banData.get(index);
                OrgMemberListItem listItem = new OrgMemberListItem(layer, banListHandler, dataItem);
                banList.addItem(listItem);
            }
        }

        //Lower Buttons
        Table lowTable = new Table();
        setting.add(lowTable).growX();

        // Admin wins over mod, so at most one resign button is shown.
        if(orgData.isAdmin()) {
            H5EButton btnResignAdmin = ButtonBuilder.inLayer(layer)
                    .withDefaultStyle()
                    .withText("Resign as Admin")
                    .build();

            lowTable.add(btnResignAdmin).growX();
            btnResignAdmin.addButtonListener(
                    () -> {
                        // The first click builds the confirmation window. Later clicks reopen it
                        // while the field still holds one.
                        if (adminResignWindow == null) {
                            adminResignWindow = buildQuestionWindow(
                                    "Resign as Admin",
                                    "Resign as an admin?\nYou will not be able to undo this action.",
                                    () -> commandService.execute(
                                            CMD_OrgAdminResign,
                                            orgData.getOrgID(),
                                            () -> {
                                                // Switching to Info before the reload makes
                                                // reloadData reopen Info instead of an Admin tab the
                                                // user can no longer reach.
                                                currentTab = openInfoCallable;
                                                reloadData();
                                                messageReporter.info("You are no longer an admin of " + orgData.getName());
                                            },
                                            error -> messageReporter.error("ERROR: " + error.getMessage())
                                    ),
                                    () -> adminResignWindow = null);
                        } else {
                            adminResignWindow.open();
                        }
                    }
            );
        }else if(orgData.isMod()){
            H5EButton btnResignAdmin = ButtonBuilder.inLayer(layer)
                    .withDefaultStyle()
                    .withText("Resign as Mod")
                    .build();

            lowTable.add(btnResignAdmin).growX();
            btnResignAdmin.addButtonListener(
                    () -> {
                        // Same reuse rule as the admin resign confirmation.
                        if (modResignWindow == null) {
                            modResignWindow = buildQuestionWindow(
                                    "Resign as Mod",
                                    "Resign as a moderator?\nYou will not be able to undo this action.",
                                    () -> commandService.execute(
                                            CMD_OrgModResign,
                                            orgData.getOrgID(),
                                            () -> {
                                                // Same switch to Info as for admin resign, before
                                                // the reload.
                                                currentTab = openInfoCallable;
                                                reloadData();
                                                messageReporter.info("You are no longer a moderator of " + orgData.getName());
                                            },
                                            error -> messageReporter.error("ERROR: " + error.getMessage())
                                    ),
                                    () -> modResignWindow = null);
                        } else {
                            modResignWindow.open();
                        }
                    }
            );
        }

        if(orgData.isAdmin()) {
            H5EButton btnEditOrg = ButtonBuilder.inLayer(layer)
                    .withDefaultStyle()
                    .withText("Edit Organization")
                    .build();

            lowTable.add(btnEditOrg).growX();
            btnEditOrg.addButtonListener(
                    () -> {
                        // Only one editor is kept. It gets the current orgData and this viewer,
                        // and its closeEvent clears the field so the next click builds a new one.
                        if (orgEditor == null) {
                            orgEditor = new OrganizationEditor(layer, commandService, messageReporter, orgData, this) {
                                @Override
                                public void closeEvent() {
                                    orgEditor = null;
                                }
                            };
                            // Placed slightly right of and below centre, not at the exact centre
                            // used by the confirmation windows.
                            orgEditor.positionProportionally(0.51f, 0.55f);
                            // The editor reloads the same parent list as this viewer.
                            orgEditor.parentOrgList = parentOrgList;
                            orgEditor.open();
                        } else {
                            orgEditor.open();
                        }
                    }
            );
        }
        setting.row();
    }

    //Builds a yes/no confirmation window
    private GCSimpleWindow buildQuestionWindow(String windowName, String windowQuestion, Callable0Args yesCallable, Callable0Args destroyCallable) {
        // The window is built, opened and returned. destroyCallable runs on YES after yesCallable,
        // on NO, and when the window closes through onClose, so a field holding this window is
        // cleared however the window goes away.
        GCSimpleWindow questionWindow = new GCSimpleWindow(layer, "question-window", windowName, 200, 140, true) {
            @Override
            protected void onClose() {
                super.onClose();
                destroyCallable.call();
                destroy();
            }
        };
        questionWindow.positionProportionally(0.5f, 0.5f);
        questionWindow.add(new Label(windowQuestion, skin)).center().getActor().setAlignment(Align.center);
        questionWindow.row();

        Table btnTable = new Table();
        questionWindow.add(btnTable).center().growX();

        H5EButton btnR = ButtonBuilder.inLayer(layer)
                .withDefaultStyle()
                .withText("YES")
                .build();
        // YES and NO share a fixed size of 100 by 50, with a growing gap between them.
        btnTable.add(btnR).left().padBottom(15).padTop(15).width(100).height(50);
        btnR.addButtonListener(
                () -> {
                    // yesCallable usually starts an asynchronous command, so the window is
                    // destroyed before that command's reply arrives.
                    yesCallable.call();
                    destroyCallable.call();
                    questionWindow.destroy();
                }
        );

        btnTable.add().growX();

        H5EButton btnL = ButtonBuilder.inLayer(layer)
                .withDefaultStyle()
                .withText("NO")
                .build();
        btnTable.add(btnL).right().padBottom(15).padTop(15).width(100).height(50);
        btnL.addButtonListener(
                () -> {
                    destroyCallable.call();
                    questionWindow.destroy();
                }
        );
        questionWindow.open();
        return questionWindow;
    }

    //Overload if there's no post-callback callable
    private GCSimpleWindow buildQuestionWindow(String windowName, String windowQuestion, Callable0Args yesCallable) {
        // Passes a no-op destroy callback for prompts that are not kept in a field.
        return buildQuestionWindow(windowName, windowQuestion, yesCallable, () -> {
        });
    }

    //Handles closing of window. Make sure to call super.onClose() first if you add something to this!
    @Override
    public void onClose() {
        // Destroys every child confirmation and edit window still referenced, then this window
        // itself. Fields are checked for null first because each of them is cleared once its
        // window closes.
        super.onClose();

        if(appQuestionWindow!=null) {
            appQuestionWindow.destroy();
        }
        if(adminResignWindow!=null) {
            adminResignWindow.destroy();
        }
        if(modResignWindow!=null) {
            modResignWindow.destroy();
        }
        if(kickWindow!=null) {
            kickWindow.destroy();
        }
        if(banWindow!=null) {
            banWindow.destroy();
        }
        if(permissionsSubWindow!=null) {
            permissionsSubWindow.destroy();
        }
        if(memberPositionWindow!=null) {
            memberPositionWindow.destroy();
        }
        if(permissionsWindow!=null) {
            permissionsWindow.destroy();
        }
        destroy();
    }

    @Override
    protected void positionOnResize() {
        super.positionOnResize();

        // Detaches the current arrangement so the shared leftArea, portraitTabs and rightArea can
        // be added back in the layout chosen below.
        mainArea.clearChildren();

        if (getEngine().getWidth() <= getEngine().getHeight() && isFullscreen()) {
            // Portrait mode
            mainArea.setBackground("purchase-dialog-subpanel");
            // In portrait mode, the tab strip sits above the content, which takes the full width
            // with 15 of padding on each side.
            mainArea.add(portraitTabs).left().top().growX();
            mainArea.row();
            mainArea.add(rightArea).left().top().grow();
            rightArea.top().left();
            rightArea.padLeft(15);
            rightArea.padRight(15);
        } else {
            // Landscape mode
            mainArea.setBackground("settings-background");
            // In landscape mode, the button column returns at the same 225 width as in the
            // constructor. The content gets 50 of left padding on rightArea itself.
            mainArea.add(leftArea).left().top().growY().width(225);
            mainArea.add(rightArea).left().top().grow();
            rightArea.top().left();
            rightArea.padLeft(50);
            rightArea.padRight(0);
        }
    }
}
