/*
 * The invention window, with five tabs over one content area, a queue panel to the right and a
 * progress row at the bottom. Pressing a tab button for experiments, ideas, items or knowledge
 * only calls the subclass loader. The tab switches when the subclass answers through the matching
 * open...Tab method, which hides the loading indicator, fills the tab and fires the tutorial tab
 * trigger. The recipe tab is filled from getCurrentOrLastRecipe, or from openRecipeTab and
 * updateRecipeTab. Closing the window clears the recipe unless omitClearingRecipeTabOnce is set.
 * currentTab decides which loader a reopen calls and which tab button is disabled.
 */
package com.elvovel.gamecomponents.client.dialogs.invention;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.components.GCItemInternalTree;
import com.elvovel.gamecomponents.client.dialogs.GCInventoryData;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCItemIcon;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.gamecomponents.client.elements.GCLoadingIndicator;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.client.framework.uicomponents.H5EProgressBar;
import com.elvovel.vsdata.shared.BuildQueueEntry;
import com.elvovel.vsdata.shared.DistributedFieldConfigurationData;
import com.elvovel.vsdata.shared.UserFieldDistributionConfigurationData;
import com.elvovel.vsdata.shared.UserFieldUpgradeConfigurationData;
import com.elvovel.vsdata.shared.UserFieldValueConfigurationData;

import java.util.ArrayList;
import java.util.List;

/**
 * The invention system: tabs for experiments (learn ideas from items), ideas (prototype them into
 * skills), items (build from skills), knowledge, and the recipe of the invention being set up. A
 * tab button asks the subclass to load that tab's data ({@code loadDataFor...}); the data comes back
 * through {@code open...Tab}. Every button the player presses is handed to a hook. Under it sits
 * the embedded progress bar of the running invention with its cancel button.
 * <p>
 * For the tutorial the dialog registers itself as checker object "window:invention", its buttons
 * as "button:invention:..." and fires "window:tab:...", "...:select-item:..." and
 * "process:start:..." triggers.
 */
public abstract class GCInventionSystemDialog extends GCWindow {

    /**
     * Used as the window id passed to setId.
     */
    public static final String WINDOW_ID = "invention";
    public static final String TUTORIAL_ID = "window:invention";
    /**
     * The icon shown by any entry whose icon key is null or empty.
     */
    public static final String UNKNOWN_ICON = "images/icons/unknown-icon-2.png";

    /** When set, the next close keeps the recipe tab's content; it is reset by that close. */
    public boolean omitClearingRecipeTabOnce;

    /**
     * Each tab is built once in the constructor; showTab only swaps which one sits in tabContent.
     */
    protected final ExperimentsTab experimentsTab;
    protected final IdeasTab ideasTab;
    protected final ItemsTab itemsTab;
    protected final KnowledgeTab knowledgeTab;
    protected final RecipeTab recipeTab;
    /**
     * Holds the progress row; it is protected so subclasses can place more in the bottom row.
     */
    protected final Table lowerButtonRow = new Table();

    private final H5EButton experimentsButton;
    private final H5EButton ideasButton;
    private final H5EButton itemsButton;
    private final H5EButton knowledgeButton;
    private final H5EButton recipeButton;
    private final Table tabContent = new Table();
    private final Table queuePanel = new Table();
    private final Table progressRow = new Table();
    private final H5EProgressBar progressBar;
    private final H5ELabel progressLabel;
    private final H5ELabel repeatsLabel;
    private final H5EButton cancelButton;
    private final GCLoadingIndicator loadingIndicator;
    /**
     * The tab now shown. It is set only by showTab and compared by identity everywhere.
     */
    private Tab currentTab;
    /**
     * Read by ItemsTab.updateButtons. It is false while the tabs are being built, so Upgrade and
     * Forget start hidden.
     */
    private boolean shouldShowSkillButtons;

