/*
 * Builds a SimulatorTestSetup from a baseline simulator and a reprocessing simulator that share
 * one resource manager. Each simulator is named, given universe start tick 0 and has its scene
 * initialized. The setup also gets a reporter that writes to the log. Subclasses must supply the
 * resource manager and may override the factories for simulators, class initializers and
 * reporting.
 */
package com.elvovel.networking.testing;

import com.elvovel.common.shared.util.Log;
import com.elvovel.html5engine.shared.abstractFramework.AbstractResourceManager;
import com.elvovel.html5engine.shared.abstractFramework.ResourceManager;
import com.elvovel.json.shared.GeneratedClassInitializer;
import com.elvovel.networking.framework.reflection.NetworkingFrameworkClassInitializer;
import com.elvovel.networking.framework.types.Simulator;

/**
 * Helper class for constructing test setups for Simulator.
 */
public abstract class SimulatorTestHarness {
    public SimulatorTestSetup createTestSetup() {
        // Prepare the resource manager shared by both simulators
        AbstractResourceManager resourceManager = createResourceManager();

        // Prepare the baseline simulator
        Simulator baselineSimulator = createSimulator(resourceManager);
        baselineSimulator.setName("Baseline Simulator");
        baselineSimulator.setUniverseStartTick(0L);
        baselineSimulator.initializeScene();

        // Prepare the reprocessing simulator
        Simulator reprocessingSimulator = createSimulator(resourceManager);
        reprocessingSimulator.setName("Reprocessing Simulator");
        reprocessingSimulator.setUniverseStartTick(0L);
        reprocessingSimulator.initializeScene();

        // Prepare the message reporter
        MessageReporter reporter = createMessageReporter();

        return new SimulatorTestSetup(baselineSimulator, reprocessingSimulator, reporter);
    }

    protected Simulator createSimulator(ResourceManager resourceManager){
        // Called once per simulator, so each TestSimulator gets its own class initializer from
        // createClassInitializer rather than a shared one.
        return new TestSimulator(resourceManager, createClassInitializer());
    }

    protected GeneratedClassInitializer createClassInitializer() {
        return new NetworkingFrameworkClassInitializer();
    }

    protected MessageReporter createMessageReporter() {
        return new MessageReporter() {
            @Override
            public void report(String message, SimulationTestReporter.ReportLevel level) {
                // Only ERROR goes to Log.error; every other level is logged as info.
                if (level == SimulationTestReporter.ReportLevel.ERROR) Log.error(message);
                else Log.info(message);
            }
        };
    }

    /**
     * Called once per createTestSetup, and the result is handed to both simulators.
     */
    protected abstract AbstractResourceManager createResourceManager();

}
