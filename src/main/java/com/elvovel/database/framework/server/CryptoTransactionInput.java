/*
 * Public-field holder for one transaction input, pairing a value with its address list and a long
 * age; the constructor only assigns all three.
 */
package com.elvovel.database.framework.server;

import java.math.BigDecimal;
import java.util.List;

public class CryptoTransactionInput {
    public long age;
    public List<String> addresses;
    public BigDecimal value;

    public CryptoTransactionInput(BigDecimal value, List<String> addresses, long age){
        this.value = value;
        this.addresses = addresses;
        this.age = age;
    }
}