    public GCInventionSystemDialog(H5ELayer layer) {
        super(layer, 700, 480);
        setId(WINDOW_ID);
        setTitle("Invention");
        top().left();

        // The tabs are created before the tab buttons and before showTab at the end of the
        // constructor, both of which refer to them.
        experimentsTab = new ExperimentsTab();
        ideasTab = new IdeasTab();
        itemsTab = new ItemsTab();
        knowledgeTab = new KnowledgeTab();
        recipeTab = new RecipeTab();

        Table tabBar = new Table();
        // A tab button does not switch the tab. It asks the subclass to load data, and the switch
        // happens in the matching open...Tab.
        experimentsButton = tabButton("Experiments", "button:invention:tab:experiment", this::loadDataForExperimentsTab);
        ideasButton = tabButton("Ideas", "button:invention:tab:ideas", this::loadDataForIdeasTab);
        // The same button is also registered under a second tutorial id ending in "!".
        Tutorials.registerObject("button:invention:tab:ideas!", ideasButton);
        itemsButton = tabButton("Items", "button:invention:tab:builditem", this::loadDataForItemsTab);
        Tutorials.registerObject("button:invention:tab:builditem!", itemsButton);
        knowledgeButton = tabButton("Knowledge", "button:invention:tab:knowledge", this::loadDataForKnowledgeTab);
        // The recipe tab has no loader. If getCurrentOrLastRecipe returns null, pressing the
        // button does nothing.
        recipeButton = tabButton("Recipe", "button:invention:tab:recipe", () -> {
            GCRecipeData recipe = getCurrentOrLastRecipe();
            if (recipe != null) openRecipeTab(recipe);
        });
        for (H5EButton button : new H5EButton[]{experimentsButton, ideasButton, itemsButton, knowledgeButton, recipeButton}) {
            tabBar.add(button).pad(2);
        }
        // The tab bar and the bottom row span both columns: the tab content and the queue panel.
        add(tabBar).left().colspan(2).row();

        tabContent.top().left();
        add(tabContent).grow().top();
        queuePanel.top();
        queuePanel.add(new H5ELabel("Queue", layer, "label-bold")).pad(4).row();
        queuePanel.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Cancel queue").withButtonListener(this::onQueueCancelPressed).build()).pad(4);
        // The queue panel is the second column at a fixed width of 140; hideQueue sets that width
        // to 0.
        add(queuePanel).width(140).growY().top().row();

        progressBar = new H5EProgressBar(layer, "default-horizontal");
        // Until setEmbeddedProgressBarMaximum is called, progress is measured against 1000.
        progressBar.setRange(0, 1000);
        progressLabel = new H5ELabel("", layer);
        repeatsLabel = new H5ELabel("", layer);
        cancelButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Cancel").withButtonListener(this::onCancelBtnPressed).build();
        Tutorials.registerObject("button:invention:cancel", cancelButton);
        progressRow.add(progressBar).growX().pad(2);
        progressRow.add(progressLabel).pad(2);
        progressRow.add(repeatsLabel).pad(2);
        progressRow.add(cancelButton).pad(2);
        lowerButtonRow.add(progressRow).growX();
        add(lowerButtonRow).growX().colspan(2);
        // The progress row starts hidden; showEmbeddedProgressBar reveals it.
        hideEmbeddedProgressBar();

        loadingIndicator = new GCLoadingIndicator(layer);
        // Every ImageButton found in the title bar is registered under the tutorial id for the
        // close button.
        for (Actor actor : getTitleTable().getChildren()) {
            if (actor instanceof ImageButton) Tutorials.registerObject("button:invention:close", actor);
        }
        Tutorials.registerCheckerObject(TUTORIAL_ID, this);
        // Starts on the experiments tab through showTab, so no data is loaded and no tutorial
        // trigger fires here.
        showTab(experimentsTab);
    }

    private H5EButton tabButton(String text, String tutorialId, Callable0Args onClick) {
        H5EButton button = ButtonBuilder.inLayer(layer).withDefaultStyle().withText(text).withButtonListener(onClick).build();
        // Returns the button as handed back by the tutorial registry call.
        return Tutorials.registerObject(tutorialId, button);
    }

    // ------------------------------------------------------------------ hooks

    public abstract void loadDataForKnowledgeTab();

    public abstract void loadDataForExperimentsTab();

    public abstract void loadDataForIdeasTab();

    public abstract void loadDataForItemsTab();

    public abstract void loadDataForQueue();

    /**
     * selectionUid is null when no item is selected. repeats comes from parseRepeats and is at
     * least 1.
     */
    public abstract void onBeginExperimentsBtnPressed(String selectionUid, int repeats);

    /**
     * The id is null when no idea is selected.
     */
    public abstract void onBeginPrototypingBtnPressed(Long ideaId);

    /**
     * The id is null when no skill is selected; Place building passes a null id the same way.
     * Upgrade and Forget only ever pass a non-null id.
     */
    public abstract void onBuildItemBtnPressed(Long skillId);

    public abstract void onDeleteSkillBtnPressed(Long skillId);

    public abstract void onBuildBuildingBtnPressed(Long skillId);

    public abstract void onSkillUpgradeButtonPressed(Long skillId);

    /**
     * Called only after both validate methods have accepted the recipe. repeats is at least 1.
     */
    public abstract void onRecipeOkayBtnPressed(GCRecipeData recipeData, int repeats);

    public abstract void onItemIconInfoClicked(Actor actor, GCInventoryData.GCInventoryDataItem data);

    public abstract void onSkillIconInfoClicked(Actor actor, GCSkillsData.GCSkillDataItem skill);

    public abstract void onCancelBtnPressed();

    public abstract void onQueueEntrySelected(BuildQueueEntry queueEntry, boolean selected);

    public abstract void onQueueCancelPressed();

    public abstract void onFinishExperiment(List<String> icons);

    public abstract void onFinishDesignItem(String icon);

    public abstract void onFinishBuildItem(String icon);

    public abstract void onFinishDesignBuilding(String icon);

    /**
     * The recipe of the running invention, or the one last shown; null if there is none.
     */
    public abstract GCRecipeData getCurrentOrLastRecipe();

    /**
     * The Start button goes ahead only if this and validateUserFieldValues both return true.
     */
    public abstract boolean validateRecipeSlotsFilled(GCRecipeData data);

    public abstract boolean validateUserFieldValues(GCRecipeData data);

    // ------------------------------------------------------------------ opening and tabs

    /**
     * Opens the dialog and reloads the shown tab.
     */
    @Override
    public void open() {
        // The state is taken before super.open(). Reopening a window that is already open then
        // neither fires the trigger nor reloads anything.
        boolean wasOpen = isOpen();
        super.open();
        if (!wasOpen) {
            Tutorials.trigger("window:invention");
            reloadCurrentTab();
            // The queue is not loaded after hideQueue has made the panel invisible.
            if (queuePanel.isVisible()) loadDataForQueue();
        }
    }

    /**
     * Opens the dialog showing what it showed before.
     */
    public void openWithoutReload() {
        boolean wasOpen = isOpen();
        super.open();
        // Only the tutorial trigger fires; the tabs keep their current content.
        if (!wasOpen) Tutorials.trigger("window:invention");
    }

