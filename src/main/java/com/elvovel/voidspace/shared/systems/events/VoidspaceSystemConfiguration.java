package com.elvovel.voidspace.shared.systems.events;

import com.elvovel.networking.framework.systems.impl.NetworkingFrameworkSystemConfiguration;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.shared.systems.EnergyNetworkUpdateSystem;

/**
 * The framework's systems (physics) followed by the game's: the energy network update system and
 * the generator of its events.
 */
public class VoidspaceSystemConfiguration extends NetworkingFrameworkSystemConfiguration {

    public VoidspaceSystemConfiguration(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void initializeSystemEventGenerators() {
        super.initializeSystemEventGenerators();
        addSystemEventGenerator(new EnergyNetworkUpdateEventGenerator());
    }

    @Override
    public void initializeSystems() {
        super.initializeSystems();
        addSystem(new EnergyNetworkUpdateSystem());
    }
}
