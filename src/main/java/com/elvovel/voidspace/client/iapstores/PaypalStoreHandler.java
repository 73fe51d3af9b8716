/*
 * Runs a PayPal checkout: it asks the credit server to create a purchase, opens the returned
 * approval page in the browser, and polls the server every five seconds until the purchase
 * finishes or errors. Installation always succeeds immediately. The login, purchase id and polling
 * task are shared by handlePurchase, checkPurchase and dispose and are guarded by the handler's
 * lock. A new purchase overwrites the previous purchase id and login, so polling follows the
 * latest one.
 */
package com.elvovel.voidspace.client.iapstores;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.voidspace.client.JsonResponseListener;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.client.VoidspaceLoginManager;

import java.util.Collections;
import java.util.Map;

public class PaypalStoreHandler extends AbstractIAPStoreHandler {
    /**
     * Appended to the API server URL and sent as the returnUrl in the purchase data.
     */
    private static final String RETURN_URL_ENDPOINT = "api/v1/paypal/orderApproved";
    private VoidspaceLoginManager.VoidspaceLoginInfo loginInfo;
    private long purchaseId;
    /**
     * Polling task; null means no purchase is being watched, and reply handlers use that to ignore
     * late replies.
     */
    private Timer.Task task;

    public PaypalStoreHandler(VoidspaceApplicationManager<?> applicationManager) {
        super(applicationManager);
    }

    @Override
    public String getName() {
        return "paypal";
    }

    @Override
    public void install(Callable1Args<Boolean> onDone) {
        onInstalled(true, onDone);
    }

    @Override
    public synchronized void dispose() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public synchronized void handlePurchase(VoidspaceLoginManager.VoidspaceLoginInfo loginInfo, IAPStoreItem item) {
        this.loginInfo = loginInfo;

        JSONObject purchaseConfig = new JSONObject();
        String returnUrl = applicationManager.getHttpClient().getApiServerUrl() + PaypalStoreHandler.RETURN_URL_ENDPOINT;
        purchaseConfig.put("returnUrl", returnUrl);

        sendPurchaseRequest(loginInfo, itemToCartJson(item), purchaseConfig, json -> {
            // Any status but "success" reports failure with the status as message and starts no
            // polling.
            String status = json.get("status");
            if (!"success".equals(status)) {
                logger.error("Error processing transaction: " + json);
                applicationManager.getStoreManager().handlePurchaseFailed(status);
                return;
            }

            String approveUrl = json.get("approveUrl");
            purchaseId = ((Number) json.get("purchaseId")).longValue();
            // The task is reused across purchases; it reads purchaseId when it runs, so it checks
            // the newest purchase.
            if (task == null) {
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        checkPurchase();
                    }
                };
            }

            // First check after 5 seconds, then every 5 seconds until cancelled.
            Timer.instance().scheduleTask(task, 5, 5);

            Gdx.net.openURI(approveUrl);
        }, ex -> {
            logger.error("Error processing transaction", ex);
            applicationManager.getStoreManager().handlePurchaseFailed(ex.getLocalizedMessage());
        });
    }

    private synchronized void checkPurchase() {
        Map<String, String> params = Collections.singletonMap("purchaseId", Long.toString(purchaseId));
        // Uses the login from the last handlePurchase call.
        applicationManager.getHttpClient().sendApiGET("paypal/getState", params, loginInfo.token, new JsonResponseListener() {
            @Override
            public void handleJsonResponse(JSONObject jsonResponse) {
                // Takes the lock itself because the reply can arrive after checkPurchase has
                // returned.
                synchronized (PaypalStoreHandler.this) {
                    if (task == null)
                        return;

                    try {
                        Object status = jsonResponse.get("status");
                        // A non-success reply is only logged; the task stays scheduled and the
                        // next poll tries again.
                        if (!"success".equals(status)) {
                            logger.warn("Unexpected status when checking purchase: " + jsonResponse.toJSONString());
                            return;
                        }

                        String purchaseState = (String) jsonResponse.get("purchaseState");
                        // ERROR and FINISHED end the purchase; any other state, such as
                        // PAYPAL_CAPTURED, returns below and is checked again five seconds later.
                        if (PaypalCreditPurchaseState.ERROR.toString().equals(purchaseState)) {
                            applicationManager.getStoreManager().handlePurchaseFailed("Error processing purchase");
                        } else if (PaypalCreditPurchaseState.FINISHED.toString().equals(purchaseState)) {
                            applicationManager.getStoreManager().handlePurchaseSuccess();
                        } else {
                            logger.info("Other purchase state: " + purchaseState);
                            return; // Keep the task running to check again
                        }

                        // Reached only after ERROR or FINISHED, so the outcome is reported once
                        // and polling stops.
                        task.cancel();
                        task = null;
                    } catch (Throwable ex) {
                        logger.error("Error processing purchase state", ex);
                    }
                }
            }

            @Override
            public void failed(Throwable t) {
                // A failed request also leaves the task running for the next poll.
                logger.error("Error getting purchase state", t);
            }
        });
    }

    @Override
    public H5EButton setupButton(ButtonBuilder.InitialButtonBuilder buttonBuilder) {
        return buttonBuilder
                .withStyle("credit-button-paypal")
                .build();
    }

    public enum PaypalCreditPurchaseState {
        PAYPAL_CREATED, CREATED, ERROR, PAYPAL_CAPTURED, FINISHED
    }

}
