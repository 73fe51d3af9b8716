/*
 * Sets up the simulator's systems: initializeSystems registers one PhysicsSystem, and
 * initializeSystemEventGenerators registers one PhysicsProcessingEventGenerator. Both go through
 * the SystemConfiguration base, which receives the simulator.
 */
package com.elvovel.networking.framework.systems.impl;

import com.elvovel.networking.framework.systems.SystemConfiguration;
import com.elvovel.networking.framework.types.PhysicsSystem;
import com.elvovel.networking.framework.types.Simulator;

public class NetworkingFrameworkSystemConfiguration extends SystemConfiguration {

    public NetworkingFrameworkSystemConfiguration(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void initializeSystems() {
        addSystem(new PhysicsSystem());
    }

    @Override
    public void initializeSystemEventGenerators() {
        addSystemEventGenerator(new PhysicsProcessingEventGenerator());
    }

}
