/*
 * Config for one fluid that the equipment generates; it is valid only with a fluid type and a
 * positive rate.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

public class EquipmentConfigFluidGeneration implements EquipmentConfig {

    public String fluidType;
    public float rate; // units/time

    @Override
    public boolean validate() {
        return fluidType != null && rate > 0;
    }

}
