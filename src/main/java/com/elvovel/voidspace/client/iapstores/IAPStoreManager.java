/*
 * Keeps payment-store handlers by name, installs them all and records which ones succeed, routes
 * purchases to an installed handler, and rebroadcasts purchase outcomes as events. Handlers call
 * the handlePurchase* methods, which fire the matching event.
 */
package com.elvovel.voidspace.client.iapstores;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.html5engine.shared.GenericEvent;
import com.elvovel.voidspace.client.VoidspaceLoginManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IAPStoreManager {
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Insertion-ordered so installStores visits handlers in registration order; a second handler
     * with the same name replaces the first.
     */
    private final Map<String, IAPStoreHandler> registeredStoreHandlers = new LinkedHashMap<>();
    /**
     * Holds only handlers whose install reported success; a failed one stays registered but never
     * appears here.
     */
    private final Map<String, IAPStoreHandler> installedStoreHandlers = new HashMap<>();
    private final Map<String, IAPStoreHandler> registeredStoreHandlers_view = Collections.unmodifiableMap(registeredStoreHandlers);
    private final Map<String, IAPStoreHandler> installedStoreHandlers_view = Collections.unmodifiableMap(installedStoreHandlers);

    public final GenericEvent.GenericEvent0Args onPurchaseSuccess = new GenericEvent.GenericEvent0Args();
    public final GenericEvent.GenericEvent0Args onPurchaseCancelled = new GenericEvent.GenericEvent0Args();
    public final GenericEvent.GenericEvent1Args<String> onPurchaseFailed = new GenericEvent.GenericEvent1Args<>();

    public void registerStoreHandler(IAPStoreHandler handler) {
        registeredStoreHandlers.put(handler.getName(), handler);
    }

    public boolean isStoreInstalled(String store) {
        return installedStoreHandlers.containsKey(store);
    }

    public void handlePurchase(String store, VoidspaceLoginManager.VoidspaceLoginInfo loginInfo, IAPStoreItem item) {
        // Precondition: store must be an installed name, as checked by isStoreInstalled.
        installedStoreHandlers.get(store).handlePurchase(loginInfo, item);
    }

    public void installStores() {
        logger.info("Calling installStores()");
        for (Map.Entry<String, IAPStoreHandler> entry : registeredStoreHandlers.entrySet()) {
            // The callback can run later on the libGDX main loop, so the put is made under the
            // map's lock.
            entry.getValue().install(success -> {
                if (success) {
                    synchronized (installedStoreHandlers) {
                        installedStoreHandlers.put(entry.getKey(), entry.getValue());
                    }
                    logger.warn("Store " + entry.getKey() + " initialized");
                }
                else {
                    logger.warn("Store " + entry.getKey() + " could not be initialized");
                }
            });
        }
    }

    public void handlePurchaseCancelled() {
        onPurchaseCancelled.fire();
    }

    public void handlePurchaseFailed(String message) {
        onPurchaseFailed.fire(message);
    }

    public void handlePurchaseSuccess() {
        onPurchaseSuccess.fire();
    }

    public Map<String, IAPStoreHandler> getRegisteredStores() {
        return registeredStoreHandlers_view;
    }

    public Set<String> getInstalledStores() {
        // Read-only live view; it also reflects stores installed after the call.
        return installedStoreHandlers_view.keySet();
    }
}