    @Override
    protected void onClose() {
        super.onClose();
        // Hides the loading indicator, so a load still pending when the window closes does not
        // leave it showing.
        finishLoading();
        // One-shot flag: a single close skips the reset and clears the flag, and the next close
        // resets again.
        if (omitClearingRecipeTabOnce) {
            omitClearingRecipeTabOnce = false;
        } else {
            recipeTab.resetRecipe();
            // Leaves the recipe tab after its content was cleared, so reopening does not show an
            // empty recipe; showTab loads nothing and triggers nothing.
            if (currentTab == recipeTab) showTab(experimentsTab);
        }
        Tutorials.trigger("close:window:invention");
    }

    /**
     * With the recipe tab current nothing is reloaded, because that tab has no loader.
     */
    private void reloadCurrentTab() {
        if (currentTab == experimentsTab) loadDataForExperimentsTab();
        else if (currentTab == ideasTab) loadDataForIdeasTab();
        else if (currentTab == itemsTab) loadDataForItemsTab();
        else if (currentTab == knowledgeTab) loadDataForKnowledgeTab();
    }

    protected boolean isCurrentTab(Tab tab) {
        return currentTab == tab;
    }

    private void showTab(Tab tab) {
        currentTab = tab;
        // Removes the previous tab from the content area before adding the new one, so only one
        // tab is ever shown.
        tabContent.clearChildren();
        tabContent.add(tab).grow();
        // The current tab's button is disabled and the others enabled, so pressing the button of
        // the tab already shown is not possible.
        experimentsButton.setDisabled(tab == experimentsTab);
        ideasButton.setDisabled(tab == ideasTab);
        itemsButton.setDisabled(tab == itemsTab);
        knowledgeButton.setDisabled(tab == knowledgeTab);
        recipeButton.setDisabled(tab == recipeTab);
        // Showing the ideas or items tab also removes its "(!)" mark.
        if (tab == ideasTab) setIdeasUnread(false);
        if (tab == itemsTab) setItemsUnread(false);
    }

    /** Shows the tab the player asked for and tells the tutorial. */
    private void openTab(Tab tab) {
        showTab(tab);
        // For example, the ideas tab fires "window:tab:ideas".
        Tutorials.trigger("window:tab:" + tab.tutorialName);
    }

    public void openExperimentsTab(List<GCInventoryData> experimentsData) {
        // Each open...Tab call ends the loading state started by flagLoading before it shows the
        // new data.
        finishLoading();
        experimentsTab.show(experimentsData);
        openTab(experimentsTab);
    }

    public void updateExperimentsTab(List<GCInventoryData> experimentsData) {
        // Refreshes the content without switching tabs, hiding the loading indicator or firing a
        // trigger.
        experimentsTab.show(experimentsData);
    }

    public void openIdeasTab(GCIdeasData ideas, GCIdeaCategoryData categories) {
        finishLoading();
        ideasTab.show(ideas, categories);
        openTab(ideasTab);
    }

    public void openItemsTab(GCSkillsData skills, GCIdeaCategoryData categories) {
        finishLoading();
        itemsTab.show(skills, categories);
        openTab(itemsTab);
    }

    public void openKnowledgeTab(GCKnowledgeData knowledge, GCKnowledgeDefData definitions) {
        finishLoading();
        knowledgeTab.show(knowledge, definitions);
        openTab(knowledgeTab);
    }

    public void openRecipeTab(GCRecipeData recipeData) {
        finishLoading();
        recipeTab.show(recipeData);
        openTab(recipeTab);
    }

    /**
     * Shows the recipe again with fresh candidates, keeping the choices the player made.
     */
    public void updateRecipeTab(GCRecipeData recipeData) {
        // Neither switches tabs nor resets the repeats box, unlike openRecipeTab.
        recipeTab.update(recipeData);
    }

    public void reloadIdeasTab() {
        // These reloads ask for data only while that tab is showing; otherwise they do nothing.
        if (currentTab == ideasTab) loadDataForIdeasTab();
    }

    public void reloadExperimentsTab() {
        if (currentTab == experimentsTab) loadDataForExperimentsTab();
    }

    public void reloadItemsTab() {
        if (currentTab == itemsTab) loadDataForItemsTab();
    }

    public boolean isExperimentsTab() {
        return currentTab == experimentsTab;
    }

    public boolean isIdeasTab() {
        return currentTab == ideasTab;
    }

    public boolean isConstructItemsTab() {
        return currentTab == itemsTab;
    }

    public boolean isRecipeTab() {
        return currentTab == recipeTab;
    }

    /** The name of the selected idea, or "". */
    public String getIdeasTabSelectedName() {
        // Delegates to the tab, which returns "" when nothing is selected.
        return ideasTab.getSelectedName();
    }

    /** The name of the selected item to experiment on, or "". */
    public String getExperimentTabSelectedName() {
        return experimentsTab.getSelectedName();
    }

    public H5EButton getIdeasButton() {
        return ideasButton;
    }

    public H5EButton getItemsButton() {
        return itemsButton;
    }

    public void setIdeasUnread(boolean unread) {
        // The "(!)" mark is removed again by showTab when the tab is opened.
        ideasButton.setText(unread ? "Ideas (!)" : "Ideas");
    }

    public void setItemsUnread(boolean unread) {
        itemsButton.setText(unread ? "Items (!)" : "Items");
    }

    public void hideQueue() {
        // Hiding alone would leave the column taking space; setting the cell width to 0 collapses
        // it, and open() then skips loadDataForQueue.
        queuePanel.setVisible(false);
        getCell(queuePanel).width(0);
    }

