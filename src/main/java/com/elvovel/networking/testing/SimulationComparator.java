/*
 * Compares a baseline and a reprocessing simulator up to maxTick and reports differences to the
 * given reporter.
 */
package com.elvovel.networking.testing;

import com.elvovel.networking.framework.types.Simulator;

public interface SimulationComparator {
    void compare(SimulationTestReporter reporter, int maxTick, int lastComparisonTick, Simulator baselineSimulator, Simulator reprocessingSimulator, boolean lastTick);
}
