/*
 * Gas agent that adds oxygen at a fixed rate, regardless of the space or current oxygen levels.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;

public class ConstantGasAgentAspect<T extends ConstantGasAgentAspect<T>> extends BaseGasAgentAspect<T> {

    public SimpleField<Float> FIELD_OxygenOutput = new SimpleField<>(this, Float.class, 0.01f);

    public ConstantGasAgentAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Rate times elapsed seconds: the default 0.01 over 2 seconds gives 0.02.
     */
    @Override
    public float getOxygenDelta(EnclosedSpaceAspect enclosedSpaceAspect, float deltaTimeSec,
                                float currentOxygenLevel, float maxOxygenLevel) {
        return FIELD_OxygenOutput.get() * deltaTimeSec;
    }
}
