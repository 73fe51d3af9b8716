package com.elvovel.voidspace.shared.aspects.equipment;

import com.elvovel.networking.framework.fieldmatcher.FieldMatcher;

/** 
 * Represents a config of a piece of equipment that uses up some item as it's operation 
 */
public class EquipmentConfigItemConsumption implements EquipmentConfig {

    public FieldMatcher fieldMatcher;
    public String name;

    /**
     * Rate at which items is consumed.
     */
    public float rate = 0;

    /**
     * Unlike the other configs, a zero rate passes here. Only a missing matcher or a negative rate
     * fails.
     */
    @Override
    public boolean validate() {
        return rate >= 0 && fieldMatcher != null;
    }

}
