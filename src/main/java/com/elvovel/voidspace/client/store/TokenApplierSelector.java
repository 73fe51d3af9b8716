/*
 * Per-token-type hook that StoreComponent registers and hands out through getSelector.
 */
package com.elvovel.voidspace.client.store;

public interface TokenApplierSelector {
	void selectApplierData(OwnedToken token);
}
