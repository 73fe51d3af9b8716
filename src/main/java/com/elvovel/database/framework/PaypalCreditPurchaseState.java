/*
 * Five states a credit purchase can record, including error and finished.
 */
package com.elvovel.database.framework;

public enum PaypalCreditPurchaseState {
    PAYPAL_CREATED, CREATED, ERROR, PAYPAL_CAPTURED, FINISHED
}
