package com.elvovel.networking.framework;

/**
 * Describes a simple container containing a currency
 */
public class CurrencyContainer {
    public String image;
    public String name;
}
