package com.elvovel.gamecomponents.client.dialogs.login;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.elements.CreditItemData;
import com.elvovel.gamecomponents.client.elements.CreditItemPriceData;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The credit store: the credit packs on offer, each with its image and price for the chosen payment method,
 * the payment methods ({@link #paymentOptionsTable}, filled by the subclass) and a Buy button. One
 * pack and one payment method are chosen at a time; Buy hands them to {@link #buyItem()}.
 *
 * @param <L> the login information purchases are made with
 */
public abstract class GCCreditStoreComponent<L extends LoginInfo> extends Table {

    /** The side of a pack's image, in pixels. */
    private static final int PACK_IMAGE_SIZE = 48;

    protected final H5ELayer layer;
    protected final L loginInfo;
    /** The packs on offer; the subclass fills it in {@link #fetchCreditData()} and calls {@link #displayCreditOptions()}. */
    protected final List<CreditItemData> creditItemDataList = new ArrayList<>();
    protected final Table paymentOptionsTable = new Table();
    protected CreditItemData selectedItem;
    protected String paymentMethod;

    private final Table creditOptionsTable = new Table();
    private final H5EButton buyButton;

    public GCCreditStoreComponent(H5ELayer layer, L loginInfo) {
        this.layer = layer;
        this.loginInfo = loginInfo;
        top();

        add(new H5ELabel("Choose a credit pack", layer)).left().pad(10);
        row();
        add(creditOptionsTable).growX().pad(5);
        row();
        add(new H5ELabel("Payment method", layer)).left().pad(10);
        row();
        add(paymentOptionsTable).left().pad(5);
        row();
        buyButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Buy").withButtonListener(this::buyItem).build();
        buyButton.setDisabled(true);
        add(buyButton).right().pad(10);
    }

    /** Loads the packs on offer into {@link #creditItemDataList}. */
    protected abstract void fetchCreditData();

    /** Buys the selected pack with the chosen payment method. */
    protected abstract void buyItem();

    /** Shows the packs of {@link #creditItemDataList}, cheapest first, with their prices for the payment method. */
    protected void displayCreditOptions() {
        creditOptionsTable.clearChildren();
        List<CreditItemData> items = new ArrayList<>(creditItemDataList);
        Collections.sort(items);
        if (selectedItem != null && !items.contains(selectedItem)) selectedItem = null;

        ButtonGroup<H5EButton> group = new ButtonGroup<>();
        group.setMinCheckCount(0);
        group.setMaxCheckCount(1);
        for (CreditItemData item : items) {
            final H5EButton button = ButtonBuilder.inLayer(layer).withStyle("default-checkable")
                    .withText(item.quantity + " credits\n" + priceText(item)).build();
            button.setName(item.name);
            // The pack's image beside its text, fetched and shown as the products' banners are
            button.getImageCell().setActor(new H5EIcon(layer, item.iconKey, Scaling.fit, Align.center, PACK_IMAGE_SIZE, PACK_IMAGE_SIZE)).size(PACK_IMAGE_SIZE);
            button.setChecked(item == selectedItem);
            group.add(button);
            button.addButtonListener(() -> {
                selectedItem = button.isChecked() ? item : null;
                updateBuyButton();
            });
            creditOptionsTable.add(button).pad(4).minWidth(120).minHeight(60);
        }
        updateBuyButton();
    }

    /** Chooses the payment method (null for none) and shows the prices for it. */
    protected void updatePaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
        displayCreditOptions();
    }

    /** The price of the pack for the chosen payment method, e.g. "4.99"; empty without one. */
    protected String priceText(CreditItemData item) {
        CreditItemPriceData price = paymentMethod == null ? null : item.processorPriceData.get(paymentMethod);
        if (price == null) return "";
        long cents = price.price;
        return (cents / 100) + "." + String.format("%02d", cents % 100);
    }

    private void updateBuyButton() {
        boolean canBuy = selectedItem != null && paymentMethod != null && selectedItem.processorPriceData.containsKey(paymentMethod);
        buyButton.setDisabled(!canBuy);
    }
}
