/*
 * Window for creating a store order, where the player picks an item to offer with a quantity and
 * names the payment item and its quantity. Fields sit in a two-column grid of label rows and input
 * rows, ending with a Create button. Selecting and creating are empty hooks wired to the Select
 * and Create buttons. setOfferItem swaps the Select button for the chosen item's icon and name,
 * and the getters expose what was entered.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCItemIcon;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.List;

public class GCStoreOrderCreateDialog extends GCSimpleWindow {


    private final H5EButton selectItemButton;
    private final Cell<?> offerItemCell;
    private final H5EInputBox offerItemQuantityBox;
    private final H5EInputBox paymentItemNameBox;
    private final H5EInputBox paymentItemQuantityBox;
    private GCItemIcon<GCInventoryItem> itemGraphic;


    public GCStoreOrderCreateDialog(H5ELayer layer) {
        super(layer, "storeOrderCreateWindow", "Create Store Order");
        positionProportionally(0.5f, 0.5f);

        // Offer Item Name Label
        H5ELabel offerItemNameLabel = new H5ELabel("Offer Item", layer);
        add(offerItemNameLabel);
        // Offer Quantity Label
        H5ELabel offerItemQuantityLabel = new H5ELabel("Quantity", layer);
        add(offerItemQuantityLabel).right();
        row();

        //Select Item to Offer
        selectItemButton = new H5EButton("Select", layer);
        // The cell is kept so setOfferItem can later replace the Select button inside it.
        offerItemCell = add(selectItemButton);
        selectItemButton.addButtonListener(this::getOfferItem);
        //Offer Quantity
        Cell<H5EInputBox> offerItemQuantityBoxCell = addInputBox(100).right();
        offerItemQuantityBox = offerItemQuantityBoxCell.getActor();
        row();

        // Payment Item Name Label
        H5ELabel paymentItemNameLabel = new H5ELabel("Payment Item Name", layer);
        add(paymentItemNameLabel);
        // Payment Quantity Label
        H5ELabel paymentItemQuantityLabel = new H5ELabel("Quantity", layer);
        add(paymentItemQuantityLabel).right();
        row();
        // Payment Item Name and Quantity Text Boxes
        Cell<H5EInputBox>  paymentItemNameBoxCell       = addInputBox(300).left();
        Cell<H5EInputBox>  paymentItemQuantityBoxCell   = addInputBox(100).right();
        paymentItemNameBox = paymentItemNameBoxCell.getActor();
        paymentItemQuantityBox = paymentItemQuantityBoxCell.getActor();
        row();
        // Create Button
        H5EButton createButton = ButtonBuilder.inLayer(layer).withStyle("button-small").withText("Create").withFontScale(0.9f).build();
        createButton.addButtonListener(this::createStoreOrder);
        add(createButton);

    }

    /**
     * Requires setOfferItem to have run first, because itemGraphic stays null until then.
     */
    public String getItemUidForOffer(){
        return itemGraphic.getItem().getUid();
    }
    /**
     * Quantities come back as raw text; parsing and validation are left to the caller.
     */
    public String getItemQuantityForOfferAsString(){
        return offerItemQuantityBox.getText();
    }
    public String getItemNameForPayment() {
        return paymentItemNameBox.getText();
    }
    public String getItemQuantityForPaymentAsString() {
        return paymentItemQuantityBox.getText();
    }

    public void createStoreOrder() {
        // Hook for creating the order; does nothing by default
    }

    List<String> offerItemNames;
    List<Integer> offerItemQuantities;
    List<String> paymentItemNames;
    List<Integer> paymentItemQuantities;

    /**
     * Builds a fresh table on each call but reuses one icon, creating it only the first time. The
     * new table replaces whatever the offer cell held, so after the first call the Select button
     * is no longer shown.
     */
    public void setOfferItem(GCInventoryItem item) {
        Table inventoryItemTable = new Table();
        if (itemGraphic==null) {
            itemGraphic = new GCItemIcon<>(this.getLayer());
        }
        // The icon is fixed at 32 by 32, and the wrapped name sits 10 pixels to its right.
        inventoryItemTable.add(itemGraphic).size(32);
        this.itemGraphic.setItem(item);

        H5ELabel label = new H5ELabel(item.getName(),this.getLayer());
        label.setWrap(true);
        inventoryItemTable.add(label).padLeft(10f);

        this.offerItemCell.setActor(inventoryItemTable);
    }
    public void getOfferItem() {
        // Hook for selecting the offer item; does nothing by default
    }
}
