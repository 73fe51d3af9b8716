/*
 * Token applier selector that ignores the token and only shows an OK dialog, on the store
 * component's layer, with the title and lines given at construction.
 */
package com.elvovel.voidspace.client.store;

import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;

public class MessageDialogApplierSelector implements TokenApplierSelector {

    private final StoreComponent storeComponent;
    private final String dialogTitle;
    private final String[] dialogContent;

    public MessageDialogApplierSelector(StoreComponent storeComponent, String dialogTitle, String[] dialogContent) {
        this.storeComponent = storeComponent;
        this.dialogTitle = dialogTitle;
        this.dialogContent = dialogContent;
    }

    @Override
    public void selectApplierData(OwnedToken token) {
        GCInfoDialog.openSimpleOKDialog(storeComponent.layer, dialogTitle, dialogContent, () -> {
        });
    }
}
