/*
 * Android store handler for the shared in-app purchase flow of its base class: it supplies a
 * billing purchase manager bound to the activity, names itself "googlePay" and builds a button
 * labelled "GooglePay".
 */
package com.elvovel.voidspace;

import android.app.Activity;

import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.client.iapstores.GdxPayIAPStoreHandler;

public class GooglePayStoreHandler extends GdxPayIAPStoreHandler<PurchaseManagerGoogleBilling> {

    private final Activity activity;

    public GooglePayStoreHandler(VoidspaceApplicationManager<?> applicationManager, Activity activity) {
        super(applicationManager);
        this.activity = activity;
    }

    @Override
    protected PurchaseManagerGoogleBilling createPurchaseManager() {
        return new PurchaseManagerGoogleBilling(activity);
    }

    @Override
    public void install(Callable1Args<Boolean> onInstalled){
        // The base install runs later on the activity's UI thread, so this method returns before
        // installation has started.
        activity.runOnUiThread(() -> super.install(onInstalled));
    }

    @Override
    public String getName() {
        return "googlePay";
    }

    @Override
    public H5EButton setupButton(ButtonBuilder.InitialButtonBuilder buttonBuilder) {
        // Uses the default button style with fixed text.
        return buttonBuilder
                .withDefaultStyle()
                .withText("GooglePay")
                .build();
    }


}
