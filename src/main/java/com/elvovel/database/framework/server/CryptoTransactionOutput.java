/*
 * Public-field holder for one transaction output: a value, an address array and a spentBy string.
 */
package com.elvovel.database.framework.server;

import java.math.BigDecimal;

public class CryptoTransactionOutput {
    public BigDecimal value;
    public String[] addresses;
    public String spentBy;

    public CryptoTransactionOutput(BigDecimal value, String[] addresses, String spentBy) {
        this.value = value;
        this.addresses = addresses;
        this.spentBy = spentBy;
    }

    /**
     * Leaves every field null; the public fields can be set directly afterwards.
     */
    public CryptoTransactionOutput(){

    }
}
