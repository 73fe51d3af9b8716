/*
 * Plain equipment slot that accepts EquipmentAspect items. It uses "Equipment" both as its tooltip
 * and as its slot type when no type is configured.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect;

public final class EquipmentSlotAspect extends EquipmentSlotBaseAspect<EquipmentSlotAspect, EquipmentAspect> {

    public EquipmentSlotAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected Class<EquipmentAspect> getItemClass() {
        return EquipmentAspect.class;
    }

    @Override
    public String getDefaultTooltip() {
        return "Equipment";
    }

    @Override
    protected String getDefaultSlotType(){
        return "Equipment";
    }
}
