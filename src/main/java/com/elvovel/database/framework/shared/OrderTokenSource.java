/*
 * Sources an order token can come from: shop, donation or gift.
 */
package com.elvovel.database.framework.shared;

public enum OrderTokenSource {
    SHOP,
    DONATION,
    GIFT
}
