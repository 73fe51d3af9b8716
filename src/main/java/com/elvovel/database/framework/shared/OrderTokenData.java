/*
 * Holder pairing an order token's status with its type string.
 */
package com.elvovel.database.framework.shared;

public class OrderTokenData {
    public OrderTokenStatus status;
    public String type;
}
