/*
 * Builds preparation results: plain success, success carrying an executor, failure, and temporary
 * or fatal errors with a message.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

public interface EquipmentPreparer {
    float getTime();

    EquipmentPreparationResult success();
    EquipmentPreparationResult success(EquipmentExecutor executor);

    EquipmentPreparationResult failed();
    EquipmentPreparationResult tempError(String message);
    EquipmentPreparationResult fatalError(String message);
}
