/*
 * Represents PayPal on platforms where it cannot be used. Its install always reports failure, so
 * it never becomes an installed store. Its button is instead wired to show a dialog telling the
 * user to pick another payment system, and purchases through it are only logged as errors.
 */
package com.elvovel.voidspace.client.iapstores;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.client.VoidspaceLoginManager;

public class PaypalUnavailableStoreHandler extends AbstractIAPStoreHandler {
    public PaypalUnavailableStoreHandler(VoidspaceApplicationManager<?> applicationManager) {
        super(applicationManager);
    }

    @Override
    public String getName() {
        return "paypalUnavailable";
    }

    @Override
    public void install(Callable1Args<Boolean> onDone) {
        onInstalled(false, onDone);
    }

    @Override
    public void updateButtonForFailedInstall(H5ELayer layer, H5EButton button) {
        // Enables touch on the button so a press reaches the listener below.
        button.setTouchable(Touchable.enabled);
        button.addButtonListener(() -> {
            // Unchecks the button without firing events, so the press leaves it unselected, then
            // shows an OK dialog whose close does nothing.
            button.setCheckedWithoutEvent(false);
            GCInfoDialog.openSimpleOKDialog(layer,"Paypal Unavailable", new String[]{
                "Paypal is not available on this platform. Please use a different payment system."
            }, () -> {});
        });
    }

    @Override
    public void dispose() {
        // Do nothing
    }

    @Override
    public void handlePurchase(VoidspaceLoginManager.VoidspaceLoginInfo loginInfo, IAPStoreItem item) {
        logger.error("Attempted to purchase via the PaypalUnavailableStoreHandler");
    }

    @Override
    public H5EButton setupButton(ButtonBuilder.InitialButtonBuilder buttonBuilder) {
        return buttonBuilder
                .withStyle("credit-button-paypal")
                .build();
    }
}
