/*
 * Shows a station window with a tab bar above one content table; each tab is a builder, keyed by
 * the tab's upper-cased name, that fills the content table every time the tab is shown. The
 * constructor builds a passengers panel and a store panel once and registers tabs whose builders
 * only re-add those panels, so their widgets and state survive tab switches. Passenger data
 * arrives through processPassengersData, offers through processStoreData and the strip above the
 * store through processUpPanel. Buying runs through the offer list's selection, the amount box and
 * the subclass hooks isBuyable and itemBought; fluid transfers and recharge go to fluidTransfer
 * and onRecharge.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.components.GCItemInternalTree;
import com.elvovel.gamecomponents.client.dialogs.station.store.GCStoreListItem;
import com.elvovel.gamecomponents.client.dialogs.station.store.GCStoreListItemData;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.gamecomponents.client.elements.actionbar.GCOperation;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.vsdata.shared.CategorizedStoreItemData;
import com.elvovel.vsdata.shared.CategoryData;
import com.elvovel.vsdata.shared.CurrencyData;
import com.elvovel.vsdata.shared.ItemTreeData;
import com.elvovel.vsdata.shared.PassengerData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A docked station: tabs for the passengers of its cabins (with the cabin lock and trade) and for
 * the store of the passengers' offers (category tree, offer list, buying, fluid offers and
 * recharge). More tabs can be added by name with a builder that fills the tab each time it shows;
 * {@link #getTab()} answers the shown tab's name in upper case.
 */
public abstract class GCStationDialog extends GCWindow {

    public static final String TAB_PASSENGERS = "Passengers";
    public static final String TAB_STORE = "Store";
    /** The operation passed for the trade button of a passenger. */
    public static final int OPERATION_TRADE = 1;

    /**
     * Maps each tab key to its display name in insertion order, so tab buttons keep the order in
     * which names were first added; re-adding a name updates its text but keeps its position.
     */
    private final Map<String, String> tabNames = new LinkedHashMap<>();
    private final Map<String, Callable1Args<Table>> tabBuilders = new LinkedHashMap<>();
    private final Table tabBar = new Table();
    private final Table content = new Table();
    /**
     * Holds the upper-cased key, not the display name; null until the constructor's setTab runs.
     */
    private String currentTab;

    private final Table passengersPanel = new Table();
    private final Table passengerList = new Table();
    private final H5EButton lockButton;
    private final Table actionButtonCell = new Table();
    /**
     * Replaced by each processPassengersData call; until then the lock button does nothing.
     */
    private Callable0Args toggleLock;

    private final Table storePanel = new Table();
    private final Table upPanel = new Table();
    private final GCItemInternalTree categoryTree;
    private final GCList<GCStoreListItem> offerList;
    private final GCListItemActionHandler.SimpleHandler<GCStoreListItem> offerHandler;
    private final H5ELabel selectedOfferLabel;
    private final H5EInputBox amountInput;
    private final H5ELabel storeStatus;
    /**
     * The full offer list; showOffers filters it by category each time a tree entry is chosen.
     */
    private final List<GCStoreListItemData> storeItems = new ArrayList<>();

