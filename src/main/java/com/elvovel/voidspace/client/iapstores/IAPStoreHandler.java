/*
 * Contract for a payment store: its name keys it in the store manager, install reports success to
 * a callback, and it handles purchases, disposal and building or adjusting its store button.
 */
package com.elvovel.voidspace.client.iapstores;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.client.VoidspaceLoginManager;

public interface IAPStoreHandler {
    String getName();

    void registerOnInstalled(Callable1Args<Boolean> callable);

    void install(Callable1Args<Boolean> onDone);

    void dispose();

    void handlePurchase(VoidspaceLoginManager.VoidspaceLoginInfo loginInfo, IAPStoreItem item);

    H5EButton setupButton(ButtonBuilder.InitialButtonBuilder buttonBuilder);

    void updateButtonForFailedInstall(H5ELayer layer, H5EButton button);
}
