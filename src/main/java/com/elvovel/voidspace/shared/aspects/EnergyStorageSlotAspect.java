/*
 * Equipment slot labelled "Battery" for integrated energy storage items, accepting only those the
 * base slot approves and that do not report themselves as internal.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;

public final class EnergyStorageSlotAspect extends EquipmentSlotBaseAspect<EnergyStorageSlotAspect,IntegratedEnergyStorageAspect>{
    public EnergyStorageSlotAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    public String getDefaultTooltip() {
        return "Battery";
    }

    @Override
    protected String getDefaultSlotType() {
        return "SlotEnergyStorage";
    }

    @Override
    protected Class<IntegratedEnergyStorageAspect> getItemClass() {
        return IntegratedEnergyStorageAspect.class;
    }

    @Override
    public boolean approveItem(Integer key, UPAspectReference<IntegratedEnergyStorageAspect> itemRef) {
        // Because of the short-circuit, the item is read only after the base check has passed.
        return super.approveItem(key,itemRef) &&
                inReturningReadOnlyContext(itemRef,(item)->!item.isInternal());
    }

}
