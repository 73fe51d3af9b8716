/*
 * Contract for equipment modules: start and end hooks, inspection info, and a prepare step
 * returning a result from the given preparer.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

import com.elvovel.networking.framework.InspectionInfoCollector;

public interface EquipmentModule {
    boolean tryStartProcessing(float factor);

    void endProcessing();

    void collectInfo(InspectionInfoCollector collector, boolean enabled);

    EquipmentPreparationResult prepareExecution(EquipmentPreparer preparer, float time);
}
