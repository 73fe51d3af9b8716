/*
 * Defines an equipment slot that accepts generator items, giving its tooltip text, its slot type
 * key and the item aspect class it binds to.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.Simulator;

public final class EnergyGeneratorSlotAspect
        extends EquipmentSlotBaseAspect<EnergyGeneratorSlotAspect, EnergyGeneratorAspect> {

    public EnergyGeneratorSlotAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    public String getDefaultTooltip() {
        return "Generator";
    }

    @Override
    protected String getDefaultSlotType() {
        return "SlotEnergyGenerator";
    }

    @Override
    protected Class<EnergyGeneratorAspect> getItemClass() {
        // This class is the item type the slot base uses for the slot's contents.
        return EnergyGeneratorAspect.class;
    }
}
