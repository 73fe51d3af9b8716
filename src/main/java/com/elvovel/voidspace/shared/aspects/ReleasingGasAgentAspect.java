/*
 * Queues oxygen for release in a pending-discharge field and pays it out through discharge, capped
 * by how much the caller can still take. Litres are converted to moles with a fixed factor before
 * being queued. getOxygenDelta adds nothing, so the discharge path is the only place this aspect
 * releases oxygen.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;

public class ReleasingGasAgentAspect<T extends ReleasingGasAgentAspect<T>> extends BaseGasAgentAspect<T> {

    public ReleasingGasAgentAspect(Simulator sim) {
        super(sim);
    }

    public final SimpleField<Float> FIELD_AmountToDischarge = new SimpleField<>(this, Float.class, 0f);

    public void dischargeOxygenLitres(float littres) {
        float moles = 0.04128952f * littres;
        dischargeOxygenMoles(moles);
    }

    public void dischargeOxygenMoles(float moles) {
        FIELD_AmountToDischarge.set(FIELD_AmountToDischarge.get() + moles);
    }

    @Override
    public float getOxygenDelta(EnclosedSpaceAspect spaceAspect, float elapsedTime, float avgOxygenLitres,
            float litresLeft) {
        return 0;
    }

    @Override
    public float discharge(float molesLeft) {
        // Example: 5 moles pending and 3 left gives 3, leaving 2 pending for a later call.
        float dischargeAmount = Math.min(FIELD_AmountToDischarge.get(), molesLeft);
        FIELD_AmountToDischarge.set(FIELD_AmountToDischarge.get()-dischargeAmount);
        return dischargeAmount;
    }

}
