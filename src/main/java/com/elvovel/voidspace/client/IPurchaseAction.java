/*
 * Single-method contract for starting a purchase.
 */
package com.elvovel.voidspace.client;

public interface IPurchaseAction {
    void doPurchase();
}
