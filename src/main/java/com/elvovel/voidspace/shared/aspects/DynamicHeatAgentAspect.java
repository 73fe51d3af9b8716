/*
 * Heat node that keeps its own copy of the heat level read from its hub when it connects, which
 * getHeatLevel returns.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;

public class DynamicHeatAgentAspect<T extends DynamicHeatAgentAspect<T>> extends HeatNodeAspect<T> {

    final SimpleField<HeatHubAspect.HeatLevel> FIELD_HeatLevel = new SimpleField<>(this, HeatHubAspect.HeatLevel.class, null);

    public DynamicHeatAgentAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void setThermalDelta(float thermalDelta) {
        super.setThermalDelta(thermalDelta);
    }

    public HeatHubAspect.HeatLevel getHeatLevel() {
        return FIELD_HeatLevel.get();
    }

    @Override
    protected void onHubConnected() {
        // Reads the hub's level in the hub's context at connection time; the copy stays null until
        // a hub connects and is not refreshed here afterwards.
        FIELD_HeatLevel.set(inReturningContext(getHubReference(), HeatHubAspect::getHeatLevel));
    }

}
