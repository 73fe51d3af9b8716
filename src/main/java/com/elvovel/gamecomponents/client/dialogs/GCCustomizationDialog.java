/*
 * Builds a customization window for one item. A header shows the item's icon and rarity-coloured
 * name. Below it, a scrolling list has an owned-tokens section and a store section, and a credits
 * line sits at the bottom. Callers fill the sections with addItem and addAvailableItem and empty
 * them with clearItemsList. An owned row's Apply button passes its token to the onApply callback
 * given at construction, and a store row's View button runs that row's own callback. Both kinds of
 * row are built by the private row method: icon, name, optional quantity and a wrapped
 * description.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCItemIcon;
import com.elvovel.gamecomponents.client.elements.GCLoadingIndicator;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * Customizing one item: the item on top, the player's tokens that fit it (each with an Apply
 * button that hands the token on), and the customizations for sale with their price (each opens
 * the store's offer). The player's credits show at the bottom.
 *
 * @param <T> the token type
 * @param <I> the item being customized
 */
public class GCCustomizationDialog<T, I extends GCInventoryItem> extends GCWindow {

    /**
     * Sprite used for any row whose icon key is null or empty.
     */
    public static final String UNKNOWN_ICON = "images/icons/unknown-icon-2.png";

    private final I item;
    private final Callable1Args<T> onApply;
    private final Table ownedTable = new Table();
    private final Table availableTable = new Table();
    /**
     * Placeholder shown in the owned section while it has no rows; it is created once and re-added
     * by every clearItemsList.
     */
    private final H5ELabel ownedEmptyLabel;
    private final H5ELabel creditsLabel;
    private final Table listTable = new Table();
    private final GCLoadingIndicator loadingIndicator;

    public GCCustomizationDialog(H5ELayer layer, String title, I item, Callable1Args<T> onApply) {
        super(layer, 460, 480);
        this.item = item;
        this.onApply = onApply;
        setId("customization");
        // The item name is appended directly to the given prefix with no separator; e.g.
        // "Customize: " and "Rifle" give "Customize: Rifle".
        setTitle(title + item.getName());
        top().left();

        Table header = new Table();
        GCItemIcon<I> icon = new GCItemIcon<>(layer);
        icon.setItem(item);
        header.add(icon).size(56).pad(4);
        H5ELabel name = new H5ELabel(item.getName(), layer);
        name.setColor(item.getRarityColor());
        header.add(name).growX().left();
        add(header).growX().row();

        ownedTable.top().left();
        availableTable.top().left();
        listTable.top().left();
        listTable.add(new H5ELabel("Your tokens", layer, "label-bold")).left().pad(4).row();
        // Only created here; it enters the owned table through the clearItemsList call at the end
        // of the constructor.
        ownedEmptyLabel = new H5ELabel("You have no tokens for this item", layer);
        listTable.add(ownedTable).growX().row();
        listTable.add(new H5ELabel("Available in the store", layer, "label-bold")).left().pad(4).row();
        listTable.add(availableTable).growX();
        H5EScrollablePane pane = new H5EScrollablePane(layer);
        pane.add(listTable).grow().top().left();
        add(pane).grow().row();

        creditsLabel = new H5ELabel("", layer);
        add(creditsLabel).right().pad(4);
        loadingIndicator = new GCLoadingIndicator(layer);
        // Starts with both sections empty and the placeholder showing.
        clearItemsList();
    }

    public I getItem() {
        return item;
    }

    public void showLoadingIndicator() {
        loadingIndicator.activate(this);
    }

    public void hideLoadingIndicator() {
        loadingIndicator.deactivate();
    }

    public void clearItemsList() {
        ownedTable.clearChildren();
        availableTable.clearChildren();
        // The placeholder goes back in after clearing, so an empty owned section still says it is
        // empty.
        ownedTable.add(ownedEmptyLabel).left().pad(4);
    }

    /**
     * A token the player owns; Apply hands it to the dialog's callback.
     */
    public void addItem(String name, String iconKey, String description, long quantity, T token) {
        // Takes the placeholder out before the first real row; on later calls it is already
        // detached.
        ownedEmptyLabel.remove();
        // Quantity text shows only for stacks above one; e.g. 3 gives "x3", and 1 gives no text.
        Table row = row(name, iconKey, description, quantity > 1 ? "x" + quantity : null);
        // The lambda captures this call's token, so each Apply button passes its own token.
        row.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Apply").withButtonListener(() -> onApply.call(token)).build()).pad(2);
        ownedTable.add(row).growX().row();
    }

    /**
     * A customization for sale; View runs onClick (the store's offer). The quantity shows only when
     * showQuantity is set.
     */
    public void addAvailableItem(String name, String iconKey, String description, long quantity, String price, Callable0Args onClick, boolean showQuantity) {
        // Unlike owned tokens, the quantity here depends only on showQuantity, so "x1" can appear.
        Table row = row(name, iconKey, description, showQuantity ? "x" + quantity : null);
        H5ELabel priceLabel = new H5ELabel(price, layer);
        priceLabel.setColor(Color.GOLD);
        row.add(priceLabel).pad(2);
        row.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("View").withButtonListener(onClick).build()).pad(2);
        availableTable.add(row).growX().row();
    }

    public void setCreditsCount(Long credits) {
        // A null count shows as "Credits: 0".
        creditsLabel.setText("Credits: " + (credits == null ? 0 : credits));
    }

    private Table row(String name, String iconKey, String description, String quantityText) {
        Table row = new Table();
        // A null or empty key falls back to UNKNOWN_ICON.
        row.add(H5EIcon.fromSpriteType(layer, iconKey == null || iconKey.isEmpty() ? UNKNOWN_ICON : iconKey)).size(40).pad(3);
        Table texts = new Table();
        texts.add(new H5ELabel(name == null ? "" : name, layer)).left();
        if (quantityText != null) texts.add(new H5ELabel(quantityText, layer)).left().padLeft(6);
        texts.row();
        H5ELabel desc = new H5ELabel(description == null ? "" : description, layer);
        desc.setFontScale(0.8f);
        desc.setWrap(true);
        // The description spans both the name and quantity columns and is held to 220 wide, so
        // wrapping has a fixed width to break at.
        texts.add(desc).left().growX().colspan(2).width(220);
        row.add(texts).growX().left();
        return row;
    }
}
