package com.elvovel.networking.framework.types;

import com.elvovel.networking.framework.FrameworkSettings;

public class SystemEventType extends InternalEventType0Args {

    /**
     * The execution rate of this system event, represented as in-game ticks between calls.
     */
    public final int ticks;

    /**
     * The number of times the event is executed per second
     */
    public final int executionsPerSecond;

    SystemEventType(int ticks) {
        this.ticks = ticks;
        // Integer division. A ticks value above ticksPerSecond gives 0, and a ticks value of 0
        // throws ArithmeticException.
        this.executionsPerSecond = FrameworkSettings.ticksPerSecond / ticks;
    }

}
