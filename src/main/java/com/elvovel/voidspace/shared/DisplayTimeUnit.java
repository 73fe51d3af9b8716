/*
 * Display units for durations, each holding its symbol and the number of seconds in one unit (1,
 * 60 and 60*60 = 3600). That count is returned as a divisor, so 7200 seconds in HOUR shows as 2
 * "hr".
 */
package com.elvovel.voidspace.shared;

public enum DisplayTimeUnit implements com.elvovel.networking.framework.DisplayTimeUnit {
    SECOND("s", 1),
    MINUTE("min", 60),
    HOUR("hr", 60*60);

    private final String symbol;
    private final float factorAsDenominator;

    DisplayTimeUnit(String symbol, float factorAsDenominator) {
        this.symbol = symbol;
        this.factorAsDenominator = factorAsDenominator;
    }

    @Override
    public String getSymbol(){
        return symbol;
    }

    @Override
    public float getFactorAsDenominator() {
        return factorAsDenominator;
    }
}
