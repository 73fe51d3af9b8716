/*
 * Connects a gdx-pay PurchaseManager to the game's credit server. install first fetches the
 * server's store item list, maps each external store identifier to the server's numeric item id,
 * and installs the purchase manager with one consumable offer per identifier. The inner observer
 * reports the install result back through onInstalled. A purchase is started with the item's
 * external id. When the platform store reports a completed transaction, the observer sends the
 * transaction data and the mapped item id to the server, then signals success or failure to the
 * store manager.
 */
package com.elvovel.voidspace.client.iapstores;

import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.voidspace.client.JsonResponseListener;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.client.VoidspaceLoginManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class GdxPayIAPStoreHandler<T extends PurchaseManager> extends AbstractIAPStoreHandler {
    /**
     * Login used when the observer forwards a transaction; it is the one passed to the latest
     * handlePurchase call.
     */
    private VoidspaceLoginManager.VoidspaceLoginInfo lastLoginInfo;
    protected T purchaseManager;
    protected StorePurchaseObserver purchaseObserver;
    /**
     * External store identifier to server item id, replaced as a whole on each successful
     * store-list load.
     */
    private final Map<String, Long> externalIdMap = new HashMap<>();

    public GdxPayIAPStoreHandler(VoidspaceApplicationManager<?> applicationManager) {
        super(applicationManager);
    }

    protected JSONObject transactionToDataJson(Transaction transaction) {
        JSONObject json = new JSONObject();
        json.put("identifier", transaction.getIdentifier());
        json.put("requestId", transaction.getRequestId());
        json.put("orderId", transaction.getOrderId());
        json.put("userId", transaction.getUserId());
        json.put("cost", transaction.getPurchaseCost());
        json.put("transactionData", transaction.getTransactionData());
        json.put("transactionSignature", transaction.getTransactionDataSignature());
        return json;
    }

    @Override
    public void install(Callable1Args<Boolean> onDone) {
        purchaseManager = createPurchaseManager();
        // The observer is created before the HTTP request because the request's failure callback
        // reports through it.
        purchaseObserver = new StorePurchaseObserver(onDone);

        logger.info("Sending fetchStoreItemList request for setting up the PurchaseManagerConfig");
        applicationManager.getHttpClient().sendApiGET("credits/fetchStoreItemList",
                Collections.emptyMap(), null, new JsonResponseListener() {
                    @Override
                    public void handleJsonResponse(JSONObject json) {
                        handleStoreResponse(json);
                    }

                    @Override
                    public void failed(Throwable t) {
                        purchaseObserver.handleInstallError(new IllegalStateException("Error fetching store ids", t));
                    }
                });
    }

    private void handleStoreResponse(JSONObject jsonResponse) {
        // Parsed into a local map first so a bad response leaves the field's previous mapping
        // untouched.
        Map<String, Long> externalIdMap = new HashMap<>();

        try {
            Object status = jsonResponse.get("status");
            // Any status other than the string "success", including a missing one, ends install as
            // failed.
            if (!"success".equals(status)) {
                purchaseObserver.handleInstallError(new IllegalStateException("Error fetching store ids: " + status));
                return;
            }

            JSONArray array = (JSONArray) jsonResponse.get("items");
            // Each item needs a string externalId and a numeric id; a wrong type raises
            // ClassCastException, caught below. A repeated externalId keeps the last id.
            for (Object obj : array) {
                JSONObject json = (JSONObject) obj;
                String externalId = (String) json.get("externalId");
                // Going through Number accepts whichever numeric type the JSON parser produced.
                long id = ((Number) json.get("id")).longValue();
                externalIdMap.put(externalId, id);
            }

            logger.info("Loaded items from store for externalIds: " + array.toJSONString());
        } catch (ClassCastException e) {
            purchaseObserver.handleInstallError(new IllegalStateException("Error processing fetchStoreIds-response", e));
            return;
        }

        PurchaseManagerConfig config = generatePurchaseManagerConfigFromExternalIdMap(externalIdMap);
        logger.info("Calling store install");
        // The install result arrives later through purchaseObserver's handleInstall or
        // handleInstallError.
        purchaseManager.install(purchaseObserver, config, true);
    }

    protected PurchaseManagerConfig generatePurchaseManagerConfigFromExternalIdMap(Map<String, Long> externalIdMap) {
        PurchaseManagerConfig config = new PurchaseManagerConfig();
        // Copied into the field so the observer can map transaction identifiers back to item ids;
        // an empty map yields a config with no offers.
        this.externalIdMap.clear();
        this.externalIdMap.putAll(externalIdMap);

        for (String externalId : externalIdMap.keySet()) {
            config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(externalId));
        }
        return config;
    }

    @Override
    public void dispose() {
        purchaseManager.dispose();
        // With the manager nulled, later handlePurchase calls return without doing anything.
        purchaseManager = null;
        purchaseObserver = null;
    }

    @Override
    public void handlePurchase(VoidspaceLoginManager.VoidspaceLoginInfo loginInfo, IAPStoreItem item) {
        if (purchaseManager == null) {
            return;
        }
        lastLoginInfo = loginInfo;
        // The outcome is delivered through StorePurchaseObserver's purchase callbacks.
        purchaseManager.purchase(item.externalId);
    }

    protected abstract T createPurchaseManager();

    private class StorePurchaseObserver implements PurchaseObserver {
        private final Callable1Args<Boolean> onDone;

        public StorePurchaseObserver(Callable1Args<Boolean> onDone) {
            this.onDone = onDone;
        }

        @Override
        public void handleInstall() {
            onInstalled(true, onDone);
        }

        @Override
        public void handleInstallError(Throwable e) {
            logger.error("Error installing purchase-manager", e);
            onInstalled(false, onDone);
        }

        @Override
        public void handleRestore(Transaction[] transactions) {
        }

        @Override
        public void handleRestoreError(Throwable e) {
        }

        @Override
        public void handlePurchase(Transaction transaction) {
            // We ignore transactions that are not purchased
            if (!transaction.isPurchased())
                return;

            JSONObject dataJson = transactionToDataJson(transaction);

            // Relies on the identifier having been among those loaded during install.
            Long id = externalIdMap.get(transaction.getIdentifier());
            JSONObject cartJson = itemIdToCartJson(id);

            // The server's status decides the outcome: "success" fires purchase success, and
            // anything else is logged and its status passed on as the failure message.
            sendPurchaseRequest(lastLoginInfo, cartJson, dataJson, json -> {
                String status = json.get("status");
                if ("success".equals(status)) {
                    applicationManager.getStoreManager().handlePurchaseSuccess();
                    return;
                }

                logger.error("Error processing transaction: " + json);
                applicationManager.getStoreManager().handlePurchaseFailed(status);
            }, ex -> {
                logger.error("Error processing transaction", ex);
                applicationManager.getStoreManager().handlePurchaseFailed(ex.getLocalizedMessage());
            });
        }

        @Override
        public void handlePurchaseError(Throwable e) {
            // Store-side errors and cancellations go straight to the store manager without
            // contacting the server.
            applicationManager.getStoreManager().handlePurchaseFailed(e.getLocalizedMessage());
        }

        @Override
        public void handlePurchaseCanceled() {
            applicationManager.getStoreManager().handlePurchaseCancelled();
        }
    }
}
