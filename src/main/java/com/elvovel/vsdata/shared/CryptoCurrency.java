package com.elvovel.vsdata.shared;

/**
 * Crypto currencies that wallets and trades are held in.
 */
public enum CryptoCurrency {
    BTC,
    ETH,
    LTC,
    DOGE
}
