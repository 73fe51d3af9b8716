package com.elvovel.standin.game;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.H5EResourceManager;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.communication.AbstractPacketHandler;
import com.elvovel.networking.framework.communication.SyncData;
import com.elvovel.networking.framework.services.ServiceConfiguration;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.server.BaseClientConnection;
import com.elvovel.networking.server.GameInstanceBase;
import com.elvovel.networking.server.ServerChangeManager;
import com.elvovel.networking.server.ThreadLocalContextProvider;
import com.elvovel.voidspace.client.singleplayer.NewGameScreen;
import com.elvovel.voidspace.shared.GameConfig;
import com.elvovel.voidspace.shared.InstanceConfig;
import com.elvovel.voidspace.shared.SimpleRandomWorldGenerator;
import com.elvovel.voidspace.shared.VoidspaceClassInitializer;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.WorldGenerator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in game server (not the game's real server): a running game instance. Its world is
 * built as single player builds it (SimpleRandomWorldGenerator with the new-game screen's default
 * choices), it ticks on a thread of its own, and each tick it handles the clients' input, runs the
 * simulator and sends every simulating client its sync data through the framework's change manager.
 */
class StandInGameInstance implements GameInstanceBase {

    private static final Logger log = Logger.getLogger(StandInGameInstance.class);
    /** Ticks between two sync packets. */
    private static final int SYNC_TICKS = 5;

    private final VoidspaceSimulator simulator;
    private final ServerChangeManager changeManager;
    private final WorldGenerator generator;
    private final List<StandInClientConnection> clients = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
    private int lastSyncTick = -1;

    StandInGameInstance() throws IOException {
        simulator = new VoidspaceSimulator(null, new VoidspaceClassInitializer(false), new ThreadLocalContextProvider()) {
            @Override
            protected ServiceConfiguration createServiceConfiguration() {
                return new StandInServiceConfiguration(this, StandInGameInstance.this);
            }
        };
        H5EResourceManager resources = new H5EResourceManager(null);
        resources.readLibraryFile(new String(Files.readAllBytes(Paths.get("src/main/assets/voidspace.h5l")), StandardCharsets.UTF_8));
        simulator.setResourceManager(resources);
        simulator.setUniverseStartTick(0);

        // The new-game screen's defaults: small field, few start and world resources, no enemies
        GameConfig gameConfig = new GameConfig();
        gameConfig.writeProperty("gamefieldWidth", 3500);
        gameConfig.writeProperty("gamefieldHeight", 3500);
        gameConfig.writeProperty("buildFactor", NewGameScreen.BUILD_FACTOR);
        gameConfig.loadConfiguration();
        InstanceConfig instanceConfig = new InstanceConfig();
        instanceConfig.writeProperty("startIronOre", 0);
        instanceConfig.writeProperty("startHydrogen", 100);
        instanceConfig.writeProperty("startMissiles", 0);
        instanceConfig.writeProperty("numRandomAsteroids", 10);
        instanceConfig.writeProperty("numRandomClouds", 10);
        instanceConfig.writeProperty("numRandomWrecks", 10);
        instanceConfig.writeProperty("numRandomShips", 2);
        instanceConfig.writeProperty("numRandomInfected", 0);
        instanceConfig.loadConfiguration();
        simulator.setGameConfig(gameConfig);

        changeManager = new ServerChangeManager(simulator, this);
        changeManager.initializeRecorder();

        generator = new SimpleRandomWorldGenerator(simulator, new WorldPacketHandler(), "StandIn", instanceConfig, System.currentTimeMillis());
        generator.generateWorldObjects(gameConfig,
                packets -> generator.applyWorldObjects(packets, () -> log.info("World generated"), ex -> log.error("Error applying world", ex)),
                ex -> log.error("Error generating world", ex));
        simulator.initializeScene();
    }

    void start() {
        ticker.scheduleAtFixedRate(this::tick, 0, FrameworkSettings.msPerTick, TimeUnit.MILLISECONDS);
    }

    /** One server tick: the clients' input, the simulation, the sync data, the clients' output. */
    synchronized void tick() {
        try {
            for (StandInClientConnection client : clients)
                client.processInput();
            synchronized (simulator) {
                simulator.doTick();
            }
            int endTick = simulator.getCurrentTick() - 1;
            if (endTick - lastSyncTick >= SYNC_TICKS) {
                changeManager.prepareSyncData(endTick);
                for (StandInClientConnection client : clients) {
                    if (!client.isSimulating())
                        continue;
                    SyncData data = changeManager.generateSyncPacketData(client);
                    client.fireClientSyncPacket(lastSyncTick + 1, endTick, data != null ? data : noChanges());
                }
                changeManager.clearPreparedSyncData();
                lastSyncTick = endTick;
            }
            for (StandInClientConnection client : clients)
                client.processOutBuffer();
        } catch (RuntimeException ex) {
            log.error("Error in server tick " + simulator.getCurrentTick(), ex);
        }
    }

    /** The sync data of ticks without changes, which still carry the server's tick to the client. */
    private static SyncData noChanges() {
        SyncData data = new SyncData();
        data.addObjectDefaultValues = SerializerFactory.createSerializedDataMap(new LinkedHashMap<>());
        data.destroyedObjectMapSerialized = SerializerFactory.createSerializedDataMap(new LinkedHashMap<>());
        data.changeDataSerialized = SerializerFactory.createSerializedDataMap(new LinkedHashMap<>());
        return data;
    }

    /** The connection of a client that joined this game. */
    StandInClientConnection connect(StandInGameServer.Join join) {
        return new StandInClientConnection(this, join);
    }

    void add(StandInClientConnection client) {
        client.setGameInstance(this);
        clients.add(client);
    }

    void remove(StandInClientConnection client) {
        clients.remove(client);
    }

    WorldGenerator getGenerator() {
        return generator;
    }

    /** Where a new character's ship comes out: its own place beside the others, near the centre. */
    UPVector spawnLocation(long charId) {
        return new UPVector((charId % 8) * 200f - 700f, 0);
    }

    @Override
    public boolean useSyncIndexCheck() {
        return true;
    }

    @Override
    public Simulator getSimulator() {
        return simulator;
    }

    @Override
    public void onChange() {
        // the change recorder collects the changes; sync data is built from them each SYNC_TICKS
    }

    @Override
    public void onRestoreTo(int index) {
        // reprocessed ticks are recorded again by the change recorder
    }

    @Override
    public List<StandInClientConnection> getClients() {
        return new ArrayList<>(clients);
    }

    @Override
    public ServerChangeManager getChangeManager() {
        return changeManager;
    }

    @Override
    public void saveResyncArchive(BaseClientConnection connection, SerializedDataMap clientData, SerializedDataMap serverData, BaseClientConnection.PlannedResyncDetails plannedResync) {
        log.warn("Resync of " + connection + (plannedResync != null ? ": " + plannedResync.message : "") + " (archives are not kept)");
    }

    /** Handles the packets the world generator puts on the timeline. */
    private class WorldPacketHandler extends AbstractPacketHandler {
        @Override
        protected Simulator getSimulator() {
            return simulator;
        }

        @Override
        protected UPObjectReference resolveControlObject() {
            return null;
        }
    }
}
