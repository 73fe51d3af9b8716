/*
 * Gets the user's credit balance from the credits/fetchWallet API and caches it. getUserWallet
 * answers from the cache once a fetch has succeeded and otherwise starts one.
 * getAndUpdateUserWallet always sends a request that uses the token from the last join config. The
 * response handler stores the amount under the instance lock and then passes it to the caller's
 * callback.
 */
package com.elvovel.voidspace.client.services;

import com.badlogic.gdx.Gdx;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.voidspace.client.JsonResponseListener;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class WalletService {

    private final Logger logger = Logger.getLogger(getClass());

    private final VoidspaceApplicationManager<?> applicationManager;

    /**
     * Meaningful only once loaded is true; both fields are written together inside the instance
     * lock.
     */
    private long currentValue;

    private boolean loaded;

    public WalletService(VoidspaceApplicationManager<?> applicationManager) {
        this.applicationManager = applicationManager;
    }

    /**
     * Synchronized so that its reads of loaded and currentValue match the locked write in the
     * response handler. Calls made before the first response each start their own request.
     */
    public synchronized void getUserWallet(Callable1Args<Long> successCallback) {
        if (applicationManager == null)
            return;

        if (loaded) {
            successCallback.call(currentValue);
        } else {
            getAndUpdateUserWallet(successCallback);
        }
    }


    /**
     * Does nothing when there is no application manager, join config or token; in that case the
     * callback is never called, and it is not called on failure either.
     */
    public void getAndUpdateUserWallet(Callable1Args<Long> successCallback) {

        if (applicationManager == null)
            return;

        Map<String, String> params = new LinkedHashMap<>();
        VoidspaceApplicationManager.JoinConfig lastJoinConfig = applicationManager.getLastJoinConfig();
        if (lastJoinConfig != null && lastJoinConfig.getUserToken() != null) {
            String userToken = lastJoinConfig.getUserToken();

            applicationManager.getHttpClient().sendApiGET("credits/fetchWallet", params, userToken, new JsonResponseListener() {
                @Override
                public void handleJsonResponse(JSONObject walletObject) {
                    long amount = 0;
                    try {
                        // A non-numeric amount throws ClassCastException, which is logged and
                        // returns before caching or calling back.
                        amount = ((Number) walletObject.get("amount")).longValue();
                    } catch (ClassCastException e) {
                        var errorMessage = "Error fetching user's wallet";
                        logger.error(errorMessage, e);
                        return;
                    }
                    synchronized (WalletService.this) {
                        currentValue = amount;
                        loaded = true;
                    }
                    logger.info("Retrieved wallet amount: " + amount);

                    long finalAmount = amount;
                    // With a libGDX application, the callback is posted to run on its render
                    // thread; without one it runs directly on the thread that delivered the
                    // response.
                    if (Gdx.app != null) {
                        Gdx.app.postRunnable(() -> {
                            successCallback.call(finalAmount);
                        });
                    } else {
                        successCallback.call(finalAmount);
                    }
                }

                @Override
                public void failed(Throwable t) {
                    var errorMessage = "Something went wrong while fetching the user's wallet";
                    logger.error(errorMessage, t);
                }
            });
        }

    }
}
