package com.elvovel.vsdata.shared;

/**
 * A crypto wallet as shown to its owner. The balance comes both as a number and as the exact
 * string; verifierAmount is the amount to send to prove ownership of the address.
 */
public class CryptoWalletUserData {
    public String walletName;
    public CryptoCurrency currency;
    public String address;
    public Double balanceDbl;
    public String balanceStr;
    public Boolean verified;
    public Long verifierAmount;
}
