/*
 * Stores heat in a single float field: receiveHeat adds to it, removeHeat subtracts from it, and
 * clearHeat hands back the balance and resets it to zero. Thermal capacity is a separate field
 * that is read back unchanged.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;

/**
 * Heat node that accumulates received heat. Its fields have the default (package) accessibility.
 * @param <T> type of the current class
 */
public class HeatCapacitorAspect<T extends HeatCapacitorAspect<T>> extends HeatNodeAspect<T> {
    /**
     * Starts at zero and is changed only by the add, remove and clear methods below.
     */
    final SimpleField<Float> FIELD_StoredHeat = new SimpleField<>(this, Float.class, 0f);
    final SimpleField<Float> FIELD_ThermalCapacity = new SimpleField<>(this, Float.class, 100f);

    public HeatCapacitorAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    public float getThermalCapacity() {
        return FIELD_ThermalCapacity.get();
    }

    @Override
    public void receiveHeat(float amount) {
        FIELD_StoredHeat.set(FIELD_StoredHeat.get() + amount);
    }

    @Override
    public float getStoredHeat() {
        return FIELD_StoredHeat.get();
    }

    @Override
    public void removeHeat(float amount) {
        FIELD_StoredHeat.set(FIELD_StoredHeat.get() - amount);
    }

    @Override
    public float clearHeat() {
        // Reads the balance before zeroing it, so a store holding 40 returns 40 and is left at 0.
        Float balance = FIELD_StoredHeat.get();
        FIELD_StoredHeat.set(0f);
        return balance;
    }
}
