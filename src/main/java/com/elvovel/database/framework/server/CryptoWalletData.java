/*
 * Groups a wallet's currency and balance with its list of CryptoTransactionData entries.
 */
package com.elvovel.database.framework.server;

import com.elvovel.vsdata.shared.CryptoCurrency;

import java.math.BigDecimal;
import java.util.List;

public class CryptoWalletData {
    public CryptoCurrency currency;
    public BigDecimal balance;
    public List<CryptoTransactionData> transactions;
}
