/*
 * The two directions an object can move between the currency sender and the currency receiver in a
 * trade.
 */
package com.elvovel.database.framework.server.commands.simple;

public enum CryptoTradeTokenObjectDirection {
   CURRENCY_RECEIVER_TO_SENDER,
   CURRENCY_SENDER_TO_RECEIVER
}
