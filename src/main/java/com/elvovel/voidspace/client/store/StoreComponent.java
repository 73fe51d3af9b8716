/*
 * Builds the store panel: a credit-balance bar, a row of tab buttons, and one content cell that
 * shows whichever tab is checked. The credit-store and item-shop tabs exist only when the app
 * config enables them. The owned-items tab is always built, so the content cell always has a tab
 * to show. Tab buttons share a single-selection group whose listeners swap the cell's actor and
 * tell tabs when they open and close. Owned tokens are applied through an authenticated POST whose
 * outcome reloads the owned-items tab, and selectors registered per token type are handed out
 * through getSelector.
 */
package com.elvovel.voidspace.client.store;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.util.Log;
import com.elvovel.database.framework.shared.OrderTokenType;
import com.elvovel.database.framework.shared.store.StoreRequestSource;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.JsonResponseListenerDelegate;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.client.VoidspaceLoginManager;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class StoreComponent extends Table {
    
    private static final String ITEM_CUSTOMIZATION_TITLE = "Please customize ingame";
    private static final String[] ITEM_CUSTOMIZATION_CONTENT = new String[]{"To customize an item","Please select it ingame","And click the \"customize\" button"};
    /**
     * Maps each token type to its applier selector; only PREMIUM and ITEM_CUSTOMIZATION are
     * registered, in the constructor.
     */
    private final Map<OrderTokenType, TokenApplierSelector> selectorMap = new HashMap<>();
    
    public final H5ELayer layer;
    public final VoidspaceApplicationManager<?> applicationManager;
    public final VoidspaceLoginManager.VoidspaceLoginInfo loginInfo;
    public final GameClient gameClient;
    public final StoreRequestSource storeRequestSource;

    private final H5ELabel walletLabel;
    private final CreditStoreTab creditStoreTab;
    /**
     * Typed as StoreTabBase, so it is cast to Actor when placed in the content cell; it is
     * assigned only during construction to pick the tab shown first.
     */
    private StoreTabBase currentTab;
    private final ProductStoreTab productStoreTab;
    private final OwnedProductTab ownedProductTab;
    private final Cell<?> contentsCell;
    
    public StoreComponent(H5ELayer layer, VoidspaceApplicationManager<?> applicationManager, GameClient gameClient, StoreRequestSource storeRequestSource) {

        this.layer = layer;
        this.applicationManager = applicationManager;
        // Login info is built from the token of the application manager's last join config, so
        // that config must exist before the store is constructed.
        this.loginInfo = new VoidspaceLoginManager.VoidspaceLoginInfo(applicationManager.getLastJoinConfig().loginInfo.token);
        this.gameClient = gameClient;
        this.storeRequestSource = storeRequestSource;
        
        selectorMap.put(OrderTokenType.PREMIUM, new SimpleApplierSelector(this));
        selectorMap.put(OrderTokenType.ITEM_CUSTOMIZATION, new MessageDialogApplierSelector(this, ITEM_CUSTOMIZATION_TITLE, ITEM_CUSTOMIZATION_CONTENT));

        this.top().left();
        this.defaults().top().left();

        Table topTable = new Table();
        this.add(topTable).growX();
        Table tabsTable = new Table();
        tabsTable.left();
        tabsTable.padLeft(10);
        tabsTable.padRight(10);

        Table walletTable = new Table();
        walletTable.setBackground(StyleFactory.INSTANCE.panelStyleBlueCornersSemiTransparent);
        walletLabel = new H5ELabel("Available Credits: 0", layer);
        walletLabel.setAlignment(Align.right);
        walletTable.add(walletLabel).padRight(10).growX();
        
        topTable.add(walletTable).growX().height(32);
        topTable.row();
        topTable.add(tabsTable).left().growX();

        ButtonGroup<H5EButton> tabButtonGroup = new ButtonGroup<>();
        // The minimum check count stays 0 while buttons are added. With libGDX's default minimum
        // of 1, adding the first button would check it at once and run its listener before
        // contentsCell is assigned.
        tabButtonGroup.setMaxCheckCount(1);
        tabButtonGroup.setMinCheckCount(0);

        // The first enabled tab becomes currentTab, in the order credit store, item shop, owned
        // items. This is the same order in which the buttons enter the group.
        if(applicationManager.getAppConfig().creditStoreActive) {
            creditStoreTab = new CreditStoreTab(layer, this);
            H5EButton creditStoreTabButton = ButtonBuilder.inLayer(layer).withStyle("tab-button2").withName("creditStore").withText("Buy Credits").withButtonListener(onTabButtonPressed(creditStoreTab)).build();
            tabsTable.add(creditStoreTabButton);
            tabButtonGroup.add(creditStoreTabButton);
            currentTab = creditStoreTab;
        } else {
            creditStoreTab = null;
        }

        if(applicationManager.getAppConfig().productStoreActive) {
            productStoreTab = new ProductStoreTab(layer, this);
            H5EButton productStoreTabButton = ButtonBuilder.inLayer(layer).withStyle("tab-button2").withName("productStore").withText("Item Shop").withButtonListener(onTabButtonPressed(productStoreTab)).build();
            tabsTable.add(productStoreTabButton);
            tabButtonGroup.add(productStoreTabButton);
            if(currentTab == null) {
                currentTab = productStoreTab;
            }
        } else {
            productStoreTab = null;
        }

        ownedProductTab = new OwnedProductTab(layer, this);
        H5EButton browsePurchasedProductTabButton = ButtonBuilder.inLayer(layer).withStyle("tab-button2").withName("browsePurchasedProduct").withButtonListener(onTabButtonPressed(ownedProductTab)).withText("Your Items").build();
        tabsTable.add(browsePurchasedProductTabButton);
        tabButtonGroup.add(browsePurchasedProductTabButton);
        if(currentTab == null) {
            currentTab = ownedProductTab;
        }

        // The negative top padding pulls the content row 10 units up so it overlaps the tab row.
        this.row().padTop(-10);
        contentsCell = this.add((Actor) currentTab).grow();
        
        // The minimum is raised to 1 only now that contentsCell exists. Checking the group's first
        // button then selects the tab that matches currentTab; for example, with the credit store
        // disabled, button 0 is the item shop.
        tabButtonGroup.setMinCheckCount(1);
        tabButtonGroup.getButtons().get(0).setChecked(true);
    }
    
    /**
     * Returns null for any token type without a registered selector, as HashMap.get does for
     * absent keys.
     */
    public TokenApplierSelector getSelector(OrderTokenType type) {
    	return selectorMap.get(type); 
    }
    
    public void onOpen() {
        updateWallet();
    }

    public void updateWallet() {
        // The label changes only when the wallet service invokes updateWalletLabel with the
        // balance.
        applicationManager.getWalletService().getAndUpdateUserWallet(this::updateWalletLabel);
    }

    public void updateOwnedTokens() {
        ownedProductTab.loadData();
    }

    private void updateWalletLabel(long newValue) {
        // The balance is turned into its decimal string before UPUtils formats it for display.
        walletLabel.setText("Available Credits: " + UPUtils.denomFormatString(""+newValue));
    }

    public void onClose() {
    }

    /**
     * The bound on T lets one tab object go into the cell as an Actor and also receive
     * StoreTabBase callbacks. Because the group allows only one checked button, checking another
     * tab unchecks this one, which takes the else branch and calls onClosed.
     */
    private <T extends Actor & StoreTabBase> Callable1Args<H5EButton> onTabButtonPressed(T tab) {
        return btn -> {
            if (btn.isChecked()) {
                contentsCell.setActor(tab);
                tab.onOpened();
            } else {
                tab.onClosed();
            }
        };
    }

    /**
     * Sends "id", plus "data" only when data is non-null, to the token/apply endpoint, authorised
     * with the last join config's user token. onSuccess runs only when the JSON reply's "status"
     * equals "success". Any other status, including a missing one, is logged and shown in a
     * dialog, and transport errors get a generic failure dialog.
     */
    public void sendApplyTokenRequest(long id, String data, Callable0Args onSuccess) {
        Map<String, String> params = new HashMap<>();
        params.put("id", Long.toString(id));
        if(data != null) {
            params.put("data", data);
        }

        String userToken = applicationManager.getLastJoinConfig().getUserToken();
        applicationManager.getHttpClient().sendApiPOST("token/apply", params, userToken,
                new JsonResponseListenerDelegate(response -> {
                    Object status = response.get("status");
                    if("success".equals(status)) {
                        // The caller's callback runs first; then the owned-items tab closes its
                        // dialogs and reloads its data before the confirmation opens.
                        onSuccess.call();
                        ownedProductTab.closeDialogs();
                        ownedProductTab.loadData();
                        GCInfoDialog.openSimpleOKDialog(layer, "Application Successful", new String[]{"The product was successfully applied"}, null);
                    } else {
                        Log.error("Token-application failed: " + response.toJSONString());
                        // A missing status is shown as "An error occurred: null".
                        GCInfoDialog.openSimpleOKDialog(layer, "Application Failed", new String[]{"An error occurred: "+status}, null);
                    }
                }, err -> {
                    Log.error("Token-application failed", err);
                    GCInfoDialog.openSimpleOKDialog(layer, "Application Failed", new String[]{
                            "An unexpected error occurred.",
                            "Please try again later."
                    }, null);
                })
        );
    }

    public SortedSet<JSONObject> toSortedJSONObjectSet(JSONArray categoriesJson) {
        // Orders by each object's "name" field.
        ReturningCallable1Args<String, JSONObject> nameFieldResolver = o -> o.get("name");
        return toSortedJSONObjectSet(categoriesJson, nameFieldResolver);
    }

    /**
     * Orders objects by the resolved string using String.compareTo, which is case-sensitive, so
     * "Zeta" sorts before "alpha". Objects whose resolved strings are equal count as duplicates in
     * the TreeSet, so only the first is kept; two entries both named "Ships" yield one. Every
     * element must be a JSONObject and the resolver must return non-null strings, or the cast or
     * the comparison throws.
     */
    public SortedSet<JSONObject> toSortedJSONObjectSet(JSONArray categoriesJson, ReturningCallable1Args<String, JSONObject> fieldResolver) {
        SortedSet<JSONObject> categoriesSet = new TreeSet<>((o1,o2) -> {
            return fieldResolver.call(o1).compareTo(fieldResolver.call(o2));
        });
        for(Object o : categoriesJson) {
            categoriesSet.add((JSONObject) o);
        }
        return categoriesSet;
    }

    public ProductStoreTab getProductStoreTab() {
        // Null when the item shop is disabled in the app config.
        return productStoreTab;
    }
    
}
