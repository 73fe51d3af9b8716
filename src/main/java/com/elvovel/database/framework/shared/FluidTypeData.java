/*
 * Field-backed FluidType whose getters return the public fields directly.
 */
package com.elvovel.database.framework.shared;

public class FluidTypeData implements FluidType {
    public String name;
    public float massPerL;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public float getMassPerL() {
        return massPerL;
    }
}
