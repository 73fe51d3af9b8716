package com.elvovel.database.framework.shared;

import java.util.List;

/**
 * Holds a currency list; the field starts null.
 */
public class CurrencyData {
    public List<String> currencyList;
}
