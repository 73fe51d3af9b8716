/*
 * The player's own store window: a scrollable list of their orders, each with a Delete button, and
 * a "New order" button below the list. Subclasses supply creating, deleting and choosing the item
 * to offer. The list changes only through clearOrdersFromDialog followed by one
 * addStoreOrderToDialog per order. Creating or deleting redraws nothing here by itself.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * The player's own store: the list of their orders with Delete buttons, and a button that opens
 * the order form ({@link GCStoreOrderCreateDialog}) to create a new one.
 */
public abstract class GCStoreManagerDialog extends GCWindow {
    protected final Table ordersTable = new Table();

    public GCStoreManagerDialog(H5ELayer layer) {
        super(layer, 560, 460);
        setTitle("Manage Store");
        ordersTable.top().left();
        H5EScrollablePane pane = new H5EScrollablePane(layer);
        pane.add(ordersTable).grow().top();
        add(pane).grow().row();
        // The "New order" button sits in its own row under the list, aligned right, because the
        // pane's row was ended with row().
        add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("New order").withButtonListener(this::openCreateDialog).build()).right().pad(5);
    }

    public abstract void executeCreateStoreOrder(String offerItemUid, String offerItemQuantity, String paymentItemName, String paymentItemQuantity);

    public abstract void deleteStoreOrder(String storeOrderKey);

    /**
     * Lets the player choose the item to offer and hands it to the callback.
     */
    public abstract void getOfferItem(Callable1Args<GCInventoryItem> onSelectCallback);

    /**
     * Builds a fresh order form on every press, so no input from an earlier form carries over.
     */
    private void openCreateDialog() {
        // The anonymous subclass connects the form's two abstract steps back to this dialog's
        // hooks.
        GCStoreOrderCreateDialog createDialog = new GCStoreOrderCreateDialog(layer) {
            @Override
            public void getOfferItem() {
                // setOfferItem is passed as the callback, so the item the player picks lands in
                // this form and not in some other one.
                GCStoreManagerDialog.this.getOfferItem(this::setOfferItem);
            }

            @Override
            public void createStoreOrder() {
                // Quantities are passed on as the strings the form holds; the form closes once the
                // create hook has been called.
                executeCreateStoreOrder(getItemUidForOffer(), getItemQuantityForOfferAsString(), getItemNameForPayment(), getItemQuantityForPaymentAsString());
                close();
            }
        };
        createDialog.open();
    }

    public void clearOrdersFromDialog() {
        ordersTable.clearChildren();
    }

    public void addStoreOrderToDialog(GCStoreOrderComponent orderComponent) {
        // The Delete button goes into the order's own button cell; its listener captures that
        // order's key.
        orderComponent.getButtonCell().add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Delete")
                .withButtonListener(() -> deleteStoreOrder(orderComponent.getStoreOrderKey())).build());
        ordersTable.add(orderComponent).growX().pad(3).row();
    }
}
