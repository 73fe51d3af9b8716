/*
 * Credit-purchase tab that lists credit packages and lets the player pay through one of the in-app
 * stores registered with the application's store manager. The constructor builds a purchase
 * client, lays out one payment button per store, and subscribes to the store manager's success,
 * failure and cancel events. Each of those events opens an info dialog and then asks the store
 * component to refresh the wallet. Opening the tab fetches the package list through the purchase
 * client and redraws the options. Buying turns the selected package into a store item priced for
 * the chosen payment method and hands it to the store manager.
 */
package com.elvovel.voidspace.client.store;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.gamecomponents.client.dialogs.login.GCCreditStoreComponent;
import com.elvovel.gamecomponents.client.elements.CreditItemData;
import com.elvovel.gamecomponents.client.elements.CreditItemPriceData;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.client.InAppPurchaseClient;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.client.VoidspaceLoginManager;
import com.elvovel.voidspace.client.iapstores.IAPStoreHandler;
import com.elvovel.voidspace.client.iapstores.IAPStoreItem;

import java.util.Map;

public class CreditStoreTab extends GCCreditStoreComponent<VoidspaceLoginManager.VoidspaceLoginInfo> implements StoreTabBase {
    private final StoreComponent storeComponent;
    private final VoidspaceApplicationManager<?> applicationManager;
    private final InAppPurchaseClient purchaseClient;


    public CreditStoreTab(H5ELayer layer, StoreComponent storeComponent) {
        super(layer, storeComponent.loginInfo);
        this.storeComponent = storeComponent;
        this.applicationManager = storeComponent.applicationManager;
        // Built from the login info the superclass constructor stored, so it has to come after the
        // super call.
        purchaseClient = new InAppPurchaseClient(applicationManager, loginInfo);


        setBackground(StyleFactory.INSTANCE.panelStyleYellowTopAndBottomBorderSemiTransparent);

        // Payment buttons are laid out once here, before the purchase events are subscribed.
        setupPaymentMethods();


        // All three outcomes below show a dialog and then call updateWallet, so the wallet is
        // refreshed after a cancel or error as well as after a success.
        applicationManager.getStoreManager().onPurchaseSuccess.registerHandler(this::handleSuccessfulPurchase);
        applicationManager.getStoreManager().onPurchaseFailed.registerHandler(this::handlePurchaseError);
        applicationManager.getStoreManager().onPurchaseCancelled.registerHandler(this::handleCancelledPurchase);
    }

    @Override
    public void onOpened() {
        // The package list is fetched again on every open, not cached from an earlier visit.
        fetchCreditData();
    }

    @Override
    public void onClosed() {
    }

    @Override
    protected void fetchCreditData() {
        if (applicationManager == null) {
            return;
        }

        // The success callback clears the list before adding, so reopening the tab replaces the
        // packages instead of appending duplicates. The error callback does nothing, so a failed
        // fetch leaves whatever options were already shown.
        purchaseClient.populateStoreInformation(() -> {
            creditItemDataList.clear();
            creditItemDataList.addAll(purchaseClient.getCreditItemData());

            displayCreditOptions();
        }, errorMessage -> { });
    }

    /**
     * Builds one toggle button per registered store, three to a row. Each button starts grey and
     * untouchable and becomes usable only after its store handler reports a successful install.
     * The first store to install becomes the checked payment method. A failed install takes the
     * button out of the group and lets the handler restyle it.
     */
    protected void setupPaymentMethods() {
        ButtonGroup<H5EButton> group = new ButtonGroup<>();
        // Starts at 0 so a group holding only disabled, unchecked buttons is allowed; it is raised
        // to 1 once a store is live, after which the checked button can't be unchecked by clicking
        // it again.
        group.setMinCheckCount(0);

        int colCount = 0;
        for (Map.Entry<String, IAPStoreHandler> storeEntry : applicationManager.getStoreManager()
                .getRegisteredStores()
                .entrySet()) {
            IAPStoreHandler storeHandler = storeEntry.getValue();
            H5EButton button = storeHandler.setupButton(ButtonBuilder.inLayer(layer));
            // A handler may return no button; that store gets no entry and does not count toward
            // the row layout.
            if (button == null) {
                continue;
            }
            button.setTouchable(Touchable.disabled);
            button.setColor(Color.GRAY);

            // The store key, stored as the button name, is the same value later passed to
            // updatePaymentMethod.
            final String storeName = storeEntry.getKey();
            button.setName(storeName);

            group.add(button);
            this.paymentOptionsTable.add(button);

            // Example: with five stores that return buttons, the first three fill row one, row()
            // is called, and the other two start row two.
            colCount++;
            if (colCount >= 3) {
                this.paymentOptionsTable.row();
                colCount = 0;
            }

            // The callback can run after the constructor has returned; it captures this
            // iteration's button and storeName.
            storeHandler.registerOnInstalled((success) -> {
                if (success) {
                    button.addButtonListener(() -> {
                        if (button.isChecked()) {
                            updatePaymentMethod(storeName);
                        } else {
                            updatePaymentMethod(null);
                        }

                    });

                    button.setTouchable(Touchable.enabled);
                    button.setColor(Color.WHITE);

                    // Only the first store to finish installing is checked automatically; stores
                    // that install later find a checked button and stay unchecked.
                    if (group.getChecked() == null) {
                        group.setMinCheckCount(1);
                        button.setChecked(true);
                        updatePaymentMethod(storeName);
                    }
                } else {
                    // Removing the button from the group keeps a failed store out of the checked
                    // choice.
                    group.remove(button);
                    storeHandler.updateButtonForFailedInstall(layer, button);
                }
            });
        }

    }

    @Override
    protected void buyItem() {
        // Does nothing until both a package and a payment method have been chosen.
        if (selectedItem == null || paymentMethod == null) {
            return;
        }

        applicationManager.getStoreManager().handlePurchase(paymentMethod, loginInfo, toIAPStoreItem(selectedItem));

    }

    /**
     * Copies the package fields into a store item. Price and fees come from the package's price
     * entry keyed by the current payment method and are cast to int.
     */
    private IAPStoreItem toIAPStoreItem(CreditItemData creditItemData) {
        IAPStoreItem item = new IAPStoreItem();
        item.id = creditItemData.id;
        item.credits = creditItemData.quantity;
        item.name = creditItemData.name;
        CreditItemPriceData priceData = creditItemData.processorPriceData.get(paymentMethod);
        item.priceInCents = (int) priceData.price;
        item.fees = (int) priceData.fees;
        item.imageUrl = creditItemData.iconKey;
        item.externalId = creditItemData.externalId;
        return item;
    }

    private void handleCancelledPurchase() {
        GCInfoDialog.openSimpleOKDialog(
                layer,
                "Purchase Cancelled",
                new String[] { "Purchase cancelled" },
                () -> {
                });

        storeComponent.updateWallet();
    }

    /**
     * The message from the store manager is shown as a second line under the fixed text.
     */
    private void handlePurchaseError(String message) {
        GCInfoDialog.openSimpleOKDialog(
                layer,
                "Purchase Error",
                new String[] { "Error purchasing item.", message },
                () -> {
                });

        storeComponent.updateWallet();
    }

    private void handleSuccessfulPurchase() {
        GCInfoDialog.openSimpleOKDialog(
                layer,
                "Purchase Successful",
                new String[] { "Purchased successfully" },
                () -> {
                });

        storeComponent.updateWallet();
    }

}
