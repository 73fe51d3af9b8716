package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * Another player's store: a list of orders, each with a Buy button that runs
 * {@link #doTransaction(String)} for it.
 */
public class GCStoreDialog extends GCWindow {
    protected final Table ordersTable = new Table();
    private final H5ELabel emptyLabel;

    public GCStoreDialog(H5ELayer layer) {
        super(layer, 520, 420);
        setTitle("Store");
        ordersTable.top().left();
        H5EScrollablePane pane = new H5EScrollablePane(layer);
        pane.add(ordersTable).grow().top();
        add(pane).grow();
        emptyLabel = new H5ELabel("No orders", layer);
        update();
    }

    /**
     * Shows "No orders" while the list is empty.
     */
    public void update() {
        if (ordersTable.getChildren().isEmpty()) ordersTable.add(emptyLabel).pad(10);
    }

    public void clearOrdersFromDialog() {
        ordersTable.clearChildren();
        update();
    }

    public void addStoreOrderToDialog(GCStoreOrderComponent orderComponent) {
        emptyLabel.remove();
        orderComponent.getButtonCell().add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Buy")
                .withButtonListener(() -> doTransaction(orderComponent.getStoreOrderKey())).build());
        ordersTable.add(orderComponent).growX().pad(3).row();
    }

    /**
     * The player buys the order once; subclasses send the purchase.
     */
    public void doTransaction(String storeOrderKey) {
    }
}
