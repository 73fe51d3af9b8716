/*
 * Heat node whose thermal delta is set once from FIELD_HeatPerSecond during construction.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;

public class ConstantHeatAgentAspect<T extends ConstantHeatAgentAspect<T>> extends HeatNodeAspect<T> {

    final SimpleField<Float> FIELD_HeatPerSecond = new SimpleField<>(this, Float.class, 0f);

    public ConstantHeatAgentAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * super.onConstruction runs first; with the default of 0 the node adds no heat.
     */
    @Override
    protected void onConstruction() {
        super.onConstruction();

        // Set thermal delta at construction.
        setThermalDelta(FIELD_HeatPerSecond.get());
    }
}