    public GCStationDialog(H5ELayer layer) {
        super(layer, 620, 440);
        setId("station");
        setTitle("Station");
        top().left();
        add(tabBar).left().row();
        add(content).grow();
        content.top().left();

        // passengers
        passengersPanel.top().left();
        passengerList.top().left();
        H5EScrollablePane passengerPane = new H5EScrollablePane(layer);
        passengerPane.add(passengerList).grow().top().left();
        passengersPanel.add(passengerPane).grow().colspan(2).row();
        // toggleLock is read when the button is pressed, so the latest callback runs.
        lockButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Lock cabin").withButtonListener(() -> {
            if (toggleLock != null) toggleLock.call();
        }).build();
        passengersPanel.add(lockButton).left().pad(4);
        passengersPanel.add(actionButtonCell).right().pad(4);

        // store
        categoryTree = new GCItemInternalTree(layer);
        // Every store row built in showOffers shares this handler, which reports selections to
        // onOfferSelected; buySelected reads the selection back from it.
        offerHandler = new GCListItemActionHandler.SimpleHandler<>(this::onOfferSelected);
        offerList = new GCList<>(layer, 1, 0, 2, true);
        selectedOfferLabel = new H5ELabel("", layer);
        amountInput = new H5EInputBox(layer);
        // The amount box takes numbers and starts at 1, so a single unit can be bought without
        // typing.
        amountInput.setTypeNumber();
        amountInput.setText("1");
        storeStatus = new H5ELabel("", layer);

        storePanel.top().left();
        upPanel.left();
        storePanel.add(upPanel).growX().colspan(2).row();
        H5EScrollablePane treePane = new H5EScrollablePane(layer);
        treePane.add(categoryTree).grow().top().left();
        // The category tree is 170 wide and the offer pane takes the remaining width.
        storePanel.add(treePane).width(170).growY().top();
        H5EScrollablePane offerPane = new H5EScrollablePane(layer);
        offerPane.add(offerList).grow().top().left();
        storePanel.add(offerPane).grow().top().row();
        Table buyRow = new Table();
        buyRow.add(selectedOfferLabel).growX().left();
        buyRow.add(new H5ELabel("Amount", layer)).padLeft(5);
        buyRow.add(amountInput).width(60).pad(2);
        buyRow.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Buy").withButtonListener(this::buySelected).build()).pad(2);
        storePanel.add(buyRow).growX().colspan(2).row();
        storePanel.add(storeStatus).left().colspan(2);

        // The builders only re-add the prebuilt panels, so clearing content in setTab does not
        // lose their contents.
        addTab(TAB_PASSENGERS, table -> table.add(passengersPanel).grow());
        addTab(TAB_STORE, table -> table.add(storePanel).grow());
        // Fills the strip with no fluid offers and a fresh CurrencyData, so it holds the Recharge
        // button and a currency label only if that object has a name.
        processUpPanel(new ArrayList<>(), new CurrencyData());
        // Sets currentTab and builds the tab bar with the Passengers button disabled.
        setTab(TAB_PASSENGERS);
    }

    public abstract boolean isBuyable(GCStoreListItemData offerData, int amount);

    public abstract void itemBought(GCStoreListItemData offerData, int amount);

    public abstract void fluidTransfer(GCStoreListItemData offerData);

    public abstract void onRecharge();

    // ------------------------------------------------------------------ tabs

    /**
     * Adds a tab (or replaces the builder of one with that name); the builder fills the tab's
     * table each time the tab shows.
     */
    public void addTab(String name, Callable1Args<Table> builder) {
        // Re-adding an existing name, e.g. addTab("store", b), replaces the builder under "STORE"
        // and renames its button to "store"; if that tab is shown, setTab rebuilds the content
        // with the new builder.
        String key = key(name);
        tabNames.put(key, name);
        tabBuilders.put(key, builder);
        rebuildTabBar();
        if (key.equals(currentTab)) setTab(name);
    }

    public void removeTab(String name) {
        String key = key(name);
        // An unknown name returns without touching the tab bar.
        if (tabBuilders.remove(key) == null) return;
        tabNames.remove(key);
        rebuildTabBar();
        // Removing the shown tab falls back to the Passengers tab.
        if (key.equals(currentTab)) setTab(TAB_PASSENGERS);
    }

    /**
     * The shown tab's name in upper case.
     */
    public String getTab() {
        return currentTab;
    }

    /**
     * Shows the tab with that name (case is ignored) and builds its content anew.
     */
    public void setTab(String name) {
        String key = key(name);
        Callable1Args<Table> builder = tabBuilders.get(key);
        // An unknown name is ignored and the shown tab stays as it was.
        if (builder == null) return;
        currentTab = key;
        content.clearChildren();
        builder.call(content);
        // The bar is rebuilt so the newly shown tab's button is the disabled one.
        rebuildTabBar();
    }

    private static String key(String name) {
        // Locale.ROOT keeps the key independent of the device locale, e.g. "store" and "Store"
        // both become "STORE".
        return name.toUpperCase(Locale.ROOT);
    }

    private void rebuildTabBar() {
        tabBar.clearChildren();
        for (Map.Entry<String, String> tab : tabNames.entrySet()) {
            // The button passes the display name, which setTab turns back into the key.
            H5EButton button = ButtonBuilder.inLayer(layer).withDefaultStyle().withText(tab.getValue()).withButtonListener(() -> setTab(tab.getValue())).build();
            // The shown tab's button is disabled, so pressing it again cannot rebuild the same
            // tab.
            button.setDisabled(tab.getKey().equals(currentTab));
            tabBar.add(button).pad(2);
        }
    }

    // ------------------------------------------------------------------ passengers

    /**
     * Lists the passengers, each with a trade button that passes {@link #OPERATION_TRADE} to
     * onPassengerClick; the lock button runs toggleLock.
     */
    public void processPassengersData(List<PassengerData> passengers, boolean isLocked, Callable0Args toggleLock, Callable2Args<PassengerData, Integer> onPassengerClick) {
        // Each call replaces the lock callback with the latest one.
        this.toggleLock = toggleLock;
        passengerList.clearChildren();
        // An empty list shows a placeholder label instead of rows.
        if (passengers.isEmpty()) passengerList.add(new H5ELabel("No passengers", layer)).pad(4);
        for (PassengerData passenger : passengers) {
            if (passenger.icon != null && !passenger.icon.isEmpty()) {
                passengerList.add(H5EIcon.fromSpriteType(layer, passenger.icon)).size(32).pad(2);
            } else {
                // Passengers without an icon get an empty cell of the same size so names stay
                // aligned across rows.
                passengerList.add().size(32).pad(2);
            }
            String name = passenger.characterName == null ? "" : passenger.characterName;
            // A nickname is appended in parentheses, e.g. name "Rex" and nickname "Ace" give "Rex
            // (Ace)"; a null character name with that nickname gives " (Ace)".
            if (passenger.nickname != null && !passenger.nickname.isEmpty()) name += " (" + passenger.nickname + ")";
            passengerList.add(new H5ELabel(name, layer)).growX().left();
            passengerList.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Trade")
                    .withButtonListener(() -> onPassengerClick.call(passenger, OPERATION_TRADE)).build()).pad(2).row();
        }
        // Keeps the lock button's text matching the lock state that was passed in.
        setCabinLockMode(isLocked);
    }

    public void setCabinLockMode(boolean isLocked) {
        lockButton.setText(isLocked ? "Unlock cabin" : "Lock cabin");
    }

    /**
     * A button that runs the operation, or none for null.
     */
    public void setActionButton(GCOperation operation) {
        actionButtonCell.clearChildren();
        // A null operation leaves the cell empty, removing any earlier action button.
        if (operation == null) return;
        actionButtonCell.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText(operation.getActionHumanName())
                .withButtonListener(operation::call).build());
    }

    // ------------------------------------------------------------------ store

    /**
     * Shows the offers with their category tree; all offers show until a category is chosen.
     */
    public void processStoreData(ItemTreeData<CategorizedStoreItemData> tree, List<GCStoreListItemData> items) {
        storeItems.clear();
        storeItems.addAll(items);
        categoryTree.clearTree();
        // "All" comes first in the tree and lists every offer.
        categoryTree.addItem("All", () -> showOffers(null));
        // Only the root's subcategories are listed; the root category itself gets no entry.
        if (tree != null && tree.category.listOfSubcategories != null) {
            for (CategoryData category : tree.category.listOfSubcategories) addCategory(categoryTree, category);
        }
        showOffers(null);
    }

    private void addCategory(GCItemInternalTree parent, CategoryData category) {
        // A category with subcategories becomes a branch whose first entry, "All <name>", lists
        // offers from the whole branch, followed by its children; a category without subcategories
        // becomes a single entry.
        if (category.listOfSubcategories != null && !category.listOfSubcategories.isEmpty()) {
            GCItemInternalTree node = parent.addCategory(category.name);
            node.addItem("All " + category.name, () -> showOffers(category));
            for (CategoryData sub : category.listOfSubcategories) addCategory(node, sub);
        } else {
            parent.addItem(category.name, () -> showOffers(category));
        }
    }

    /**
     * Lists the offers in the category or any of its subcategories; null lists all.
     */
    private void showOffers(CategoryData category) {
        // A null set means no filter, so every offer is listed.
        Set<String> ids = null;
        if (category != null) {
            ids = new HashSet<>();
            collectIds(category, ids);
        }
        // The selection is reset along with the list, so Buy cannot use an offer that is no longer
        // shown.
        offerHandler.reset();
        offerList.clear();
        selectedOfferLabel.setText("");
        for (GCStoreListItemData item : storeItems) {
            // An offer matches when its parent category id is in the set, e.g. choosing "Tools"
            // with subcategory "Saws" collects both ids, so offers filed under "Saws" are listed
            // too.
            if (ids == null || ids.contains(item.getData().parentCategoryId)) {
                offerList.addItem(new GCStoreListItem(layer, offerHandler, item));
            }
        }
    }

    /**
     * Recurses through the whole branch, adding each category's id.
     */
    private static void collectIds(CategoryData category, Set<String> ids) {
        ids.add(category.id);
        if (category.listOfSubcategories != null) {
            for (CategoryData sub : category.listOfSubcategories) collectIds(sub, ids);
        }
    }

    private void onOfferSelected(GCStoreListItem item) {
        storeStatus.setText("");
        // A null item or a nameless offer clears the label; any earlier status text is cleared on
        // every new selection.
        selectedOfferLabel.setText(item == null || item.getData().getData().name == null ? "" : item.getData().getData().name);
    }

    private void buySelected() {
        GCStoreListItem selected = offerHandler.getSelectedItem();
        if (selected == null) {
            showStoreStatus("Select an offer first", Color.ORANGE);
            return;
        }
        int amount;
        try {
            // Text that does not parse, such as "", "abc" or a number beyond int range, becomes 0
            // and then fails the amount check below.
            amount = Integer.parseInt(amountInput.getText().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        // Zero and negative amounts such as "-3" are refused with the same message.
        if (amount <= 0) {
            showStoreStatus("Enter an amount", Color.ORANGE);
            return;
        }
        // Affordability is checked only after a selection and a positive amount exist, so
        // itemBought runs only when all three checks pass.
        if (!isBuyable(selected.getData(), amount)) {
            showStoreStatus("You can't afford this", Color.RED);
            return;
        }
        itemBought(selected.getData(), amount);
        // The success message is shown after itemBought has been called.
        showStoreStatus("Bought " + amount + " x " + selected.getData().getData().name, Color.GREEN);
    }

    private void showStoreStatus(String text, Color color) {
        storeStatus.setText(text);
        storeStatus.setColor(color);
    }

    /**
     * The strip above the store: the fluid offers (each with a transfer button), the currency and
     * the recharge button.
     */
    public void processUpPanel(List<GCStoreListItemData> fluidOffers, CurrencyData currency) {
        upPanel.clearChildren();
        Table fluids = new Table();
        for (GCStoreListItemData offer : fluidOffers) {
            // These strip rows get a null handler, unlike the offer list's rows, and each is
            // followed by its own Transfer button.
            fluids.add(new GCStoreListItem(layer, null, offer)).growX();
            fluids.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Transfer").withButtonListener(() -> fluidTransfer(offer)).build()).pad(2).row();
        }
        upPanel.add(fluids).growX().left();
        if (currency != null && currency.name != null) {
            // A null currency amount is shown as 0.
            upPanel.add(new H5ELabel(currency.name + ": " + (currency.amount == null ? 0 : currency.amount), layer)).pad(4);
        }
        // Recharge is added whether or not a currency was given.
        upPanel.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Recharge").withButtonListener(this::onRecharge).build()).right().pad(4);
    }

    /**
     * Clears the offers, tree, selection and status; the strip above the store and the amount box
     * keep their contents.
     */
    public void clearStoreData() {
        storeItems.clear();
        categoryTree.clearTree();
        offerHandler.reset();
        offerList.clear();
        selectedOfferLabel.setText("");
        storeStatus.setText("");
    }
}
