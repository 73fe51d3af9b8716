/*
 * Three power levels, each with a display label returned by getUserString.
 */
package com.elvovel.voidspace.shared.aspects;

public enum EnergyState
{

    FULL_POWER("Full Power"),
    LOW_POWER("Low Power"),
    NO_POWER("No Power"),
    ;

    private final String userString;

    EnergyState(String userString)
    {
        this.userString = userString;
    }

    public String getUserString()
    {
        return this.userString;
    }
}