    /**
     * Whether the items tab offers upgrading and forgetting skills.
     */
    public void setShouldShowSkillButtons(boolean show) {
        shouldShowSkillButtons = show;
        // Applies the new setting to the already built items tab at once.
        itemsTab.updateButtons();
    }

    // ------------------------------------------------------------------ loading and progress

    /** Shows the loading indicator until the awaited data arrives. */
    protected void flagLoading() {
        // Shown over this window until the next finishLoading, which every open...Tab and onClose
        // call.
        loadingIndicator.activate(this);
    }

    protected void finishLoading() {
        loadingIndicator.deactivate();
    }

    public void showEmbeddedProgressBar() {
        progressRow.setVisible(true);
    }

    public void hideEmbeddedProgressBar() {
        progressRow.setVisible(false);
    }

    public boolean isCancelButtonVisible() {
        // False while the progress row is hidden, even if the button itself is visible.
        return progressRow.isVisible() && cancelButton.isVisible();
    }

    protected void setEmbeddedProgressBarMaximum(int maximum) {
        // The maximum is raised to at least 1; for example 0 or -5 gives the range 0..1.
        progressBar.setRange(0, Math.max(1, maximum));
    }

    protected void setEmbeddedProgressBarProgress(int progress, String text) {
        // The value is passed to the bar as given; a null text shows as an empty label.
        progressBar.setValue(progress);
        progressLabel.setText(text == null ? "" : text);
    }

    /** E.g. "3 /10" for the third of ten runs. */
    public void setFixedRepeats(String repeats) {
        repeatsLabel.setText(repeats == null ? "" : repeats);
    }

    public void clearFixedRepeats() {
        repeatsLabel.setText("");
    }

    // ------------------------------------------------------------------ tabs

    /**
     * Content of one tab.
     */
    protected abstract class Tab extends Table {
        /**
         * Forms the tutorial trigger "window:tab:" plus this name when the tab is opened.
         */
        final String tutorialName;

        Tab(String tutorialName) {
            this.tutorialName = tutorialName;
            top().left();
        }
    }

    /**
     * A selectable entry of a tab's list: icon, name and, when given, an info button.
     */
    protected class EntryItem<D> extends GCListItem {
        final D data;
        final String name;

