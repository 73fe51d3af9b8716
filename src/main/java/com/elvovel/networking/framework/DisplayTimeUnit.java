/*
 * Declares a display symbol and a float factor, named as a denominator, for a time unit.
 */
package com.elvovel.networking.framework;

public interface DisplayTimeUnit {
    String getSymbol();

    float getFactorAsDenominator();
}
