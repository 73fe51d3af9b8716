/*
 * Store tab that lists the player's owned tokens in a category tree, with detail, apply and gift
 * actions. Opening the tab sends a GET to token/tree. A successful reply rebuilds the tree from
 * nested category JSON, sorted by the store component, and each leaf category parses its tokens
 * into list rows when it is clicked. Selecting a row opens a details dialog. Gifting opens a
 * target dialog whose OK posts to token/gift, and the reply either refreshes everything or reports
 * the error. Only one details dialog and one gift dialog are tracked at a time, and closing the
 * tab closes both.
 */
package com.elvovel.voidspace.client.store;

import com.elvovel.common.shared.util.Log;
import com.elvovel.database.framework.shared.OrderTokenType;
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
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.voidspace.client.JsonResponseListenerDelegate;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.vsdata.shared.RecipeSlotOptionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

public class OwnedProductTab extends GCCategoryItemSplitComponent<OwnedToken> implements StoreTabBase {
    /**
     * Each of the two tracked dialogs is replaced when a new one opens and set back to null when
     * it is closed here.
     */
    private TokenDetailsDialog detailDialog;
    private GiftTargetSelectionDialog giftTargetSelectionDialog;
    private final GCListItemActionHandler<GCGenericINDListItem<OwnedToken>> actionHandler = new GCListItemActionHandler<GCGenericINDListItem<OwnedToken>>() {

        @Override
        protected void onSelectionUpdate(final GCGenericINDListItem<OwnedToken> newItemSelection) {
            // Deselection, and rows without token data, open nothing.
            if (newItemSelection != null && newItemSelection.getData() != null && newItemSelection.getData().data != null) {
                onItemSelected(newItemSelection.getData().data);
            }
        }
    };
    private final StoreComponent storeComponent;
    private final VoidspaceApplicationManager<?> applicationManager;


    public OwnedProductTab(H5ELayer layer, StoreComponent storeComponent) {
        super(layer);
        this.storeComponent = storeComponent;
        applicationManager = storeComponent.applicationManager;

        setBackground(StyleFactory.INSTANCE.panelStyleYellowTopAndBottomBorderSemiTransparent);
    }

    @Override
    public void onClosed() {
        closeDialogs();
    }

    public void closeDialogs() {
        closeDetailDialog();
        closeGiftDialog();
    }

    @Override
    public void onOpened() {
        // Reloads the whole tree from the server on every open.
        this.loadData();
    }

