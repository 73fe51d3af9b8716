/*
 * Client-side flow for customizing a skill with owned tokens and buyable skins. onCustomize opens
 * a dialog in a loading state and requests the user's tokens over HTTP; the reply is parsed,
 * sorted by name and added to the dialog. That step then runs a command lookup of matching skins,
 * which are listed as purchasable with a credits price. Choosing a token posts an apply request,
 * closes the dialog and, on success, tells the user and runs the caller's callback. Only one
 * dialog is tracked at a time, and lastSkill lets updateList repeat the last request.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.util.Log;
import com.elvovel.database.framework.shared.OrderTokenType;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.database.framework.shared.store.StoreRequestSource;
import com.elvovel.gamecomponents.client.dialogs.GCCustomizationDialog;
import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.JsonResponseListenerDelegate;
import com.elvovel.voidspace.client.gui.SkillInventoryItemLike;
import com.elvovel.voidspace.client.gui.UILayer;
import com.elvovel.voidspace.client.store.OwnedProductTab;
import com.elvovel.voidspace.client.store.OwnedToken;
import com.elvovel.voidspace.client.store.ProductItem;
import com.elvovel.vsdata.shared.SkillData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkillCustomizationService extends Service implements ClearableService {

    /**
     * The one open dialog, or null when none is open; replies that arrive after it is closed or
     * replaced are discarded by checks against this field.
     */
    private GCCustomizationDialog<OwnedToken, SkillInventoryItemLike> customizationDialog;
    /**
     * Skill from the most recent onCustomize call, reused by updateList.
     */
    private SkillData lastSkill;

    public SkillCustomizationService(Simulator simulator) {
        super(simulator);
    }

    public void onCustomize(SkillData skillData, Callable0Args onSuccess) {
        lastSkill = skillData;
        Map<String, String> params = new HashMap<>();
        params.put("storeRequestSource", StoreRequestSource.CLIENT_SKILL_CUSTOMIZATION.toString());
        // Requests both customization token types at once as a comma-separated list, filtered to
        // this skill's id.
        params.put("type", OrderTokenType.SKILL_CONSTRUCT_CUSTOMIZATION + "," + OrderTokenType.SKILL_FOCUS_CUSTOMIZATION);
        params.put("filterData", skillData.id.toString());
        GameClient gameClient = getGameClient();
        String userToken = gameClient.applicationManager.getLastJoinConfig().getUserToken();
        // The dialog is opened before the request is sent, so addTokensToDialog finds it open when
        // the reply comes back; an error reply opens a separate error dialog.
        openDialog(skillData, onSuccess);
        gameClient.applicationManager.getHttpClient().sendApiGET("token/list", params, userToken, new JsonResponseListenerDelegate((json) -> parseResponse(json, skillData), (err) -> {
            logger().error("Error fetching owned token list for customization", err);
            onError("Error loading owned products", "Unexpected error");
        }));
    }

    private void parseResponse(JSONObject json, SkillData skillData) {
        String status = (String) json.get("status");
        // Any status other than "success" shows an error dialog and stops, leaving the
        // customization dialog in its loading state.
        if (!"success".equals(status)) {
            logger().error("Error loading owned products: " + status);
            onError("Error loading owned products", status);
            return;
        }

        List<OwnedToken> tokens = new ArrayList<>();

        JSONArray tokensJson = (JSONArray) json.get("tokens");
        for (Object tokenObj : tokensJson) {
            JSONObject tokenJson = (JSONObject) tokenObj;
            OwnedToken ownedToken = OwnedProductTab.parseOwnedToken(tokenJson);
            tokens.add(ownedToken);
        }
        // Tokens are shown in ascending order of name; compareTo is case-sensitive, so uppercase
        // names sort before lowercase ones.
        Comparator<OwnedToken> comparator = (o1, o2) -> o1.name.compareTo(o2.name);

        Collections.sort(tokens, comparator);

        addTokensToDialog(skillData, tokens);
    }

    private void onTokenApplyClicked(OwnedToken token, SkillData skillData, Callable0Args onSuccess) {
        Map<String, String> params = new HashMap<>();

        params.put("id", Long.toString(token.id));

        params.put("storeRequestSource", StoreRequestSource.CLIENT_SKILL_CUSTOMIZATION.toString());
        params.put("data", skillData.id.toString());

        String userToken = getGameClient().applicationManager.getLastJoinConfig().getUserToken();

        // The dialog is closed as soon as any reply arrives, whether it reports success or
        // failure; only a transport error leaves it open.
        getGameClient().applicationManager.getHttpClient().sendApiPOST("token/apply",
                params,
                userToken,
                new JsonResponseListenerDelegate(
                        (response) -> {
                            // Closing customization dialog
                            closeDialog();

                            Object status = response.get("status");
                            if ("success".equals(status)) {
                                getGameClient().showSystemMessage("Successfully customized skill " + skillData.getName() + " with " + token.name);
                                // The caller's callback runs only for a "success" status, after
                                // the system message.
                                onSuccess.call();
                            } else {
                                Log.error("Purchase failed: " + response.toJSONString());
                                GCInfoDialog.openSimpleOKDialog(getLayer(), "Application Failed", new String[]{"An error occurred: " + status}, null);

                            }
                        },
                        (err) -> {
                            Log.error("Error on purchase", err);
                            GCInfoDialog.openSimpleOKDialog(getLayer(), "Application Failed", new String[]{"An unexpected error occurred.", "Please try again later."}, null);
                        }
                )
        );
    }

    private void onError(String title, String message) {
        GCInfoDialog.openSimpleOKDialog(getLayer(), title, new String[]{message}, () -> {});
    }

    private void openDialog(SkillData skill, Callable0Args onSuccess) {

        // Just in case there is already a dialog open
        closeDialog();

        SkillInventoryItemLike skillItemLike = new SkillInventoryItemLike(skill);
        // Applying a token from this dialog uses the skill and callback given to onCustomize, so
        // each dialog applies to its own skill.
        customizationDialog = new GCCustomizationDialog<>(getLayer(), "Customize ", skillItemLike,
                (token) -> onTokenApplyClicked(token, skill, onSuccess)
        );
        customizationDialog.open();
        customizationDialog.positionProportionally(0.5f, 0.5f);

        customizationDialog.showLoadingIndicator();

    }

    private void addTokensToDialog(SkillData skillData, List<OwnedToken> tokens) {

        // Drops the token list if the dialog was closed or replaced, or now shows a different
        // skill than the one requested, so a slow reply cannot fill the wrong dialog.
        if (customizationDialog == null || !customizationDialog.isOpen() || !skillData.equals(customizationDialog.getItem().getRawEntity()))
            return;

        customizationDialog.clearItemsList();
        customizationDialog.hideLoadingIndicator();

        for (OwnedToken token : tokens) {
            customizationDialog.addItem(token.name, token.iconURL, token.description, token.quantity, token);
        }

        // Captures the current dialog, so the skin lookup's reply is applied only if no other
        // dialog has replaced it in the meantime.
        GCCustomizationDialog<OwnedToken, SkillInventoryItemLike> dialog = customizationDialog;
        getGameClient().getClientCommandService().execute(SimpleCommands.CMD_FindMatchingSkinsForSkill, skillData.id, (array) -> {
            if (customizationDialog == dialog)
                addAvailableToBuy(array, tokens);
        }, Throwable::printStackTrace);

    }

    public void addAvailableToBuy(JSONArray array, List<OwnedToken> tokens){
        String description = "";
        // The credits count is filled in through the wallet callback, separately from the listing
        // below.
        getGameClient().applicationManager.getWalletService().getUserWallet(wallet -> customizationDialog.setCreditsCount(wallet));

        Collections.sort(array, Comparator.comparing(r -> ((JSONObject)r).getString("name")));

        for (int i = 0; i < array.size(); i++) {
            JSONObject entry = (JSONObject) array.get(i);
            long orderId = entry.getLong("id");

            String orderName = entry.getString("name");
            long orderCost = entry.getLong("cost");
            String orderIcon = entry.getStringOrNull("icon");
            String orderBanner = entry.getStringOrNull("banner");
            // An entry without a description shows an empty description.
            description = entry.getString("description", "");
            boolean applicable = entry.getBoolean("applicable");
            boolean isAutoCustomization = entry.getBoolean("autoCustomization", false);
            // Auto-customization entries are priced by customizationSkillCost instead of cost;
            // both prices are kept on the ProductItem.
            long customizationSkillPrice = isAutoCustomization ? entry.getLong("customizationSkillCost") : orderCost;
            String generatedBannerBackgroundRarity = entry.getStringOrNull("generatedBannerBackgroundRarity");
            String generatedBannerComparison = entry.getStringOrNull("generatedBannerComparison");
            String generatedBannerIngameShot = entry.getStringOrNull("generatedBannerIngameShot");
            String generatedBannerShot1 = entry.getStringOrNull("generatedBannerShot1");
            String generatedBannerShot2 = entry.getStringOrNull("generatedBannerShot2");

            // Example: an entry named "Nova" priced 120 shows "120 credits", or "120 credits
            // (owned)" when a token named "Nova" or "Nova (Skill Use)" is among the owned tokens.
            String price = customizationSkillPrice + " credits";
            for (OwnedToken token : tokens) {
                if (token.name.equals(orderName + " (Skill Use)") || token.name.equals(orderName)) {
                    price += " (owned)";
                    break;
                }
            }

            ProductItem productItem = new ProductItem(orderId, orderName, orderCost, orderIcon, orderBanner, description, applicable, isAutoCustomization, customizationSkillPrice, generatedBannerBackgroundRarity, generatedBannerComparison, generatedBannerIngameShot, generatedBannerShot1, generatedBannerShot2);
            // Each buyable entry opens the store detail dialog for its ProductItem and passes this
            // service along with it.
            customizationDialog.addAvailableItem(orderName, orderIcon, description, 0, price, () -> openProductDialog(productItem), false);
        }

    }

    public void openProductDialog(ProductItem productItem) {
        getGameClient().applicationManager.getLoginManager().getStoreDialog().getStoreComponent().getProductStoreTab().openDetailsDialogForSkill(productItem, getLayer(), this);
    }

    /**
     * Empties the list, then repeats the full onCustomize flow for lastSkill with a no-op success
     * callback, which closes the current dialog and opens a new one in its place.
     */
    public void updateList(){
        customizationDialog.clearItemsList();
        onCustomize(lastSkill, () -> {});
    }

    private UILayer getLayer() {
        return getGameClient().getGraphicsEngine().getUILayer();
    }

    private GameClient getGameClient() {
        return (GameClient) simulator.getGameClient();
    }

    @Override
    public void clear() {
        closeDialog();
    }

    private void closeDialog() {
        if (customizationDialog == null)
            return;
        // Setting the field to null after closing is what makes pending replies for this dialog be
        // ignored.
        customizationDialog.close(false);
        customizationDialog = null;
    }

}
