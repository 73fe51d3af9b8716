/*
 * A single-method interface whose execute takes no arguments and returns nothing.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

public interface EquipmentExecutor {

    public void execute();

}
