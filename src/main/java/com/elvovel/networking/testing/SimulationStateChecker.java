/*
 * Checks one simulator's state up to maxTick and reports findings to the reporter.
 */
package com.elvovel.networking.testing;

import com.elvovel.networking.framework.types.Simulator;

public interface SimulationStateChecker {
    void check(SimulationTestReporter reporter, int maxTick, Simulator simulator, boolean lastTick);
}
