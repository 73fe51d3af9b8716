/*
 * Builds a two-tab window for editing an organization's name, tag, short and long descriptions,
 * banner, website, and listed and invite-only switches. The constructor puts the General table
 * (tab1) inside a vertically scrolling pane, and the tab buttons swap which of tab1 and tab2 that
 * pane holds. On resize, positionOnResize rebuilds both tabs as one column in portrait fullscreen
 * or two columns otherwise, re-adding the same sub-tables each time. The banner preview looks up a
 * sprite by the typed text and shows it only after it has really loaded. Closing destroys any save
 * window, calls the closeEvent hook, then destroys this window.
 */
package com.elvovel.voidspace.client.gui.SocialDialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.elements.GCSwitch;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.client.framework.resourceloader.DownloadingSprite;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.voidspace.client.gui.MessageReporter;
import com.elvovel.voidspace.shared.commands.CommandService;

public class OrganizationEditorWindow extends GCSimpleWindow {

    protected final int COLUMN_WIDTH = 300;
    protected final int COLUMN_SPACING = 20;
    /**
     * Destroyed in onClose when non-null, so a save window opened from this editor does not
     * outlive it.
     */
    protected GCSimpleWindow saveWindow = null;
    protected final Color warningColor = Color.RED;
    protected final float warningTextFontSize = 0.75f;
    public GCSocialOrganisationsTab parentOrgList = null;

    /**
     * Starts true to match the two-column layout the constructor builds, so positionOnResize
     * rebuilds only when the computed orientation first differs from it.
     */
    private boolean landscapeView = true;

    protected final H5ELayer layer;
    protected final CommandService commandService;
    protected final MessageReporter messageReporter;
    protected final Skin skin;
    protected Table mainTable;

    protected final Table tabTable;
    protected final Table tab1;
    protected final Table tab2;

    private final Table nameTable;
    protected final H5EInputBox inputName;
    protected final Label nameWarningText;

    private final Table tagTable;
    protected final H5EInputBox inputTag;
    protected final Label tagWarningText;

    private final Table shortDescriptionTable;
    protected final TextArea inputShortDescription;

    private final Table longDescriptionTable;
    protected final TextArea inputLongDescription;

    private final Table bannerTable;
    protected final H5EInputBox inputBanner;
    private final H5EScrollablePane bannerPreviewPane;
    protected Cell<?> bannerCell;
    /**
     * Holds the sprite from the latest Preview click; load callbacks for older sprites compare
     * against it and do nothing.
     */
    private H5ESpriteType bannerPreviewSpriteType = null;

    private final Table websiteTable;
    protected final H5EInputBox inputWebsite;

    private final Table listedTable;
    protected final GCSwitch listedSwitch;

    private final Table inviteOnlyTable;
    protected final GCSwitch inviteOnlySwitch;

    protected final Table bottomControls;


