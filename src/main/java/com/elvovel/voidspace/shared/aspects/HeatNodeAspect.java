/*
 * Base heat adapter for a heat hub: it keeps a thermal delta, and when the delta changes it asks
 * the connected hub to re-sum the deltas of all its adapters; by default the heat API stores
 * nothing and reports zero.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;

public class HeatNodeAspect<T extends HeatNodeAspect<T>> extends NetworkAdapterBaseAspect<T, HeatNodeAspect<?>, HeatHubAspect>{

    private final SimpleField<Float> FIELD_ThermalDelta;

    public HeatNodeAspect(Simulator simulator) {
        super(simulator);

        FIELD_ThermalDelta = new SimpleField<>(this, Float.class, 0f, FieldValidators.notNull());
    }

    @Override
    protected Class<HeatHubAspect> getHubClass() {
        return HeatHubAspect.class;
    }

    // region Heat API (for hubs and upstream adapters to use)

    public float getThermalCapacity() {
        // Zero capacity adds nothing to the storage the hub sums over its adapters.
        return 0;
    }

    public float getStoredHeat() {
        return 0;
    }

    public void receiveHeat(float amount) {

    }

    public void removeHeat(float amount) {

    }

    public float clearHeat() {
        return 0;
    }

    public final float getThermalDelta() {
        return FIELD_ThermalDelta.get();
    }

    // endregion

    // region Hub Interface

    protected void setThermalDelta(float delta) {
        FIELD_ThermalDelta.set(delta);

        if (LINK_Hub.isConnected()) {
            // Without this call the hub keeps its old summed delta, which it divides by ticks per
            // second.
            inContext(LINK_Hub.getTargetAspectRef(), HeatHubAspect::requestDeltaUpdate);
        }
    }

    // endregion
}
