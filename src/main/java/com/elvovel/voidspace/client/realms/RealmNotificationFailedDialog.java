/*
 * Info dialog shown when the browser refuses notification permission. It has a fixed title and
 * caption lines and a right "OK" button that closes it, and the left-button and dismiss handlers
 * do nothing.
 */
package com.elvovel.voidspace.client.realms;

import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.html5engine.client.framework.H5ELayer;

public class RealmNotificationFailedDialog extends GCInfoDialog {
    public RealmNotificationFailedDialog(H5ELayer layer) {
        super(layer, false);
    }

    @Override
    protected String getTitleText() {
        return "Notifications";
    }

    @Override
    protected String[] getCaptionText() {
        return new String[]{
                "Unable to access Notification system.",
                "Please make sure that you browser's",
                "privacy settings don't block notifications",
                "from this page",
        };
    }

    @Override
    protected String getButtonLeftText() {
        return null;
    }

    @Override
    protected String getButtonRightText() {
        return "OK";
    }

    @Override
    protected void onLeftButtonPressed() {

    }

    @Override
    protected void onRightButtonPressed() {
        close();
    }

    @Override
    protected void onDismiss() {

    }

    @Override
    public void open() {
        // Centres the dialog on every open rather than once at construction, so a reused instance
        // is placed mid-layer each time it appears.
        positionProportionally(0.5f, 0.5f);
        super.open();
    }
}
