/*
 * Builds one store row in the constructor from a GCStoreListItemData. The offer becomes an icon
 * cell, a growing name column and a right-hand price table. The price table is kept as a field so
 * enableDeleteButton can append to it later. Missing offer fields (a null name, seller, price or
 * price icon) leave their part out instead of failing.
 */
package com.elvovel.gamecomponents.client.dialogs.station.store;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCItemIcon;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.vsdata.shared.CategorizedStoreItemData;

/**
 * Row of a store list: item icon with the offered amount, name and seller, and the price with
 * its currency icon. A delete button can be added for the seller's own offers.
 */
public class GCStoreListItem extends GCListItem {
    private final GCStoreListItemData data;
    private final Table right = new Table();

    public GCStoreListItem(H5ELayer layer, GCListItemActionHandler<GCStoreListItem> handler, GCStoreListItemData data) {
        super(layer, handler);
        this.data = data;
        CategorizedStoreItemData offer = data.getData();
        GCItemIcon<GCInventoryItem> icon = new GCItemIcon<>(layer);
        icon.setItem(data.getItem());
        add(icon).size(40).pad(3);
        Table names = new Table();
        // The amount prefix appears only for more than one unit: a sell amount of 5 gives "5 x "
        // before the name, while 1 or null gives just the name.
        String amount = offer.sellAmount != null && offer.sellAmount > 1 ? offer.sellAmount + " x " : "";
        names.add(new H5ELabel(amount + (offer.name == null ? "" : offer.name), layer)).left().row();
        // A seller line is added only for a non-empty nickname, in a smaller font below the name.
        if (offer.sellerNickname != null && !offer.sellerNickname.isEmpty()) {
            H5ELabel seller = new H5ELabel(offer.sellerNickname, layer);
            seller.setFontScale(0.7f);
            names.add(seller).left();
        }
        // growX lets the name column take the spare width, which pushes the price table to the
        // right edge.
        add(names).growX().left();
        if (offer.price != null) {
            right.add(new H5ELabel(String.valueOf(offer.price.amount), layer)).padRight(3);
            if (offer.price.icon != null) right.add(H5EIcon.fromSpriteType(layer, offer.price.icon)).size(24);
        }
        add(right).right().pad(3);
    }

    public GCStoreListItemData getData() {
        return data;
    }

    /**
     * Adds a button that runs onDelete.
     */
    public void enableDeleteButton(Callable0Args onDelete) {
        // The button goes into the same table as the price, after the price and its icon. Each
        // call adds another button.
        right.add(ButtonBuilder.inLayer(getLayer()).withDefaultStyle().withText("Delete").withButtonListener(onDelete).build()).padLeft(5);
    }
}
