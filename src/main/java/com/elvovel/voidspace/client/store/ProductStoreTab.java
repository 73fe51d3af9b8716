/*
 * Store tab that loads the product catalogue from the server each time it opens and builds a
 * category tree from it. Choosing a leaf category fills the right-hand list with ProductItems, and
 * choosing an item opens a ProductDetailsDialog. The dialog's buttons call onBuy or onBuyAuto,
 * which POST to product/buy. The tab holds at most one dialog at a time. closeDetailsDialog closes
 * it and also fires updateList on any customization service callback stored when the dialog was
 * opened.
 */
package com.elvovel.voidspace.client.store;

import com.elvovel.common.shared.util.Log;
import com.elvovel.database.framework.shared.OrderAutoCustomizationType;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.components.GCGenericINDListItem;
import com.elvovel.gamecomponents.client.components.GCGenericINDListItemData;
import com.elvovel.gamecomponents.client.components.GCItemInternalTree;
import com.elvovel.gamecomponents.client.components.GCItemTreeItem;
import com.elvovel.gamecomponents.client.dialogs.GCCategoryItemSplitComponent;
import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.voidspace.client.JsonResponseListenerDelegate;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.shared.services.ItemCustomizationService;
import com.elvovel.voidspace.shared.services.SkillCustomizationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

public class ProductStoreTab extends GCCategoryItemSplitComponent<ProductItem> implements StoreTabBase {

    /**
     * At most one dialog is held; every opening path calls closeDetailsDialog first.
     */
    private ProductDetailsDialog detailsDialog;
    /**
     * Callbacks stored by openDetailsDialogForItem and openDetailsDialogForSkill; each gets one
     * updateList call from closeDetailsDialog and is then cleared.
     */
    private ItemCustomizationService itemService;
    private SkillCustomizationService skillService;

    /**
     * Ignores null selections and list entries without a ProductItem, and opens the details dialog
     * for anything else.
     */
    private final GCListItemActionHandler<GCGenericINDListItem<ProductItem>> actionHandler = new GCListItemActionHandler<GCGenericINDListItem<ProductItem>>() {
        @Override
        protected void onSelectionUpdate(GCGenericINDListItem<ProductItem> newItemSelection) {
            if (newItemSelection == null) return;

            final GCGenericINDListItemData<ProductItem> itemData = newItemSelection.getData();
            if (itemData == null || itemData.data == null) return;

            ProductStoreTab.this.onItemSelected(itemData.data);
        }
    };

    private final StoreComponent storeComponent;
    private final VoidspaceApplicationManager<?> applicationManager;


    public ProductStoreTab(H5ELayer layer, StoreComponent storeComponent) {
        super(layer);

        this.storeComponent = storeComponent;
        this.applicationManager = storeComponent.applicationManager;

        setBackground(StyleFactory.INSTANCE.panelStyleYellowTopAndBottomBorderSemiTransparent);
    }

    private void onItemSelected(ProductItem data) {
        // Closing first keeps a single dialog and fires any pending service callback before the
        // new dialog appears.
        closeDetailsDialog();

        detailsDialog = new ProductDetailsDialog(layer, data, this);
        detailsDialog.open();
        detailsDialog.positionProportionally(0.5f, 0.5f);
    }

    /**
     * The callback is stored after closeDetailsDialog; the other order would let the close
     * immediately call updateList on the new callback and discard it.
     */
    public void openDetailsDialogForItem(ProductItem data, H5ELayer layer, ItemCustomizationService callback){
        closeDetailsDialog();

        detailsDialog = new ProductDetailsDialog(layer, data, this);
        detailsDialog.open();
        detailsDialog.positionProportionally(0.5f, 0.5f);

        itemService = callback;
    }

    public void openDetailsDialogForSkill(ProductItem data, H5ELayer layer, SkillCustomizationService callback){
        closeDetailsDialog();

        detailsDialog = new ProductDetailsDialog(layer, data, this);
        detailsDialog.open();
        detailsDialog.positionProportionally(0.5f, 0.5f);

        skillService = callback;
    }

    /**
     * Each step is null-guarded and clears its field, so calling this twice in a row does nothing
     * the second time.
     */
    private void closeDetailsDialog() {
        if (detailsDialog != null) {
            detailsDialog.close(false);
            detailsDialog = null;
        }
        if (itemService != null) {
            itemService.updateList();
            itemService = null;
        }
        if (skillService != null) {
            skillService.updateList();
            skillService = null;
        }
    }

    @Override
    public void onClosed() {
        closeDetailsDialog();
    }

    @Override
    public void onOpened() {
        // Reloads on every open, so catalogue and prices reflect the server's current state.
        loadData();
    }

    public void loadData(){
        Map<String, String> params = new HashMap<>();
        params.put("storeRequestSource", storeComponent.storeRequestSource.toString());

        String userToken = applicationManager.getLastJoinConfig().getUserToken();

        // Success goes to updateProductData; a transport error is only logged and the existing
        // tree is left as it was.
        applicationManager.getHttpClient().sendApiGET("product/listProducts", params, userToken,new JsonResponseListenerDelegate(this::updateProductData, error -> Log.error("Error fetching products", error)));
    }

