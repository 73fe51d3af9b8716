package com.elvovel.voidspace.shared;

import com.elvovel.html5engine.client.framework.H5EResourceManager;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.testing.TestPacketHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The game's own simulator as the tests run it without a world: the game's sprite library and config, then a scene of the test's objects. */
public final class SimulatorTestSupport {

    private SimulatorTestSupport() {
    }

    /** Gives the simulator the game's sprite library (voidspace.h5l) and the default game config. */
    public static void prepare(VoidspaceSimulator simulator) throws IOException {
        H5EResourceManager resources = new H5EResourceManager(null);
        resources.readLibraryFile(new String(Files.readAllBytes(Paths.get("src/main/assets/voidspace.h5l")), StandardCharsets.UTF_8));
        simulator.setResourceManager(resources);
        simulator.setUniverseStartTick(0);
        simulator.setGameConfig(new GameConfig());
    }

    /** Adds the objects' create packets, simulated here, and starts the scene with them. */
    public static void startScene(VoidspaceSimulator simulator, List<CreateObjectPacket> packets) {
        TestPacketHandler packetHandler = new TestPacketHandler(simulator);
        for (CreateObjectPacket packet : packets) {
            packet.setSimulatedOnClient(true);
            packet.setPacketHandler(packetHandler);
            simulator.addTimelinedPacket(packet);
        }
        simulator.initializeScene();
    }
}