        EntryItem(GCListItemActionHandler<EntryItem<D>> handler, D data, String name, String iconKey, Color color, Callable1Args<Actor> onInfo) {
            super(GCInventionSystemDialog.this.layer, handler);
            this.data = data;
            // Null names become "", so selection lookups and getSelectedName never see null.
            this.name = name == null ? "" : name;
            H5EIcon icon = H5EIcon.fromSpriteType(layer, iconKey == null || iconKey.isEmpty() ? UNKNOWN_ICON : iconKey);
            add(icon).size(32).pad(2);
            H5ELabel label = new H5ELabel(this.name, layer);
            if (color != null) label.setColor(color);
            add(label).growX().left();
            if (onInfo != null) {
                H5EButton info = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("?").build();
                // A plain click listener on the "?" button, separate from the list item's
                // selection handling.
                info.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Stops the event from propagating further, so the click does not also
                        // reach the entry beneath the button.
                        event.stop();
                        // The hook is given the entry's icon, not the "?" button.
                        onInfo.call(icon);
                    }
                });
                add(info).pad(2);
            }
            // Registered by name, so entries that share a name share one tutorial id.
            Tutorials.registerObject("button:invention:item:" + this.name, this);
        }
    }

    /**
     * A list under a category tree with details of the selected entry and the tab's buttons.
     */
    protected abstract class ListTab<D> extends Tab {
        protected final GCItemInternalTree tree = new GCItemInternalTree(layer);
        protected final GCList<EntryItem<D>> list = new GCList<>(layer, 1, 0, 2, true);
        /**
         * One handler per tab tracks that tab's single selection and calls onSelected when it
         * changes.
         */
        protected final GCListItemActionHandler.SimpleHandler<EntryItem<D>> handler;
        protected final H5ELabel details = new H5ELabel("", layer);
        protected final Table buttons = new Table();

        /**
         * With a tree, the tree takes a first column 170 wide. The details label and the button
         * row then span both columns below.
         */
        ListTab(String tutorialName, boolean withTree) {
            super(tutorialName);
            handler = new GCListItemActionHandler.SimpleHandler<>(this::onSelected);
            if (withTree) {
                H5EScrollablePane treePane = new H5EScrollablePane(layer);
                treePane.add(tree).grow().top().left();
                add(treePane).width(170).growY().top();
            }
            H5EScrollablePane listPane = new H5EScrollablePane(layer);
            listPane.add(list).grow().top().left();
            add(listPane).grow().top().row();
            details.setWrap(true);
            add(details).growX().colspan(2).pad(4).row();
            add(buttons).colspan(2).right();
        }

        protected void onSelected(EntryItem<D> item) {
            // Called with null to clear the details text.
            details.setText(item == null ? "" : describe(item.data));
        }

        protected abstract String describe(D data);

        protected D getSelected() {
            EntryItem<D> item = handler.getSelectedItem();
            // Returns null when nothing is selected, which the button listeners check.
            return item == null ? null : item.data;
        }

        String getSelectedName() {
            EntryItem<D> item = handler.getSelectedItem();
            return item == null ? "" : item.name;
        }

        /** Selects the entry with that name again after the list was rebuilt. */
        protected void reselect(String name) {
            // The first entry whose name equals the given name wins. If none matches, the details
            // are cleared and nothing is selected.
            for (EntryItem<D> item : list.getItems()) {
                if (item.name.equals(name)) {
                    handler.setSelection(item);
                    return;
                }
            }
            onSelected(null);
        }

        /** Fills the tree: each leaf shows the entries filed under it and its subcategories. */
        protected void fillTree(GCItemInternalTree node, GCIdeaCategoryData category, Callable1Args<List<Long>> show) {
            // Only the root's children and below are added; the root itself never appears. For
            // example, A (1) with children B (2) and C (3) becomes a node A whose "All" shows ids
            // [1, 2, 3], with leaves B showing [2] and C showing [3].
            for (GCIdeaCategoryData child : category.getChildren()) {
                // Each node's list of ids is built once here and captured by its click callback.
                List<Long> ids = new ArrayList<>();
                collectIds(child, ids);
                if (child.getChildren().isEmpty()) {
                    node.addItem(child.name, () -> show.call(ids));
                } else {
                    GCItemInternalTree sub = node.addCategory(child.name);
                    sub.addItem("All", () -> show.call(ids));
                    fillTree(sub, child, show);
                }
            }
        }

        private void collectIds(GCIdeaCategoryData category, List<Long> ids) {
            // The category's own id comes first, then its descendants' ids depth first. A null id
            // is added like any other.
            ids.add(category.id);
            for (GCIdeaCategoryData child : category.getChildren()) collectIds(child, ids);
        }
    }

    /**
     * The player's items to experiment on, by inventory.
     */
    protected class ExperimentsTab extends ListTab<GCInventoryData.GCInventoryDataItem> {
        private final H5EInputBox repeatsInput = new H5EInputBox(layer);

        ExperimentsTab() {
            super("experiment", false);
            // A numeric box starting at 1. parseRepeats turns an empty or invalid entry into 1.
            repeatsInput.setTypeNumber();
            repeatsInput.setText("1");
            buttons.add(new H5ELabel("Repeats", layer)).pad(2);
            buttons.add(repeatsInput).width(50).pad(2);
            buttons.add(Tutorials.registerObject("button:invention:start-experiment", ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Experiment")
                    .withButtonListener(() -> {
                        GCInventoryData.GCInventoryDataItem selected = getSelected();
                        // The tutorial trigger fires only when an item is selected, but the hook
                        // is called either way.
                        if (selected != null) Tutorials.trigger("process:start:experiment");
                        onBeginExperimentsBtnPressed(selected == null ? null : selected.item.getUid(), parseRepeats(repeatsInput));
                    }).build())).pad(2);
        }

        void show(List<GCInventoryData> inventories) {
            // The uid is saved before handler.reset() clears the selection, so the same item can
            // be selected again after the rebuild.
            String selectedUid = getSelected() == null ? null : getSelected().item.getUid();
            handler.reset();
            list.clear();
            for (GCInventoryData inventory : inventories) {
                // Entries from all inventories go into one list, each inventory in the order of
                // its getItemsByIndex values.
                for (GCInventoryData.GCInventoryDataItem dataItem : inventory.getItemsByIndex().values()) {
                    list.addItem(new EntryItem<>(handler, dataItem, dataItem.item.getName(), dataItem.item.getIconSpriteKey(), dataItem.item.getRarityColor(),
                            actor -> onItemIconInfoClicked(actor, dataItem)));
                }
            }
            // If the item is gone from the new data, nothing is selected and the next line clears
            // the details.
            if (selectedUid != null) setSelectedItem(selectedUid);
            if (handler.getSelectedItem() == null) onSelected(null);
        }

        /** Selects the item with that uid, if listed. */
        public void setSelectedItem(String uid) {
            for (EntryItem<GCInventoryData.GCInventoryDataItem> item : list.getItems()) {
                // Compares by uid, because the entries are new objects after every rebuild.
                if (item.data.item.getUid().equals(uid)) {
                    handler.setSelection(item);
                    return;
                }
            }
        }

        @Override
        protected void onSelected(EntryItem<GCInventoryData.GCInventoryDataItem> item) {
            super.onSelected(item);
            if (item != null) {
                // Fires a general trigger and one carrying the item's name, such as
                // "window:experiment:select-item:" plus that name.
                Tutorials.trigger("window:experiment:select-item");
                Tutorials.trigger("window:experiment:select-item:" + item.name);
            }
        }

        @Override
        protected String describe(GCInventoryData.GCInventoryDataItem data) {
            return data.item.getDescription();
        }
    }

    /**
     * The ideas the player learned, by category; an idea can be prototyped.
     */
    protected class IdeasTab extends ListTab<GCIdeasData.GCIdeaDataItem> {
        /**
         * Starts empty, so the list has data before the first show.
         */
        private GCIdeasData ideas = GCIdeasData.createNew();

        IdeasTab() {
            super("ideas", true);
            buttons.add(Tutorials.registerObject("button:invention:start-prototype", ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Prototype")
                    .withButtonListener(() -> {
                        GCIdeasData.GCIdeaDataItem selected = getSelected();
                        if (selected != null) Tutorials.trigger("process:start:idea");
                        onBeginPrototypingBtnPressed(selected == null ? null : selected.id);
                    }).build())).pad(2);
        }

        void show(GCIdeasData ideas, GCIdeaCategoryData categories) {
            this.ideas = ideas;
            // The name is taken before the tree and list are rebuilt, because showList resets the
            // selection.
            String selected = getSelectedName();
            tree.clearTree();
            // "All" passes null, which showList treats as no category filter.
            tree.addItem("All", () -> showList(null));
            fillTree(tree, categories, this::showList);
            showList(null);
            reselect(selected);
        }

        private void showList(List<Long> categoryIds) {
            handler.reset();
            list.clear();
            for (GCIdeasData.GCIdeaDataItem idea : ideas.getItems()) {
                // An idea with a null category appears under a category node only if that node's
                // id list contains null; otherwise it shows only under "All".
                if (categoryIds == null || categoryIds.contains(idea.parentCategoryId)) {
                    list.addItem(new EntryItem<>(handler, idea, idea.name, idea.iconKey, null, null));
                }
            }
            // Picking a tree node clears the selection and the details, and show then reselects by
            // name.
            onSelected(null);
        }

        @Override
        protected void onSelected(EntryItem<GCIdeasData.GCIdeaDataItem> item) {
            super.onSelected(item);
            if (item != null) Tutorials.trigger("window:idea:select-item:" + item.name);
        }

        @Override
        protected String describe(GCIdeasData.GCIdeaDataItem idea) {
            // The time line is added only when a base time is known; for example a description
            // "Sharp" with 30 becomes "Sharp\nTime: 30 s".
            String time = idea.baseTimeToRunSecs == null ? "" : "\nTime: " + idea.baseTimeToRunSecs + " s";
            return (idea.description == null ? "" : idea.description) + time;
        }
    }

    /**
     * The skills the player has, by category: build the item (or place the building), and, if
     * enabled, upgrade or forget the skill.
     */
    protected class ItemsTab extends ListTab<GCSkillsData.GCSkillDataItem> {
        /**
         * Starts empty until show supplies the player's skills.
         */
        private GCSkillsData skills = GCSkillsData.createNew();
        private final H5EButton upgradeButton;
        private final H5EButton forgetButton;

        ItemsTab() {
            super("builditem", true);
            buttons.add(Tutorials.registerObject("button:invention:start-build", ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Build")
                    .withButtonListener(() -> onBuildItemBtnPressed(selectedId())).build())).pad(2);
            buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Place building")
                    .withButtonListener(() -> onBuildBuildingBtnPressed(selectedId())).build()).pad(2);
            upgradeButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Upgrade")
                    .withButtonListener(() -> { if (selectedId() != null) onSkillUpgradeButtonPressed(selectedId()); }).build();
            forgetButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Forget")
                    .withButtonListener(() -> { if (selectedId() != null) onDeleteSkillBtnPressed(selectedId()); }).build();
            buttons.add(upgradeButton).pad(2);
            buttons.add(forgetButton).pad(2);
            // At construction shouldShowSkillButtons is still false, so both buttons start hidden.
            updateButtons();
        }

        void updateButtons() {
            upgradeButton.setVisible(shouldShowSkillButtons);
            forgetButton.setVisible(shouldShowSkillButtons);
        }

        private Long selectedId() {
            GCSkillsData.GCSkillDataItem selected = getSelected();
            return selected == null ? null : selected.id;
        }

        void show(GCSkillsData skills, GCIdeaCategoryData categories) {
            // Follows the same rebuild-and-reselect order as IdeasTab.show.
            this.skills = skills;
            String selected = getSelectedName();
            tree.clearTree();
            tree.addItem("All", () -> showList(null));
            fillTree(tree, categories, this::showList);
            showList(null);
            reselect(selected);
        }

        private void showList(List<Long> categoryIds) {
            handler.reset();
            list.clear();
            for (GCSkillsData.GCSkillDataItem skill : skills.getItems()) {
                if (categoryIds == null || categoryIds.contains(skill.parentCategoryId)) {
                    list.addItem(new EntryItem<>(handler, skill, skill.name, skill.iconKey, skill.rarityColor, actor -> onSkillIconInfoClicked(actor, skill)));
                }
            }
            onSelected(null);
        }

        /** Drops the skill from the tab. */
        public void removeById(long skillId) {
            // Removes the skill from the stored data as well, so a later showList does not bring
            // it back.
            skills.removeById(skillId);
            // Iterates over a copy because entries are removed from the list inside the loop.
            for (EntryItem<GCSkillsData.GCSkillDataItem> item : new ArrayList<>(list.getItems())) {
                // Unboxing compares the ids by value. The selection is reset only if this entry
                // was removed and was the selected one.
                if (item.data.id != null && item.data.id == skillId && list.removeItem(item) && handler.getSelectedItem() == item) handler.reset();
            }
            // Clears the details when the removed skill was the one selected.
            if (handler.getSelectedItem() == null) onSelected(null);
        }

        @Override
        protected String describe(GCSkillsData.GCSkillDataItem skill) {
            // The time line is always appended, unlike the ideas tab.
            return (skill.description == null ? "" : skill.description) + "\nTime: " + skill.baseTimeToRunSecs + " s";
        }
    }

    /**
     * The knowledge fields with the player's experience in each.
     */
    protected class KnowledgeTab extends Tab {
        /**
         * Three columns per row: the name, a bar or an empty cell, and the experience number.
         */
        private final Table rows = new Table();

        KnowledgeTab() {
            super("knowledge");
            rows.top().left();
            H5EScrollablePane pane = new H5EScrollablePane(layer);
            pane.add(rows).grow().top().left();
            add(pane).grow();
        }

        void show(GCKnowledgeData knowledge, GCKnowledgeDefData definitions) {
            rows.clearChildren();
            // The top definition is not shown; its children are the first rows, at depth 0.
            for (GCKnowledgeDefData definition : definitions.getChildren()) addRows(knowledge, definition, 0);
        }

        private void addRows(GCKnowledgeData knowledge, GCKnowledgeDefData definition, int depth) {
            H5ELabel name = new H5ELabel(definition.name, layer, definition.isParentCategory ? "label-bold" : "default");
            // The indent grows by 15 per level; for example depth 2 gives 10 + 30 = 40.
            rows.add(name).left().padLeft(10 + depth * 15f).growX();
            int experience = knowledge.getExperience(definition.name);
            // A bar is shown only for a positive maximum. Otherwise an empty cell 150 wide keeps
            // the number column aligned.
            if (definition.maxExperience != null && definition.maxExperience > 0) {
                H5EProgressBar bar = new H5EProgressBar(layer, "default-horizontal");
                bar.setRange(0, definition.maxExperience.floatValue());
                bar.setValue(experience);
                rows.add(bar).width(150).pad(2);
            } else {
                rows.add().width(150);
            }
            rows.add(new H5ELabel(String.valueOf(experience), layer)).right().pad(2).row();
            // Children follow their parent directly, one level deeper.
            for (GCKnowledgeDefData child : definition.getChildren()) addRows(knowledge, child, depth + 1);
        }
    }

    /**
     * The recipe of the invention being set up: an item for each slot, the user fields, the
     * distributions, for an upgrade the fields to upgrade, and the number of runs.
     */
    protected class RecipeTab extends Tab {
        private final Table slotsTable = new Table();
        private final H5ELabel title = new H5ELabel("", layer, "label-bold");
        private final H5EInputBox repeatsInput = new H5EInputBox(layer);
        /**
         * Null when no recipe is shown; build and start then do nothing.
         */
        private GCRecipeData recipe;

        RecipeTab() {
            super("recipe");
            slotsTable.top().left();
            add(title).left().pad(4).row();
            H5EScrollablePane pane = new H5EScrollablePane(layer);
            pane.add(slotsTable).grow().top().left();
            add(pane).grow().row();
            Table buttons = new Table();
            repeatsInput.setTypeNumber();
            repeatsInput.setText("1");
            buttons.add(new H5ELabel("Repeats", layer)).pad(2);
            buttons.add(repeatsInput).width(50).pad(2);
            buttons.add(Tutorials.registerObject("button:invention-start-recipe", ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Start")
                    .withButtonListener(this::start).build())).pad(2);
            add(buttons).right();
        }

        void show(GCRecipeData recipe) {
            this.recipe = recipe;
            // A newly shown recipe starts with 1 run, while update keeps the entered count.
            repeatsInput.setText("1");
            build();
        }

        /** Takes over the choices made in the shown recipe into the new one. */
        void update(GCRecipeData fresh) {
            // Only when both an old and a new recipe exist; otherwise the new recipe replaces the
            // old one as it is.
            if (recipe != null && fresh != null) {
                for (GCRecipeData.GCRecipeSlotDataItem slot : fresh.getSlots()) {
                    GCRecipeData.GCRecipeSlotDataItem old = findSlot(recipe, slot.data.slotId);
                    // A slot's earlier choice is carried over only when the fresh slot has no
                    // choice of its own. It is looked up by uid among the fresh candidates of the
                    // slot with the same slotId.
                    if (old != null && old.getSelectedItem() != null && slot.getSelectedItem() == null) {
                        slot.setSelectedItem(slot.matchingItems.findByUid(old.getSelectedItem().item.getUid()));
                    }
                }
                // putAll lets the old values win over fresh ones for the same field name.
                fresh.getUserFieldValueData().putAll(recipe.getUserFieldValueData());
                fresh.getUserFieldDistributionData().putAll(recipe.getUserFieldDistributionData());
                // A skill id already in the fresh recipe is kept; only a missing one is taken from
                // the old recipe.
                if (fresh.getSkillId() == null) fresh.setSkillId(recipe.getSkillId());
                // The upgrade selection is always taken from the old recipe.
                fresh.setUpgradeFieldConfigs(recipe.getUpgradeFieldConfigs());
            }
            recipe = fresh;
            build();
        }

        private GCRecipeData.GCRecipeSlotDataItem findSlot(GCRecipeData data, String slotId) {
            // Linear search by slotId; returns null if the old recipe had no such slot.
            for (GCRecipeData.GCRecipeSlotDataItem slot : data.getSlots()) {
                if (slot.data.slotId.equals(slotId)) return slot;
            }
            return null;
        }

        /**
         * Used by onClose; after this, build and start do nothing until a new recipe is shown.
         */
        void resetRecipe() {
            recipe = null;
            title.setText("");
            slotsTable.clearChildren();
        }

        /**
         * Rebuilds every row from the recipe. Each slot click calls it again, so the rows always
         * show the current choices.
         */
        private void build() {
            slotsTable.clearChildren();
            if (recipe == null) return;
            title.setText(recipe.getName());
            for (GCRecipeData.GCRecipeSlotDataItem slot : recipe.getSlots()) buildSlot(slot);
            // Without configuration data only the slots are shown.
            if (recipe.getData() == null) return;
            for (UserFieldValueConfigurationData config : recipe.getData().getUserFieldValueConfigurationsSafe()) {
                slotsTable.add(new H5ELabel(config.description == null ? config.targetFieldName : config.description, layer)).left().pad(2);
                H5EInputBox input = new H5EInputBox(layer);
                String value = recipe.getUserFieldValueData().get(config.targetFieldName);
                input.setText(value == null ? "" : value);
                // Every keystroke writes the whole text into the value map under targetFieldName,
                // so the map always holds what is typed.
                input.setTextFieldListener((field, c) -> recipe.getUserFieldValueData().put(config.targetFieldName, field.getText()));
                slotsTable.add(input).growX().pad(2).row();
            }
            for (UserFieldDistributionConfigurationData distribution : recipe.getData().getUserFieldDistributionConfigurationsSafe()) {
                slotsTable.add(new H5ELabel(distribution.getName() + " (" + distribution.getTotalPoints() + " points)", layer, "label-bold")).left().colspan(2).pad(2).row();
                for (DistributedFieldConfigurationData field : distribution.getFieldConfigurationsSafe()) {
                    slotsTable.add(new H5ELabel(field.displayName == null ? field.fieldName : field.displayName, layer)).left().padLeft(10);
                    H5EInputBox input = new H5EInputBox(layer);
                    input.setTypeNumber();
                    Double value = recipe.getUserFieldDistributionData().get(field.fieldName);
                    input.setText(value == null ? "" : String.valueOf(value));
                    // Every keystroke parses the text again; for example "2.5" stores 2.5.
                    input.setTextFieldListener((textField, c) -> {
                        try {
                            recipe.getUserFieldDistributionData().put(field.fieldName, Double.parseDouble(textField.getText().trim()));
                        } catch (NumberFormatException e) {
                            // Text that is not a number, such as "", removes the field's entry
                            // instead of keeping an old value.
                            recipe.getUserFieldDistributionData().remove(field.fieldName);
                        }
                    });
                    slotsTable.add(input).width(80).pad(2).row();
                }
            }
            // The upgrade toggles appear only for a recipe with a skill id.
            if (recipe.getSkillId() != null) {
                slotsTable.add(new H5ELabel("Upgrade", layer, "label-bold")).left().colspan(2).pad(2).row();
                for (UserFieldUpgradeConfigurationData upgrade : recipe.getData().getUserFieldUpgradeConfigurationsSafe()) {
                    H5EButton toggle = ButtonBuilder.inLayer(layer).withDefaultStyle().withText(upgrade.name + " (" + upgrade.rarity + ")").build();
                    // The toggle starts checked if its field is already in the recipe's upgrade
                    // list.
                    toggle.setChecked(recipe.getUpgradeFieldConfigs().contains(upgrade.fieldName));
                    toggle.addButtonListener(() -> {
                        // Works on a copy and stores it back with setUpgradeFieldConfigs, adding a
                        // field at most once.
                        List<String> fields = new ArrayList<>(recipe.getUpgradeFieldConfigs());
                        if (toggle.isChecked()) {
                            if (!fields.contains(upgrade.fieldName)) fields.add(upgrade.fieldName);
                        } else {
                            fields.remove(upgrade.fieldName);
                        }
                        recipe.setUpgradeFieldConfigs(fields);
                    });
                    slotsTable.add(toggle).left().colspan(2).pad(2).row();
                }
            }
        }

        /** A slot: its name and the fitting items, one of which can be chosen (again to clear). */
        private void buildSlot(GCRecipeData.GCRecipeSlotDataItem slot) {
            // The slot id is shown when the slot has no name; a required slot gets " *".
            String name = slot.data.name == null ? slot.data.slotId : slot.data.name;
            H5ELabel label = new H5ELabel(name + (slot.required ? " *" : ""), layer);
            slotsTable.add(label).left().top().pad(2);
            Table candidates = new Table();
            candidates.left();
            if (slot.matchingItems.isEmpty()) {
                H5ELabel none = new H5ELabel("No fitting item", layer);
                none.setColor(Color.GRAY);
                candidates.add(none).left();
            }
            for (GCInventoryData.GCInventoryDataItem candidate : slot.matchingItems.getItemsByIndex().values()) {
                GCItemIcon<com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem> icon = new GCItemIcon<>(layer);
                icon.setItem(candidate.item);
                // Compared by uid, because candidate objects may differ from the selected one.
                boolean chosen = slot.getSelectedItem() != null && slot.getSelectedItem().item.getUid().equals(candidate.item.getUid());
                // Once a slot has a choice, the other candidates are dimmed to 40% opacity.
                if (!chosen && slot.getSelectedItem() != null) icon.setColor(1, 1, 1, 0.4f);
                // setColor replaces the whole colour, so an inexact candidate shows orange at full
                // opacity even when it would have been dimmed.
                if (!candidate.exactMatch) icon.setColor(Color.ORANGE);
                icon.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Clicking the chosen item clears the slot; clicking any other candidate
                        // selects it. chosen was captured at build time, and the rebuild renews
                        // it.
                        slot.setSelectedItem(chosen ? null : candidate);
                        build();
                    }
                });
                candidates.add(icon).size(40).pad(2);
            }
            slotsTable.add(candidates).growX().left().row();
        }

        private void start() {
            // Nothing happens without a recipe or when either validation fails.
            if (recipe == null) return;
            if (!validateRecipeSlotsFilled(recipe) || !validateUserFieldValues(recipe)) return;
            // The trigger fires before the hook is called.
            Tutorials.trigger("process:start:recipe");
            onRecipeOkayBtnPressed(recipe, parseRepeats(repeatsInput));
        }
    }

    /**
     * Shared by the experiments and recipe tabs.
     */
    private static int parseRepeats(H5EInputBox input) {
        try {
            // Values below 1 become 1; for example "0" or "-3" gives 1, and "12" gives 12.
            return Math.max(1, Integer.parseInt(input.getText().trim()));
        } catch (NumberFormatException e) {
            // Empty text, non-numeric text or a value too large for an int gives 1.
            return 1;
        }
    }
}
