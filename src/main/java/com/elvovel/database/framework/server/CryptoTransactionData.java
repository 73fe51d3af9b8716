/*
 * Plain data holder for one crypto transaction: its lists of inputs and outputs, currency type,
 * hash, total, receive and confirm instants, and an amount text.
 */
package com.elvovel.database.framework.server;

import com.elvovel.vsdata.shared.CryptoCurrency;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;

public class CryptoTransactionData {
    public List<CryptoTransactionInput> inputs;
    public List<CryptoTransactionOutput> outputs;
    public CryptoCurrency type;
    public String hash;
    public BigDecimal total;
    public Instant received;
    public Instant confirmed;
    public String amountText;
}