    public OrganizationEditorWindow(H5ELayer layer, CommandService commandService, MessageReporter messageReporter) {
        // The window is given a default size of 650 by 525 before any layout is added.
        super(layer, "organization-editor", "Organization Editor", 650, 525, false);

        this.layer = layer;
        this.commandService = commandService;
        this.messageReporter = messageReporter;

        Dev.checkNotNull(layer);

        skin = getSkin();

        setFullscreenOnMobile(true);

        //init main table widgets
        mainTable = new Table();
        // mainTable holds three rows in order: the tab buttons, the scrolling tab pane and the
        // bottom controls.
        add(mainTable).grow();

        Table tabButtonTable = new Table();
        mainTable.add(tabButtonTable).left().top().growX();
        mainTable.row();
        tabTable = new Table();
        // The negative top pad pulls the pane 5 pixels up under the tab buttons.
        H5EScrollablePane tabPane = mainTable.add(new H5EScrollablePane(layer, "scrollpane-backing-3")).grow().padTop(-5).getActor();
        mainTable.row();
        tabPane.add(tabTable).grow();
        tabPane.setOverscroll(false, false);
        // Horizontal scrolling is off, so tab content is laid out to the pane's width and only
        // scrolls vertically.
        tabPane.setScrollingDisabled(true, false);

        //tabs
        tab1 = new Table();
        // These defaults apply to every cell added to tab1 afterwards, including the cells rebuilt
        // in positionOnResize.
        tab1.defaults().left().top().growX();
        // tab1 is placed directly, so General content shows before any tab button is pressed.
        tabTable.add(tab1).grow();
        tab2 = new Table();
        tab2.defaults().growX();

        //tab buttons
        H5EButton btnTab1 = ButtonBuilder.inLayer(layer).withStyle("tab-button2").withText("General").build();
        H5EButton btnTab2 = ButtonBuilder.inLayer(layer).withStyle("tab-button2").withText("Details").build();

        // Both tabs are removed from any parent before clearing, so a tab never sits in two
        // places. The pressed button is made untouchable so clicking it again cannot uncheck it,
        // and the other button is unchecked and re-enabled.
        btnTab1.addCheckedButtonListener(() -> {
            tab1.remove();
            tab2.remove();
            tabTable.clear();
            tabTable.add(tab1).grow();
            btnTab1.setTouchable(Touchable.disabled);
            btnTab2.setTouchable(Touchable.enabled);
            btnTab2.setChecked(false);
        });
        tabButtonTable.add(btnTab1).left().width(120f);

        btnTab2.addCheckedButtonListener(() -> {
            tab1.remove();
            tab2.remove();
            tabTable.clear();
            tabTable.add(tab2).grow();
            btnTab2.setTouchable(Touchable.disabled);
            btnTab1.setTouchable(Touchable.enabled);
            btnTab1.setChecked(false);
        });
        tabButtonTable.add(btnTab2).left().width(120f);
        tabButtonTable.add().growX();

        // Selects General at startup, matching tab1 already sitting in tabTable.
        btnTab1.setChecked(true);

        //init tab 1
        Table leftGroup = new Table();
        tab1.add(leftGroup);
        Table rightGroup = new Table();
        tab1.add(rightGroup).padLeft(20);

        //init tab 1 layout
        nameTable = new Table();
        nameTable.add(new Label("Name:", skin)).width(70);
        inputName = nameTable.add(new H5EInputBox(layer)).growX().getActor();
        nameTable.row();
        nameTable.add();
        // The empty cell before it puts the warning under the input column rather than under the
        // label; it stays hidden until shown elsewhere.
        nameWarningText = nameTable.add(new Label("name invalid", skin)).center().getActor();
        nameWarningText.setFontScale(0.75f);
        nameWarningText.setColor(warningColor);
        nameWarningText.setVisible(false);
        leftGroup.add(nameTable).growX();
        leftGroup.row();

        tagTable = new Table();
        tagTable.add(new Label("Tag:", skin)).width(70);
        int inputTagBoxWidth = 120;
        inputTag = tagTable.add(new H5EInputBox(layer)).left().width(inputTagBoxWidth).getActor();
        // The tag box is a fixed 120 wide and accepts at most 5 characters.
        inputTag.setMaxLength(5);
        tagTable.add().growX();
        tagTable.row();
        tagTable.add();
        tagWarningText = tagTable.add(new Label("tag invalid", skin)).center().getActor();
        tagWarningText.setFontScale(0.75f);
        tagWarningText.setColor(warningColor);
        tagWarningText.setVisible(false);
        rightGroup.add(tagTable);
        rightGroup.add().growX();
        rightGroup.row();

        tab1.row();

        shortDescriptionTable = new Table();
        shortDescriptionTable.add(new Label("Short Description:", skin)).left();
        shortDescriptionTable.row();
        // The short description has a fixed height of 55, while the long description below grows
        // to fill the remaining space.
        inputShortDescription = shortDescriptionTable.add(new TextArea("", skin)).growX().height(55).getActor();
        tab1.add(shortDescriptionTable).colspan(2);
        tab1.row();

        longDescriptionTable = new Table();
        longDescriptionTable.add(new Label("Long Description:", skin)).left();
        longDescriptionTable.row();
        inputLongDescription = longDescriptionTable.add(new TextArea("", skin)).grow().getActor();
        tab1.add(longDescriptionTable).padTop(20).colspan(2).grow();
        tab1.row();


        //init tab 2
        bannerTable = new Table();
        tab2.add(bannerTable);
        bannerTable.add(new Label("Banner: ", skin)).width(80);
        inputBanner = bannerTable.add(new H5EInputBox(layer)).growX().getActor();
        bannerTable.row();

        // The preview area is a fixed 300 by 75 with scrolling off on both axes. bannerCell is the
        // grown cell that holds the current preview icon.
        bannerPreviewPane = tab2.add(new H5EScrollablePane(layer, "scrollpane-backing-3")).size(300, 75).padTop(5).padLeft(20).getActor();
        bannerPreviewPane.setScrollingDisabled(true, true);
        bannerCell = bannerPreviewPane.add().grow();
        H5EButton bannerPreviewButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Preview").build();
        bannerPreviewButton.addButtonListener(() -> {
            String bannerURL = inputBanner.getText();
            // Null or empty input falls back to the sprite key "voidspace".
            if (bannerURL == null || bannerURL.length() == 0)
                bannerURL = "voidspace";
            // The typed text is used directly as the resource manager's sprite key.
            H5ESpriteType newSpriteType = (H5ESpriteType) layer.getEngine().getResourceManager().getSpriteType(bannerURL);
            H5EIcon newBannerIcon = new H5EIcon(layer, newSpriteType);
            newBannerIcon.setScaling(Scaling.fit);
            // Set before subscribing, so a newer click replaces it before any callback of this one
            // can run its check.
            bannerPreviewSpriteType = newSpriteType;
            // show the banner only once it loaded as a real image, not the fallback icon
            newSpriteType.subscribeToLoadStateChange((state) -> {
                // Only the most recently requested banner may update the preview.
                if (newSpriteType != bannerPreviewSpriteType)
                    return;
                // The drawable is refreshed on every state change. The icon is put in the cell
                // only when the state is LOADED and the image key is not the unknown-icon
                // placeholder; any other state empties the preview.
                newBannerIcon.setDrawable(new TextureRegionDrawable(newSpriteType.getGraphicData()));
                if (state == DownloadingSprite.DownloadState.LOADED && !newSpriteType.getImageKey().equals("images/icons/unknown-icon-2.png"))
                    bannerCell.setActor(newBannerIcon);
                else
                    bannerCell.clearActor();
            });
        });
        // The button takes the second row of bannerTable and spans both its columns, under the
        // label and input.
        bannerTable.add(bannerPreviewButton).left().colspan(2);
        tab2.row();

        websiteTable = new Table();
        websiteTable.add(new Label("Website: ", skin)).width(80);
        inputWebsite = websiteTable.add(new H5EInputBox(layer)).growX().getActor();
        tab2.add(websiteTable).padTop(20).colspan(2);
        tab2.row();

        listedTable = new Table();
        listedTable.add(new Label("Listed: ", skin));
        listedSwitch = listedTable.add(new GCSwitch(layer)).getActor();
        // New organizations default to listed, while invite-only starts unchecked.
        listedSwitch.setChecked(true);
        listedTable.add().growX();
        tab2.add(listedTable).padTop(20);

        inviteOnlyTable = new Table();
        inviteOnlyTable.add(new Label("Invite Only: ", skin));
        inviteOnlySwitch = inviteOnlyTable.add(new GCSwitch(layer)).getActor();
        inviteOnlyTable.add().growX();
        tab2.add(inviteOnlyTable).padLeft(20).padTop(20);
        tab2.row();
        // An empty vertically growing row keeps the fields packed at the top of tab2.
        tab2.add().growY();

        //init bottom controls pane & et al
        bottomControls = new Table();
        // The bottom controls are right-aligned below the pane and hold nothing when constructed.
        mainTable.add(bottomControls).right();
    }

