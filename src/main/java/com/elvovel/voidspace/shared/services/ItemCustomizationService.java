/*
 * Drives the client-side flow for customizing one inventory item. onCustomize checks that the item
 * is still simulated and not yet customized. loadData then opens a dialog with a loading indicator
 * and requests the user's item-customization tokens over HTTP. parseResponse keeps the tokens
 * whose filter matches the item and sorts them by name, and addTokensToDialog fills the dialog,
 * then asks a server command for matching skins to list as purchasable. Applying a token sends an
 * ItemCustomizationStartPacket, and handleResultPacket closes the dialog and reports the outcome.
 * The customizationDialog and lastObject fields carry state between these asynchronous steps.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.database.framework.shared.OrderTokenType;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.database.framework.shared.store.StoreRequestSource;
import com.elvovel.gamecomponents.client.dialogs.GCCustomizationDialog;
import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.gefcommon.shared.elements.RecipeValidator;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.JsonResponseListenerDelegate;
import com.elvovel.voidspace.client.gui.UILayer;
import com.elvovel.voidspace.client.gui.VoidspaceInventoryItem;
import com.elvovel.voidspace.client.store.OwnedProductTab;
import com.elvovel.voidspace.client.store.OwnedToken;
import com.elvovel.voidspace.client.store.ProductItem;
import com.elvovel.voidspace.shared.communication.packets.ItemCustomizationResultPacket;
import com.elvovel.voidspace.shared.communication.packets.ItemCustomizationStartPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemCustomizationService extends Service implements ClearableService {

    public static final String TAG_CUSTOMIZED = "customized";
    /**
     * The dialog currently shown. Each openDialog call replaces it, and the skin-command callback
     * compares against it to detect that a newer dialog has taken its place.
     */
    private GCCustomizationDialog<OwnedToken, VoidspaceInventoryItem> customizationDialog;
    private final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forService(this, InventoryService.class);

    /**
     * Item passed to the most recent loadData call, which updateList reuses to reload the same
     * item.
     */
    private UPObjectReference lastObject;
    public ItemCustomizationService(final Simulator simulator) {
        super(simulator);
    }

    /**
     * Items that are not simulated are ignored silently. An item that already carries
     * customization data gets an error dialog instead of a token request.
     */
    public void onCustomize(UPObjectReference itemReference) {
        if(!isSimulating(itemReference)){
            return;
        }
        // The flag is read inside a read-only context of the referenced object.
        boolean customized = inReturningReadOnlyContext(itemReference, item -> item.getCoreAspect().hasCustomizationData());
        if(customized) {
            onError("Error customizing item", "Item is already customized");
            return;
        }

        loadData(itemReference);
    }

    private void loadData(UPObjectReference ref) {
        // Stored before the request so that updateList can repeat it later.
        lastObject = ref;
        Map<String, String> params = new HashMap<>();
        params.put("storeRequestSource", StoreRequestSource.CLIENT_ITEM_CUSTOMIZATION.toString());
        params.put("type", OrderTokenType.ITEM_CUSTOMIZATION.toString());
        GameClient gameClient = getGameClient();
        String userToken = gameClient.applicationManager.getLastJoinConfig().getUserToken();
        // The dialog opens before the request is sent, so its loading indicator shows while
        // waiting; the response later fills this same dialog.
        openDialog(ref);
        // Both callbacks run when the HTTP call completes, which is after this method has
        // returned.
        gameClient.applicationManager.getHttpClient().sendApiGET("token/list", params, userToken, new JsonResponseListenerDelegate(json -> parseResponse(json, ref),
            error -> {
                logger().error("Error fetching owned token list for customization", error);
                onError("Error loading owned products", "Unexpected error");
            }
        ));
    }

    private void parseResponse(JSONObject json, UPObjectReference ref) {
        String status = (String) json.get("status");

        if (!"success".equals(status)) {
            logger().error("Error loading owned products: " + status);
            onError("Error loading owned products", status);
            return;
        }

        // The item is checked again because it may have left the simulation while the request was
        // in flight.
        if(!isSimulating(ref)){
            onError("Error customizing item", "Item can not be found");
            return;
        }

        GameObject<String> gameObject = inReturningReadOnlyContext(ref, object -> TypeAccessHelper.asGameObject(object));

        List<OwnedToken> tokens = new ArrayList<>();

        JSONArray tokensJson = (JSONArray)json.get("tokens");
        for (Object tokenObj : tokensJson) {
            JSONObject tokenJson = (JSONObject) tokenObj;
            // A token without an itemFilter is kept for any item. A token with a filter is kept
            // only when the recipe validator matches that filter against this game object,
            // ignoring quantity.
            OwnedToken ownedToken = OwnedProductTab.parseOwnedToken(tokenJson);

            // Test the token against the filters of the product
            if(ownedToken.itemFilter != null) {
                boolean matches = RecipeValidator.INSTANCE.matchesSlotOptionWithoutQuantity(ownedToken.itemFilter, gameObject);
                if(!matches) continue;
            }

            tokens.add(ownedToken);
        }
        // This is case-sensitive String ordering, so a token named "Zebra" sorts before one named
        // "alpha".
        Comparator<OwnedToken> comparator = (o1, o2) -> o1.name.compareTo(o2.name);
        // alphabetically sort the items
        Collections.sort(tokens,comparator);
        
        addTokensToDialog(ref, tokens);
    }

    /**
     * Only sends the apply request and changes no local state; the outcome arrives later through
     * handleResultPacket.
     */
    private void onTokenApplyClicked(OwnedToken token, UPObjectReference ref) {
        ItemCustomizationStartPacket packet = new ItemCustomizationStartPacket();
        packet.setTokenId(token.id);
        packet.setObjectRef(ref);
        packet.setLocal(true);
        getGameClient().getPacketSystem().sendPacket(packet);

    }

    /**
     * Shows a one-line OK dialog whose close callback does nothing.
     */
    private void onError(String title, String message) {
        GCInfoDialog.openSimpleOKDialog(getLayer(), title, new String[] { message }, () -> {
        });
    }

    private void openDialog(UPObjectReference ref) {
            // Closes any earlier dialog before the field is overwritten below.
            clear();
            VoidspaceInventoryItem   item = new VoidspaceInventoryItem(SERVICE_Inventory.get(), ref, false);
            // The inventory item is updated while holding the simulator's monitor, so it does not
            // run at the same time as other code that synchronizes on the simulator.
            synchronized (simulator) {
                item.update();
            }
            customizationDialog = new GCCustomizationDialog<>(getLayer(), "Customize ", item, token -> onTokenApplyClicked(token, ref));
            customizationDialog.open();
            customizationDialog.positionProportionally(0.5f,0.5f);
            customizationDialog.showLoadingIndicator();

    }

    private void addTokensToDialog(UPObjectReference ref, List<OwnedToken> tokens) {
            // Both guards drop stale responses. For example, if the user closed the dialog, or
            // opened it for another item, before the token list arrived, these tokens are
            // discarded.
            if(customizationDialog == null || !customizationDialog.isOpen()) {
                return;
            }

            if(!ref.equals(customizationDialog.getItem().getItemReference())) {
                return;
            }

            // The list is cleared first so that a reload through updateList does not duplicate
            // entries.
            customizationDialog.clearItemsList();
            customizationDialog.hideLoadingIndicator();
            // Dialog is open - add the tokens to the dialog
            for (OwnedToken token : tokens) {
                customizationDialog.addItem(token.name, token.iconURL, token.description, token.quantity,token);
            }
            // The current dialog is captured here. The command callback adds purchasable entries
            // only if no newer dialog has replaced it in the meantime.
            GCCustomizationDialog<OwnedToken, VoidspaceInventoryItem> dialog = customizationDialog;
            getGameClient().getClientCommandService().execute(SimpleCommands.CMD_FindMatchingSkinsForItem, ref.getUid(), null, array -> {
                if (customizationDialog == dialog)
                    addAvailableToBuy(array,tokens);
            },exception -> exception.printStackTrace());
    }

    /**
     * Sorts the skin array by name in place, fetches the wallet asynchronously to show the credit
     * count, and adds each entry as a purchasable item. For example, cost 500 gives "500 credits",
     * which becomes "500 credits (owned)" when an owned token is named "<name> (Single Use)".
     */
    public void addAvailableToBuy(JSONArray array,List<OwnedToken> tokens) {
        String description = "";
        Collections.sort(array, Comparator.comparing(r -> ((JSONObject)r).getString("name")));
        getGameClient().applicationManager.getWalletService().getUserWallet(wallet -> customizationDialog.setCreditsCount(wallet));

        for(int i = 0;i<array.size();i++) {
            JSONObject entry = (JSONObject)array.get(i);

            long orderId = entry.getLong("id");
            String orderName = entry.getString("name");
            long orderCost = entry.getLong("cost");
            String orderIcon = entry.getStringOrNull("icon");
            String orderBanner = entry.getStringOrNull("banner");
            description = entry.getString("description", "");
            boolean applicable = entry.getBoolean("applicable");
            boolean isAutoCustomization = entry.getBoolean("autoCustomization", false);
            // The skill cost is read only for auto-customization entries; every other entry gets
            // -1.
            long customizationSkillPrice = isAutoCustomization ? entry.getLong("customizationSkillCost") : -1L;
            String generatedBannerBackgroundRarity = entry.getStringOrNull("generatedBannerBackgroundRarity");
            String generatedBannerComparison = entry.getStringOrNull("generatedBannerComparison");
            String generatedBannerIngameShot = entry.getStringOrNull("generatedBannerIngameShot");
            String generatedBannerShot1 = entry.getStringOrNull("generatedBannerShot1");
            String generatedBannerShot2 = entry.getStringOrNull("generatedBannerShot2");
            String price = orderCost + " credits";

            // An entry counts as owned when a token's name equals the skin name followed by "
            // (Single Use)". The loop stops at the first match, so the suffix is appended at most
            // once.
            for(OwnedToken token : tokens) {

                if(token.name.equals(orderName + " (Single Use)")) {
                    price += " (owned)";
                    break;
                }
            }

            ProductItem productItem = new ProductItem(orderId, orderName, orderCost, orderIcon, orderBanner, description, applicable, isAutoCustomization, customizationSkillPrice, generatedBannerBackgroundRarity, generatedBannerComparison, generatedBannerIngameShot, generatedBannerShot1, generatedBannerShot2);
            // Clicking the entry opens the store's details dialog for the ProductItem built above.
            customizationDialog.addAvailableItem(orderName, orderIcon, description, 0, price, () -> openProductDialog(productItem), false);
        }
    }

    public void openProductDialog(ProductItem productItem){
        // This service is handed to the store's details dialog together with the product.
        getGameClient().applicationManager.getLoginManager().getStoreDialog().getStoreComponent().getProductStoreTab().openDetailsDialogForItem(productItem, getLayer(), this);
    }

    /**
     * Reloads the tokens for lastObject. loadData reopens the dialog through openDialog, which
     * first closes the current one.
     */
    public void updateList() {
        customizationDialog.clearItemsList();
        loadData(lastObject);
    }

    /**
     * The dialog is closed for every result. SUCCESS only shows the packet's message as a system
     * message. The three known failures show fixed texts. Any other result shows the packet
     * message split into lines, so "a\nb" becomes two lines, or "Unexpected error" when the
     * message is null.
     */
    public void handleResultPacket(ItemCustomizationResultPacket packet) {
        clear();
        String title;
        String[] message;
        switch (packet.getResult()) {
            case SUCCESS:
                getGameClient().showSystemMessage(packet.getMessage());
                return;
            case BAD_TOKEN:
                title = "Customization failed";
                message = new String[]{"Error customizing the item", "The customization token is not valid"};
                break;
            case OBJECT_NOT_FOUND:
                title = "Customization failed";
                message = new String[]{"Error customizing the item", "The object could not be found"};
                break;
            case OBJECT_ALREADY_CUSTOMIZED:
                title = "Customization failed";
                message = new String[]{"Error customizing the item", "The object has been customized before - it can't be customized a second time"};
                break;
            default:
                title = "Customization failed";
                if(packet.getMessage()!=null) {
                    message = packet.getMessage().split("\n");
                }
                else {
                    message = new String[]{"Unexpected error"};
                }
                break;
        }
        GCInfoDialog.openSimpleOKDialog(getLayer(), title, message, () -> {
        });

    }

    private UILayer getLayer() {
        return getGameClient().getGraphicsEngine().getUILayer();
    }

    private GameClient getGameClient() {
        return (GameClient)simulator.getGameClient();
    }

    @Override
    public void clear() {
        if(customizationDialog != null) {
            customizationDialog.close(false);
        }
    }

}
