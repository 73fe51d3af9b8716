/*
 * Supplies VoidspaceTimepiece with the simulator passed to the constructor, returning it from the
 * overridden getSimulator.
 */
package com.elvovel.voidspace.client;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.shared.VoidspaceTimepiece;

public class ClientTimepiece extends VoidspaceTimepiece {
    private final Simulator simulator;
    
    public ClientTimepiece(Simulator simulator) {
        this.simulator = simulator;
    }
    @Override
    protected Simulator getSimulator() {
        return simulator;
    }
}
