/*
 * Shared base for payment-store handlers: it builds single-item cart JSON, posts purchase requests
 * to the credits endpoint, and tracks the one-time result of installation. Callers register
 * install listeners through registerOnInstalled, and subclasses report the outcome through
 * onInstalled. onInstalled hands the result to the libGDX main loop when an application exists,
 * then marks installation as attempted and drains the queued listeners. Listeners registered after
 * that point are answered at once with the stored result.
 */
package com.elvovel.voidspace.client.iapstores;

import com.badlogic.gdx.Gdx;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.voidspace.client.JsonResponseListenerDelegate;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.client.VoidspaceLoginManager;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;

public abstract class AbstractIAPStoreHandler implements IAPStoreHandler {
    protected final Logger logger = Logger.getLogger(getClass());

    /**
     * Listeners waiting for the install result; guarded by this object's lock and emptied once the
     * result arrives.
     */
    private final Deque<Callable1Args<Boolean>> onInstalledHandlers = new LinkedList<>();
    /**
     * Once true, new listeners are called at once with installed instead of being queued.
     */
    private boolean attemptedInstallation = false;
    private boolean installed = false;
    protected final VoidspaceApplicationManager<?> applicationManager;

    public AbstractIAPStoreHandler(VoidspaceApplicationManager<?> applicationManager) {
        this.applicationManager = applicationManager;
    }

    protected JSONObject itemToCartJson(IAPStoreItem item) {
        return itemIdToCartJson(item.id, 1);
    }

    protected JSONObject itemToCartJson(IAPStoreItem item, int quantity) {
        return itemIdToCartJson(item.id, quantity);
    }

    protected JSONObject itemIdToCartJson(long id) {
        return itemIdToCartJson(id, 1);
    }

    /**
     * Produces {"entries":[{"item":{"id":id},"quantity":quantity}]}; for id 42 and quantity 3 the
     * single entry carries item id 42 and quantity 3.
     */
    protected JSONObject itemIdToCartJson(long id, int quantity) {
        JSONObject cartJson = new JSONObject();
        JSONArray entriesJson = new JSONArray();
        JSONObject entryJson = new JSONObject();
        JSONObject itemJson = new JSONObject();
        {
            itemJson.put("id", id);
        }
        {
            entryJson.put("item", itemJson);
            entryJson.put("quantity", quantity);
        }
        entriesJson.add(entryJson);
        cartJson.put("entries", entriesJson);
        return cartJson;
    }

    /**
     * Posts the payment method name, the optional cart and the required data as parameters with
     * the user's token; the server's JSON reply goes to onResponse and a failure goes to onError.
     */
    protected void sendPurchaseRequest(VoidspaceLoginManager.VoidspaceLoginInfo loginInfo, JSONObject cartJson, JSONObject dataJson,
                                       Callable1Args<JSONObject> onResponse, Callable1Args<Throwable> onError) {
        HashMap<String, String> params = new HashMap<>();
        params.put("paymentMethod", getName());
        // A null cart just omits the parameter.
        if (cartJson != null) {
            params.put("cart", cartJson.toJSONString());
        }
        params.put("data", dataJson.toJSONString());
        applicationManager.getHttpClient().sendApiPOST(
                "credits/processCreditPurchaseRequest",
                params,
                loginInfo.token,
                new JsonResponseListenerDelegate(onResponse, onError));
    }

    @Override
    public synchronized void registerOnInstalled(Callable1Args<Boolean> callable) {
        // The result is already known, so the listener is answered synchronously and never queued.
        if (attemptedInstallation) {
            callable.call(installed);
            return;
        }
        onInstalledHandlers.add(callable);
    }

    protected void onInstalled(boolean success, Callable1Args<Boolean> onDone) {
        logger.info("Install attempted: success=" + success);
        // Without a libGDX application the handlers run on the calling thread.
        if (Gdx.app != null) {
            Gdx.app.postRunnable(() -> {
                executeOnInstalled(success, onDone);
            });
        } else {
            executeOnInstalled(success, onDone);
        }
    }

    private synchronized void executeOnInstalled(boolean success, Callable1Args<Boolean> onDone) {
        attemptedInstallation = true;
        installed = success;
        if (onDone != null) {
            // onDone goes to the front so the installer's own callback runs before listeners
            // registered earlier.
            onInstalledHandlers.addFirst(onDone);
        }
        while (!onInstalledHandlers.isEmpty()) {
            Callable1Args<Boolean> callable = onInstalledHandlers.removeFirst();
            // Each handler is isolated: a throwing one is logged and the remaining ones still run.
            try {
                callable.call(success);
            } catch (Throwable ex) {
                logger.error("Error in onInstall handler", ex);
            }
        }
    }

    @Override
    public void updateButtonForFailedInstall(H5ELayer layer, H5EButton button) {

    }
}
