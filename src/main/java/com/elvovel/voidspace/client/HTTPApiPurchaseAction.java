/*
 * Base for purchase actions; it keeps the application manager and the player's login info, and
 * each subclass supplies doPurchase.
 */
package com.elvovel.voidspace.client;

public abstract class HTTPApiPurchaseAction implements IPurchaseAction {

    protected final VoidspaceApplicationManager manager;
    protected final VoidspaceLoginManager.VoidspaceLoginInfo loginInfo;

    public HTTPApiPurchaseAction(VoidspaceApplicationManager manager, VoidspaceLoginManager.VoidspaceLoginInfo loginInfo) {
        this.manager = manager;
        this.loginInfo = loginInfo;
    }

    @Override
    public abstract void doPurchase();
}
