package com.elvovel.voidspace.shared.aspects.equipment;

/**
 * Represents a configuration of a specific piece of equipment regardless of type.
 *
 */
public interface EquipmentConfig {

    /**
     * @return whether or not the config is valid.
     * 
     * Note: should be tolerant of missing/uninitialized fields *if possible* so that an equipment item that is only
     * half configured still provides info to the player which might help them debug their setup.
     */
    public boolean validate();

}
