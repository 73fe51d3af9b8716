/*
 * Supplies a tick number. An override set by setTick wins until clearTick removes it. Without an
 * override, getTick asks the simulator for its current tick.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.networking.framework.types.Simulator;

public class SimpleDelegateTickProvider implements  DelegateTickProvider {
    private final Simulator simulator;
    /**
     * The field is a boxed Integer, so null means that no override is set.
     */
    private Integer tick;

    public SimpleDelegateTickProvider(Simulator simulator) {
        this.simulator = simulator;
    }

    @Override
    public void setTick(int tick) {
        this.tick = tick;
    }

    @Override
    public void clearTick() {
        this.tick = null;
    }

    @Override
    public int getTick() {
        // The check is for null, not zero, so an override of 0 is still returned.
        if (tick != null) {
            return tick;
        }

        return simulator.getCurrentTick();
    }
}
