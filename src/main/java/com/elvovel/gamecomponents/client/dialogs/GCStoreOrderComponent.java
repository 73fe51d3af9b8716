package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * One store order: what is offered and what is asked for it, each as icon, quantity and name.
 * The owning dialog adds its button (buy or delete) to it.
 */
public class GCStoreOrderComponent extends Table {
    private final String storeOrderKey;
    private final Table buttonCell = new Table();

    public GCStoreOrderComponent(H5ELayer layer, String storeOrderKey,
                                 String offerName, String offerIcon, int offerQuantity,
                                 String paymentName, String paymentIcon, int paymentQuantity) {
        this.storeOrderKey = storeOrderKey;
        addSide(layer, offerName, offerIcon, offerQuantity);
        add(new H5ELabel("for", layer)).pad(5);
        addSide(layer, paymentName, paymentIcon, paymentQuantity);
        add(buttonCell).right().growX();
    }

    private void addSide(H5ELayer layer, String name, String icon, int quantity) {
        add(H5EIcon.fromSpriteType(layer, icon)).size(32).pad(2);
        add(new H5ELabel(quantity + " x " + name, layer)).left();
    }

    public String getStoreOrderKey() {
        return storeOrderKey;
    }

    /**
     * Where the dialog puts the order's button.
     */
    public Table getButtonCell() {
        return buttonCell;
    }
}
