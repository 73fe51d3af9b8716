/*
 * Marker type for the outcomes an EquipmentPreparer builds; it declares no members.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

public interface EquipmentPreparationResult {
}
