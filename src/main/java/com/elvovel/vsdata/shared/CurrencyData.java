package com.elvovel.vsdata.shared;

/**
 * An amount of one currency, with the currency's name and icon.
 */
public class CurrencyData {
    public String name;
    public String icon;
    public Long amount;

    public CurrencyData() {
    }

    public CurrencyData(String name, String icon, Long amount) {
        this.name = name;
        this.icon = icon;
        this.amount = amount;
    }
}
