/*
 * Token applier that sends the apply request through StoreComponent at once, with null applier
 * data and an empty completion callback.
 */
package com.elvovel.voidspace.client.store;

public class SimpleApplierSelector implements TokenApplierSelector {
    private final StoreComponent storeComponent;

    public SimpleApplierSelector(StoreComponent storeComponent) {
        this.storeComponent = storeComponent;
    }

    @Override
    public void selectApplierData(OwnedToken token) {
        // Applies the token directly without further input
        storeComponent.sendApplyTokenRequest(token.id, null, ()->{});
    }
}