    @Override
    protected void onClose() {
        // The order is the base close, then the save window, then the closeEvent hook, then this
        // window's own destroy.
        super.onClose();
        if (saveWindow != null)
            saveWindow.destroy();
        closeEvent();
        destroy();
    }

    /**
     * Empty hook that onClose calls just before the window is destroyed.
     */
    public void closeEvent() {
    }

    @Override
    protected void positionOnResize() {
        super.positionOnResize();
        // A window that is not fullscreen always counts as landscape. Fullscreen on a 1280 by 800
        // screen is landscape, while fullscreen on 800 by 1280 is portrait.
        boolean landscapeView = getEngine().getWidth() > getEngine().getHeight() || !isFullscreen();

        // Resizes that keep the orientation skip the rebuild. Because the field starts true, a
        // landscape start keeps the constructor layout.
        if (this.landscapeView == landscapeView)
            return;
        this.landscapeView = landscapeView;

        if (!landscapeView) {
            // clearChildren detaches the sub-tables without discarding them, so typed text and
            // switch states survive the rebuild.
            tab1.clearChildren();
            tab1.add(nameTable);
            tab1.row();
            tab1.add(tagTable);
            tab1.row();
            tab1.add(shortDescriptionTable);
            tab1.row();
            tab1.add(longDescriptionTable).padTop(20).grow();

            tab2.clearChildren();
            // In portrait the preview moves above the banner input, spans both columns and is a
            // quarter of tab2's width tall, so 400 wide gives 100 high.
            tab2.add(bannerPreviewPane).growX().height(Value.percentWidth(0.25f, tab2)).colspan(2);
            tab2.row();
            tab2.add(bannerTable).colspan(2).padTop(20);
            tab2.row();
            tab2.add(websiteTable).colspan(2).padTop(20);
            tab2.row();
            tab2.add(listedTable).padTop(20);
            tab2.add(inviteOnlyTable).padTop(20).padLeft(20);
            tab2.row();
            tab2.add().grow();
        } else {
            // The landscape rebuild puts nameTable and tagTable straight into tab1 side by side,
            // not inside the constructor's left and right groups. The preview returns to its fixed
            // 300 by 75 size beside the banner input.
            tab1.clearChildren();
            tab1.add(nameTable);
            tab1.add(tagTable).padLeft(20);
            tab1.row();
            tab1.add(shortDescriptionTable).colspan(2);
            tab1.row();
            tab1.add(longDescriptionTable).colspan(2).padTop(20).grow();

            tab2.clearChildren();
            tab2.add(bannerTable);
            tab2.add(bannerPreviewPane).padLeft(20).size(300, 75);
            tab2.row();
            tab2.add(websiteTable).colspan(2).padTop(20);
            tab2.row();
            tab2.add(listedTable).padTop(20);
            tab2.add(inviteOnlyTable).padLeft(20).padTop(20);
            tab2.row();
            tab2.add().grow();
        }
    }
}
