package com.elvovel.voidspace.client.gui.SocialDialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.H5EStack;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.voidspace.client.gui.ResizableTable;
import com.elvovel.vsdata.shared.OrgListData;
import com.elvovel.vsdata.shared.OrgListQuery;
import com.elvovel.vsdata.shared.OrgQueryMembershipType;

/**
 * Organisation browser tab: a search box and three membership filters on the left, and on the
 * right a server-backed list of organisations with Refresh and Create buttons. Double-clicking a
 * row opens that organisation's viewer.
 */
public class GCSocialOrganisationsTab extends GCSocialTab {
    public static final int LIST_SPACING = 5;

    private OrganizationCreateDialog orgCreateDialog = null;

    /**
     * Anonymous handlers below cannot use `this` for the tab, because there it means the handler
     * itself. The viewer's parentOrgList is set through this field instead.
     */
    private final GCSocialOrganisationsTab self = this;

    // Filter Column
    private final Table filterTable;
    private final H5EInputBox inputSearch;
    private final H5EButton allOrgsBtn;
    private final H5EButton myOrgsBtn;
    private final H5EButton pendingBtn;

    // Organization List Column
    private final Table mainTable;
    private final H5EScrollablePane scrollablePane;
    private final GCList<OrgListItem> memberList;
    private final GCListItemActionHandler<OrgListItem> listHandler;
    private boolean createButtonDisabled;
    private final H5EButton orgCreateButton;

    // logic variables
    private OrgListData currentOrgList;
    private OrgQueryMembershipType membershipType;
    private String searchString;
    private int loadRequestId;

