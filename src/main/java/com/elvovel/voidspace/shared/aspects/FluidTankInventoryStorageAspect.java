/*
 * Inventory storage for fluid tanks that only hands the simulator to InventoryStorageAspect.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.Simulator;

public class FluidTankInventoryStorageAspect extends InventoryStorageAspect {

    public FluidTankInventoryStorageAspect(Simulator simulator) {
        super(simulator);
    }
}
