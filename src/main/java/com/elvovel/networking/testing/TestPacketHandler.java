/*
 * Packet handler bound to one simulator, which getSimulator returns; resolveControlObject returns
 * null. SimulatorTestSetup creates one for each simulator and attaches it to every packet it
 * queues there.
 */
package com.elvovel.networking.testing;

import com.elvovel.networking.framework.communication.AbstractPacketHandler;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;

public class TestPacketHandler extends AbstractPacketHandler {

    final Simulator simulator;

    public TestPacketHandler(Simulator simulator) {
        this.simulator = simulator;
    }

    @Override
    protected Simulator getSimulator() {
        return simulator;
    }

    @Override
    protected UPObjectReference resolveControlObject() {
        return null;
    }

}
