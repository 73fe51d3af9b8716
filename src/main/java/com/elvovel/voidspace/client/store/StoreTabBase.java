/*
 * Callbacks a store tab receives when its tab button is checked or unchecked.
 */
package com.elvovel.voidspace.client.store;

public interface StoreTabBase {
    void onClosed();
    void onOpened();
}