    public void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("storeRequestSource", storeComponent.storeRequestSource.toString());
        String userToken = applicationManager.getLastJoinConfig().getUserToken();
        // The reply goes to updateProductData. Transport errors are only logged, leaving the
        // current tree and list untouched.
        applicationManager.getHttpClient().sendApiGET("token/tree", params, userToken,
                new JsonResponseListenerDelegate(this::updateProductData,
                        err -> Log.error("Error fetching products", err)));
    }

    @SuppressWarnings("unchecked")
    private void updateProductData(JSONObject json) {
        Object status = json.get("status");
        // Any status other than "success" is logged and the tree and list stay as they were.
        if (!"success".equals(status)) {
            Log.error("Error fetching products: " + status);
            return;
        }

        // Both are cleared before rebuilding, so repeated loads don't stack entries.
        itemList.clear();
        categoryInternalTree.clearTree();

        JSONArray categoriesJson = (JSONArray) json.get("categories");
        final SortedSet<JSONObject> sortedSet = storeComponent.toSortedJSONObjectSet(categoriesJson);
        for (JSONObject categoryJson : sortedSet) {
            parseCategory(categoryJson, categoryInternalTree);
        }
    }

    /**
     * Adds one category node, recursing into subcategories. A node with subcategories becomes an
     * expandable category with its children parsed under it. A node with no subcategories but with
     * tokens becomes a clickable item. A node with neither is skipped. The categories array must
     * always be present; tokens is read only when categories is empty.
     */
    private void parseCategory(JSONObject json, GCItemInternalTree internalTree) {
        String name = (String) json.get("name");
        JSONArray categoriesJson = (JSONArray) json.get("categories");
        JSONArray tokensJson = (JSONArray) json.get("tokens");

        // Subcategories take priority: when both arrays are non-empty, the node's own tokens are
        // not shown.
        if (!categoriesJson.isEmpty()) {
            final SortedSet<JSONObject> sortedSet = storeComponent.toSortedJSONObjectSet(categoriesJson);
            GCItemTreeItem current = internalTree.addCategory(name);
            for (JSONObject categoryJson : sortedSet) {
                parseCategory(categoryJson, current);
            }
        } else if (!tokensJson.isEmpty()) {
            // Tokens are parsed from the captured JSON each time the item is clicked, and the
            // right-hand list is rebuilt from scratch.
            internalTree.addItem(name, () -> {
                itemList.clear();

                List<GCGenericINDListItemData<OwnedToken>> list = new ArrayList<>();
                final SortedSet<JSONObject> sortedSet = storeComponent.toSortedJSONObjectSet(tokensJson);
                for (JSONObject tokenJson : sortedSet) {
                    final OwnedToken token = parseOwnedToken(tokenJson);
                    // The row's quantity is the number of ids grouped into the token.
                    list.add(new GCGenericINDListItemData<>(token.name,
                                                            token.iconURL,
                                                            token.description,
                                                            token.quantity,
                                                            token));
                }
                populateRightList(list, actionHandler);
            });
        }
    }

    @SuppressWarnings("unchecked")
    public static OwnedToken parseOwnedToken(JSONObject tokenJson) {
        List<Long> ids = new ArrayList<>();
        JSONArray idsJson = (JSONArray) tokenJson.get("ids");
        for (Object idObj : idsJson) {
            // Each id is converted through Number.longValue, so any JSON numeric type is accepted.
            ids.add(((Number) idObj).longValue());
        }
        String tokenName = (String) tokenJson.get("name");
        String tokenIcon = (String) tokenJson.get("icon");
        String tokenBanner = (String) tokenJson.get("banner");
        String tokenDescription = (String) tokenJson.get("description");
        String tokenTypeStr = (String) tokenJson.get("type");
        boolean applicable = Boolean.TRUE.equals(tokenJson.get("applicable"));
        Object itemFilterJson = tokenJson.get("itemFilter");
        final RecipeSlotOptionData itemFilter;
        // The item filter is optional and is deserialized only when present.
        if (itemFilterJson != null) {
            itemFilter = SerializerFactory.deserialize(itemFilterJson, RecipeSlotOptionData.class);
        } else {
            itemFilter = null;
        }

        final OrderTokenType tokenType = OrderTokenType.valueOf(tokenTypeStr.toUpperCase());

        String generatedBannerBackgroundRarity = (String) tokenJson.get("generatedBannerBackgroundRarity");
        String generatedBannerComparison = (String) tokenJson.get("generatedBannerComparison");
        String generatedBannerIngameShot = (String) tokenJson.get("generatedBannerIngameShot");
        String generatedBannerShot1 = (String) tokenJson.get("generatedBannerShot1");
        String generatedBannerShot2 = (String) tokenJson.get("generatedBannerShot2");

        return new OwnedToken(ids,
                              tokenName,
                              tokenIcon,
                              tokenBanner,
                              tokenDescription,
                              tokenType,
                              itemFilter,
                              applicable,
                              generatedBannerBackgroundRarity,
                              generatedBannerComparison,
                              generatedBannerIngameShot,
                              generatedBannerShot1,
                              generatedBannerShot2);
    }

    /**
     * The store component chooses the selector from the token's type; the selector decides what
     * applying means.
     */
    void selectForApply(OwnedToken token) {
        storeComponent.getSelector(token.type)
                .selectApplierData(token);
    }

    /**
     * Posts one gift request for the token to the given target. Success closes both dialogs,
     * reloads the tree so quantities update, and confirms. target_not_found and same_user go to
     * processGiftingError. Any other status is logged with the whole response and shown in a
     * dialog. A transport error closes only the gift dialog.
     */
    void onGift(OwnedToken token, String target) {
        Map<String, String> params = new HashMap<>();
        // token.id is the first of the grouped ids, so each gift sends a single item from the
        // stack.
        params.put("id", Long.toString(token.id));
        params.put("target", target);
        String userToken = applicationManager.getLastJoinConfig().getUserToken();
        applicationManager.getHttpClient().sendApiPOST("token/gift", params, userToken,
                new JsonResponseListenerDelegate(response -> {
                                                     Object status = response.get("status");
                                                     if ("success".equals(status)) {
                                                         closeGiftDialog();
                                                         closeDetailDialog();
                                                         loadData();
                                                         GCInfoDialog.openSimpleOKDialog(layer,
                                                                                         "Success",
                                                                                         new String[] { "The item was gifted successfully to " + target },
                                                                                         null);

                                                     } else if ("target_not_found".equals(status)) {
                                                         processGiftingError("Target user could not be found");
                                                     } else if ("same_user".equals(status)) {
                                                         processGiftingError("You cannot gift to yourself");
                                                     } else {
                                                         Log.error("Gift failed: " + response.toJSONString());
                                                         GCInfoDialog.openSimpleOKDialog(layer,
                                                                                         "Gift Failed",
                                                                                         new String[] { "An error occurred: " + status },
                                                                                         null);
                                                     }

                                                 },
                        err -> {
                            closeGiftDialog();
                            Log.error("Error on purchase", err);
                            GCInfoDialog.openSimpleOKDialog(layer,
                                                            "Gift Failed",
                                                            new String[] { "An unexpected error occurred.",
                                                                           "Please try again later." },
                                                            null);
                        }));
    }

    /**
     * While the gift dialog is open, the error appears inside it so the player can correct the
     * target; otherwise a separate dialog shows it.
     */
    private void processGiftingError(String error) {
        if (giftTargetSelectionDialog != null && giftTargetSelectionDialog.isOpen()) {
            giftTargetSelectionDialog.showErrorLabel(error);
        } else {
            closeGiftDialog();
            GCInfoDialog.openSimpleOKDialog(layer, "Gift Failed", new String[] { error }, null);
        }
    }

    public void selectForGift(OwnedToken token) {
        // Any earlier gift dialog is closed first, so only one is tracked. The new one is centred
        // after it opens.
        closeGiftDialog();
        giftTargetSelectionDialog = new GiftTargetSelectionDialog(layer, token, this);
        giftTargetSelectionDialog.open();
        giftTargetSelectionDialog.positionProportionally(0.5f, 0.5f);
    }

    private void onItemSelected(OwnedToken token) {
        // Replaces any open details dialog with one for the newly selected token.
        closeDetailDialog();
        detailDialog = new TokenDetailsDialog(layer, token, this);
        detailDialog.open();
        detailDialog.positionProportionally(0.5f, 0.5f);
    }

    private void closeDetailDialog() {
        if (detailDialog != null) {
            detailDialog.close(false);
            // Setting the field to null makes later calls to closeDialogs do nothing for this
            // dialog.
            detailDialog = null;
        }
    }

    private void closeGiftDialog() {
        if (giftTargetSelectionDialog != null) {
            giftTargetSelectionDialog.close(false);
            giftTargetSelectionDialog = null;
        }
    }

}