    private void updateProductData(JSONObject json){
        Object status = json.get("status");
        // Any status other than "success", including a missing one, is logged and the current tree
        // and list are kept.
        if(!"success".equals(status)){
            Log.error("Error fetching products: "+status);
            return;
        }

        // Cleared before rebuilding so repeated loads do not duplicate categories or items.
        categoryInternalTree.clearTree();
        itemList.clear();

        JSONArray categoriesJson = (JSONArray) json.get("categories");
        Set<JSONObject> sortedSet = storeComponent.toSortedJSONObjectSet(categoriesJson);
        for (JSONObject categoryJson : sortedSet) {
            parseCategory(categoryJson, categoryInternalTree);
        }
    }


    /**
     * Recursive: a category with subcategories becomes a tree branch; otherwise a category with
     * orders becomes a clickable leaf; a category with neither adds nothing. Subcategories take
     * precedence, so orders on a category that also has subcategories are not shown.
     */
    private void parseCategory(JSONObject json, GCItemInternalTree internalTree){
        String name = (String)json.get("name");

        JSONArray categoriesJson = (JSONArray) json.get("categories");
        JSONArray ordersJson = (JSONArray) json.get("orders");

        // Both arrays are read without null checks, so each category JSON is expected to carry
        // "categories" and "orders".
        if (!categoriesJson.isEmpty()) {
            Set<JSONObject> sortedSet = storeComponent.toSortedJSONObjectSet(categoriesJson);
            GCItemTreeItem current = internalTree.addCategory(name);
            for (JSONObject categoryJson : sortedSet) {
                parseCategory(categoryJson, current);
            }
        }else if (!ordersJson.isEmpty()) {
            // The leaf action runs each time the leaf is chosen and rebuilds all ProductItems from
            // the captured orders array.
            internalTree.addItem(name, () -> {
                itemList.clear();

                SortedSet<JSONObject> orderSet = storeComponent.toSortedJSONObjectSet(ordersJson);

                List<GCGenericINDListItemData<ProductItem>> items = new ArrayList<>();
                for (JSONObject orderJson : orderSet) {
                    long orderId = orderJson.getLong("id");
                    String orderName = orderJson.getString("name");
                    long orderCost = orderJson.getLong("cost");
                    String orderIcon = orderJson.getStringOrNull("icon");
                    String orderBanner = orderJson.getStringOrNull("banner");
                    String orderDescription = orderJson.getStringOrNull("description");
                    boolean applicable = orderJson.getBoolean("applicable");
                    // autoCustomization defaults to false when absent; customizationSkillCost is
                    // read only when it is true, otherwise the price is -1.
                    boolean isAutoCustomization = orderJson.getBoolean("autoCustomization", false);
                    long customizationSkillPrice = isAutoCustomization ? orderJson.getLong("customizationSkillCost") : -1;

                    String generatedBannerBackgroundRarity = orderJson.getStringOrNull("generatedBannerBackgroundRarity");
                    String generatedBannerComparison = orderJson.getStringOrNull("generatedBannerComparison");
                    String generatedBannerIngameShot = orderJson.getStringOrNull("generatedBannerIngameShot");
                    String generatedBannerShot1 = orderJson.getStringOrNull("generatedBannerShot1");
                    String generatedBannerShot2 = orderJson.getStringOrNull("generatedBannerShot2");


                    ProductItem productItem = new ProductItem(orderId, orderName, orderCost, orderIcon, orderBanner, orderDescription, applicable, isAutoCustomization, customizationSkillPrice, generatedBannerBackgroundRarity, generatedBannerComparison, generatedBannerIngameShot, generatedBannerShot1, generatedBannerShot2);
                    items.add(new GCGenericINDListItemData<>(productItem.name, productItem.iconURL, productItem.description, productItem));
                }

                // Passing actionHandler makes selecting a listed item open its details dialog.
                populateRightList(items, actionHandler);

            });
        }
    }

    /**
     * Package-private entry point used by the details dialog; it adds autoCustomizationType to the
     * id sent by onBuy.
     */
    void onBuyAuto(ProductItem item, OrderAutoCustomizationType autoCustomizationType) {
        Map<String, String> params = new HashMap<>();
        params.put("id", Long.toString(item.id));
        params.put("autoCustomizationType", autoCustomizationType.toString());
        processBuy(params);
    }

    void onBuy(ProductItem item) {
        Map<String, String> params = new HashMap<>();
        params.put("id", Long.toString(item.id));
        processBuy(params);
    }

    private void processBuy(Map<String, String> params) {
        String userToken = applicationManager.getLastJoinConfig().getUserToken();

        // The wallet is refreshed on any server reply, success or not. On success the dialog is
        // closed, which also fires any stored service callback, and owned tokens are reloaded. A
        // transport error is only logged and refreshes nothing.
        applicationManager.getHttpClient().sendApiPOST("product/buy", params, userToken, new JsonResponseListenerDelegate(response -> {
            Object status = response.get("status");
            storeComponent.updateWallet();
            if ("success".equals(status)) {
                closeDetailsDialog();
                storeComponent.updateOwnedTokens();
                GCInfoDialog.openSimpleOKDialog(layer, "Purchase Successful", new String[]{"The purchase was successful"}, null);
            } else {
                Log.error("Purchase failed: " + response.toJSONString());
                GCInfoDialog.openSimpleOKDialog(layer, "Purchase Failed", new String[]{"An error occurred: " + status}, null);
            }

        }, err -> Log.error("Error on purchase", err)));
    }
}