    public GCSocialOrganisationsTab(GCSocialDialog dialog) {
        super(dialog);

        friendListHandler.reset();
        setBackground("settings-background");

        filterTable = add(new Table(layer.getEngine().getSkin())).left().top().padRight(10).padLeft(-10).padTop(-5).width(FILTER_TABLE_WIDTH).getActor();

        final H5ELabel filtersLabel = new H5ELabel("Search", layer);

        // Stack
        final H5EStack stack = filterTable.add(new H5EStack()).growX().left().pad(10).getActor();
        
        // Filter column
        final ResizableTable stackTable = new ResizableTable(layer, skin) {
            @Override
            public void resize() {
                // Portrait, skinny layouts shift the whole tab 55 left, which matches the 55 left
                // padding given to the search box in that layout.
                if (isPortrait && isSkinny) {
                    GCSocialOrganisationsTab.this.padLeft(-55);
                } else {
                    GCSocialOrganisationsTab.this.padLeft(15);
                }
                
                GCSocialOrganisationsTab.this.pack();
            }
        };
        stackTable.defaults().left().top();
        stackTable.left().top();
        stackTable.setFillParent(true);      

        // search field
        stack.add(stackTable);
        stackTable.add(filtersLabel).center();
        stackTable.row();
                
        // Search input
        if (stackTable.getIsPortrait() && stackTable.getIsSkinny()) {
            inputSearch = stackTable.add(new H5EInputBox(layer)).growX().width(185).padLeft(55).getActor();
        } else {
            inputSearch = stackTable.add(new H5EInputBox(layer)).growX().width(FILTER_TABLE_WIDTH).getActor();
        }
        
        // Every edit to the text starts a new query, keeping the current membership filter.
        inputSearch.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                searchString = inputSearch.getText();
                loadData(membershipType, searchString);
            }
        });
        stackTable.row();

        // Filter Buttons
        final ButtonGroup<H5EButton> btnGroup = new ButtonGroup<>();
        allOrgsBtn = ButtonBuilder.inLayer(layer).withStyle("button-settings").withText("All Organizations").withTextColor(Color.valueOf("e9af4a")).build();
        allOrgsBtn.getLabelCell().padLeft(43);
        // Each filter button queries with no search text and keeps the chosen membership type for
        // later reloads.
        allOrgsBtn.addButtonListener(() -> {
            membershipType = OrgQueryMembershipType.NONE;
            loadData("");
        });
        myOrgsBtn = ButtonBuilder.inLayer(layer).withStyle("button-settings").withText("My Organizations").withTextColor(Color.valueOf("e9af4a")).build();
        myOrgsBtn.getLabelCell().padLeft(43);
        myOrgsBtn.addButtonListener(() -> {
            membershipType = OrgQueryMembershipType.MEMBER;
            loadData("");
        });
        pendingBtn = ButtonBuilder.inLayer(layer).withStyle("button-settings").withText("Applications").withTextColor(Color.valueOf("e9af4a")).build();
        pendingBtn.getLabelCell().padLeft(43);
        pendingBtn.addButtonListener(() -> {
            membershipType = OrgQueryMembershipType.PENDING;
            loadData("");
        });
        stackTable.add(allOrgsBtn).growX().height(FILTER_BUTTON_HEIGHT).top().left();
        stackTable.row();
        stackTable.add(myOrgsBtn).growX().height(FILTER_BUTTON_HEIGHT).top().left();
        stackTable.row();
        stackTable.add(pendingBtn).growX().height(FILTER_BUTTON_HEIGHT).top().left();
                
        // list column
        mainTable = add(new Table(layer.getEngine().getSkin())).left().top().grow().getActor();

        // scrollpane
        scrollablePane = mainTable.add(new H5EScrollablePane(layer, "scrollpane-backing-4")).grow().top().left().getActor();
        mainTable.row();
        scrollablePane.getContent().top().left();

        // members list
        memberList = new GCList<>(layer, 1, LIST_SPACING, LIST_SPACING, true);
        memberList.left().top();
        scrollablePane.add(memberList).left().top().grow();
        
        // setup list 
        listHandler = new GCListItemActionHandler<OrgListItem>() {
            @Override
            protected void onSelectionUpdate(OrgListItem lastSelectedItem) {}

            @Override
            protected void onDoubleClick(OrgListItem item) {
                // Look up the full organisation by ID before opening a viewer. On failure, only an
                // error message is reported.
                dialog.commandService.execute(SimpleCommands.CMD_OrganizationInfoFromID, item.getOrgID(),
                        response -> {
                            final OrganizationViewer orgViewer = new OrganizationViewer(layer, dialog.commandService, dialog.messageReporter, response);

                            orgViewer.positionProportionally(0.5f, 0.55f);
                            orgViewer.parentOrgList = self;
                            orgViewer.open();
                        },
                        error -> dialog.messageReporter.error("Organization command failed: " + error.getMessage()));
            }
        };
        // The server's canCreate answer replaces this on every list load.
        createButtonDisabled = false;
        Table buttonTable = new Table();
        mainTable.add(buttonTable);
        final H5EButton refreshButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Refresh").withButtonListener(this::reloadData).build();
        buttonTable.add(refreshButton);

        // Organization create button
        if(dialog.getEngine().getWidth() <= 605) {
            // Make text not overlap with refresh button on low width screens.
            orgCreateButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Create New Organization").withFont(skin.getFont("default-small")).build();
        } else {
            orgCreateButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Create New Organization").build();
        }
        buttonTable.add(orgCreateButton).right();
        orgCreateButton.addButtonListener(() -> {
            // The flag is checked here as well as on the button itself, so a click that still
            // arrives does nothing while creation is not allowed.
            if(createButtonDisabled) {
                return;
            }

            // Only one create dialog exists at a time. Clicking again reopens the existing one,
            // and closing it clears the field so the next click builds a new one.
            if(orgCreateDialog == null) {
                orgCreateDialog = new OrganizationCreateDialog(layer, dialog.commandService, dialog.messageReporter) {
                    @Override
                    public void closeEvent() {
                        orgCreateDialog = null;
                    }
                };
                orgCreateDialog.positionProportionally(0.51f, 0.55f);
                orgCreateDialog.parentOrgList = this;
            }
            orgCreateDialog.open();
        });

        // Defaults must be set before the first load: the "All Organizations" filter and an empty
        // search.
        currentOrgList = OrgListData.createNew();
        membershipType = OrgQueryMembershipType.NONE;
        searchString = "";
        reloadData();
        btnGroup.add(allOrgsBtn, myOrgsBtn, pendingBtn);

        this.pack();
    }

    private void loadData(String searchString) {
        loadData(this.membershipType, searchString);
    }

    /**
     * The list is emptied at once so stale rows disappear while the request is pending. Several
     * requests can be in flight; only the reply to the latest one fills the list, and replies to
     * earlier ones are ignored.
     */
    private void loadData(OrgQueryMembershipType membershipType, String searchString) {
        memberList.clear();
        final int requestId = ++loadRequestId;

        dialog.commandService.execute(SimpleCommands.CMD_OrganizationList, new OrgListQuery(searchString, membershipType),
                (orgList, canCreate) -> {
                    synchronized (memberList) {
                        if (requestId != loadRequestId) {
                            return;
                        }
                        memberList.clear();
                        currentOrgList = orgList;
                        for(int index = 0; index < currentOrgList.size(); index++) {
                            final OrgListData.OrgListDataItem dataItem = currentOrgList.get(index);
                            final OrgListItem listItem = new OrgListItem(layer, listHandler, dataItem);
                            memberList.addItem(listItem);
                        }

                        // The create button follows the server's answer to the latest request.
                        createButtonDisabled = !canCreate;
                        orgCreateButton.setDisabled(createButtonDisabled);
                    }
                },
                error -> dialog.messageReporter.error("ERROR: Failed to load organization list data"));
    }

    /**
     * Re-runs the last query with the stored membership type and search text, as used by Refresh
     * and by dialogs that point back at this tab.
     */
    public void reloadData() {
        loadData(this.membershipType, this.searchString);
    }

    @Override
    protected void clearTab() {

    }
}
