package com.elvovel.voidspace.shared;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.elvovel.html5engine.client.framework.H5EResourceManager;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceConfiguration;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.testing.TestPacketHandler;
import com.elvovel.voidspace.nogwt.NonGwtInitializer;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.ServerSoundEffectsService;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.VoidspaceServiceConfiguration;
import com.elvovel.voidspace.shared.services.effects.Effect;
import com.elvovel.voidspace.shared.services.effects.EffectsService;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BiConsumer;

/** The game's own simulator as the tests run it without a world: the game's sprite library and config, then a scene of the test's objects. */
public final class SimulatorTestSupport {

    private SimulatorTestSupport() {
    }

    /** A test class's rule: the game's logic only, as the game server runs it (sounds read Gdx.app, which the headless backend gives). */
    public static TestRule serverSide() {
        return new ExternalResource() {
            @Override
            protected void before() {
                NonGwtInitializer.initialize();
                UPUtils.setRuntimeSide(false);
                new HeadlessApplication(new ApplicationAdapter() {});
            }

            @Override
            protected void after() {
                UPUtils.setRuntimeSide(null);
            }
        };
    }

    /** Where a test puts its own service in place of the game's. */
    public interface Services {
        <T extends Service> void bind(Class<T> serviceClass, T service);
    }

    /** The game's simulator as the server sets it up, prepared, with the server's sounds and the services the test binds. */
    public static VoidspaceSimulator serverSimulator(BiConsumer<Simulator, Services> replacements) throws IOException {
        VoidspaceSimulator simulator = new VoidspaceSimulator(null, new VoidspaceClassInitializer(false)) {
            @Override
            protected ServiceConfiguration createServiceConfiguration() {
                return new VoidspaceServiceConfiguration(this) {
                    @Override
                    public void initializeServices() {
                        super.initializeServices();
                        bind(SoundEffectService.class, new ServerSoundEffectsService(simulator));
                        replacements.accept(simulator, this::bind);
                    }
                };
            }
        };
        prepare(simulator);
        return simulator;
    }

    /** Effects that show nothing: the game's are sent to the players' clients. */
    public static EffectsService noEffects(Simulator simulator) {
        return new EffectsService(simulator) {
            @Override
            public <T extends Effect> void fireEffect(T effect) {
            }
        };
    }

    /** Messages that go nowhere: the game's are sent to the players' clients. */
    public static MessageService noMessages(Simulator simulator) {
        return new MessageService(simulator) {
            public void sendMessage(String messageText, MessagePacket.MessageType type, MessagePacket.Importance importance, UPObjectReference... targets) {}
            public void sendMessageOnClient(String messageText, MessagePacket.MessageType type, MessagePacket.Importance importance, UPObjectReference... targets) {}
            public void showSystemMessageOnClient(String messageText) {}
        };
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
