package com.elvovel.standin.game;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.JSONValue;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.communication.PacketSystem;
import com.elvovel.networking.framework.communication.packets.AddObjectPacket;
import com.elvovel.networking.framework.communication.packets.ReadyPacket;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.DynamicAccessorBase;
import com.elvovel.networking.framework.types.SectorGrid;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.server.BaseClientConnection;
import com.elvovel.networking.server.ServerSerializationHelper;
import com.elvovel.voidspace.shared.WorldGenerator;
import com.elvovel.voidspace.shared.communication.packets.ConfigPacket;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in game server (not the game's real server): one client's connection to the game instance,
 * for the character its connection token was issued for. Spawn requests ({@code s...}) create the
 * character's ship and suit the way the first commit's world generator spawns a player (a respawn
 * at the spawn point the character claimed, if it has one); packets
 * ({@code p...}) go to the framework's buffer and packet handler.
 */
class StandInClientConnection extends BaseClientConnection implements StandInSockJs.Peer {

    private static final Logger log = Logger.getLogger(StandInClientConnection.class);

    private final StandInGameInstance game;
    private final StandInGameServer.Join join;
    private final PacketSystem packetSystem;
    private final List<String> spawnRequests = new ArrayList<>();
    private StandInSockJs.Link link;
    private int nextSyncIndex = 0;
    /** The ship last spawned for the character. */
    UPObjectReference ship;

    StandInClientConnection(StandInGameInstance game, StandInGameServer.Join join) {
        super(StandInClientConnection.class.getName());
        this.game = game;
        this.join = join;
        this.packetHandler = new StandInServerPacketHandler(this, join);
        this.packetSystem = new PacketSystem(packetHandler) {
            @Override
            protected void send(SerializedDataList serializedData) {
                sendMessage(PacketSystem.TOKEN_PACKET + serializedData.getSerializedData());
            }
        };
    }

    StandInGameServer.Join join() {
        return join;
    }

    String characterUid() {
        return "char-" + join.charId;
    }

    String characterName() {
        return join.name;
    }

    @Override
    public void onOpen(StandInSockJs.Link link) {
        this.link = link;
        onConnect();
        synchronized (game) {
            game.add(this);
        }
    }

    @Override
    public void onText(String message) {
        if (message.isEmpty())
            return;
        if (message.charAt(0) == PacketSystem.TOKEN_PACKET) {
            onPacketMessage(message.substring(1));
        } else if (message.charAt(0) == 's') {
            synchronized (spawnRequests) {
                spawnRequests.add(message.substring(1));
            }
        } else {
            log.warn("Bad message from " + this + ": " + message);
        }
    }

    @Override
    public void onClose() {
        synchronized (game) {
            game.remove(this);
            onDisconnect();
        }
    }

    /** On the tick thread: spawn requests first, then the framework's input buffer. */
    void processInput() {
        List<String> requests;
        synchronized (spawnRequests) {
            requests = new ArrayList<>(spawnRequests);
            spawnRequests.clear();
        }
        for (String request : requests)
            spawn((JSONObject) JSONValue.parse(request));
        processInBuffer();
    }

    /**
     * A character without an object in the world gets one with a ship and suit coming out of a
     * wormhole, as does a respawn; a dead one is answered with its death; one already there is
     * joined as it is.
     */
    void spawn(JSONObject request) {
        VoidspaceSimulator simulator = (VoidspaceSimulator) getSimulator();
        UPObject character = TypeAccessHelper.getObject(new UPObjectReference(characterUid()), simulator, false);
        boolean respawn = "respawn".equals(request.get("spawnInfo"));
        if (character != null && !respawn && isDead()) {
            sendDeathStatus();
            return;
        }
        if (character == null || respawn) {
            if (character != null)
                revive(character.getReference());
            String suffix = join.charId + "-" + simulator.getCurrentTick();
            WorldGenerator.SpawnConfig spawnConfig = new WorldGenerator.SpawnConfig()
                    .setCharAspectReference(new UPAspectReference<>(characterUid(), CharacterAspect.class))
                    .setCharacterName(join.name)
                    .setCreateCharacter(character == null)
                    .setLocation(respawn ? respawnLocation() : game.spawnLocation(join.charId))
                    .setShipUid("ship-" + suffix)
                    .setSuitUid("suit-" + suffix)
                    .setSpawnWithWormhole(true);
            ship = new UPObjectReference("ship-" + suffix);
            WorldGenerator generator = game.getGenerator();
            generator.createNewShipForCharacter(spawnConfig,
                    packets -> generator.applyWorldObjects(packets, () -> { }, ex -> log.error("Error spawning " + join.name, ex)),
                    ex -> log.error("Error spawning " + join.name, ex));
        }
        sendSpawnStatus();
    }

    /** The spawn request's answer. */
    void sendSpawnStatus() {
        JSONObject status = new JSONObject();
        status.put("status", "success");
        sendMessage("s" + status.toJSONString());
    }

    private boolean isDead() {
        return new DynamicAccessorBase(getSimulator()).inReturningReadOnlyContext(new UPAspectReference<>(characterUid(), CharacterAspect.class), CharacterAspect::isDead);
    }

    /** A dead character's spawn is answered with its death and its cause, which opens its player's death screen. */
    private void sendDeathStatus() {
        DestructionCause cause = new DynamicAccessorBase(getSimulator()).inReturningReadOnlyContext(new UPAspectReference<>(characterUid(), CharacterAspect.class), CharacterAspect::getCauseOfDeath);
        JSONObject status = new JSONObject();
        status.put("status", "death");
        status.put("message", cause != null ? cause.getMessage() : null);
        sendMessage("s" + status.toJSONString());
    }

    /**
     * A character that respawns leaves the suit it died in, which stays behind as its body, and
     * comes to again, which takes its player's death screen away.
     */
    private void revive(UPObjectReference character) {
        new DynamicAccessorBase(getSimulator()).inContext(character, object -> {
            object.getCoreAspect().LINK_Parent.disconnect();
            CharacterAspect aspect = object.getAspect(CharacterAspect.class);
            aspect.setDead(false, null);
            aspect.setConscious();
        });
    }

    /** Where a respawn comes out: at the spawn point the character claimed, or, while it has none, where a new character's ship does. */
    private UPVector respawnLocation() {
        String spawnPoint = join.server.getCommands().characterSpawn(join.charId);
        UPObject object = spawnPoint != null ? TypeAccessHelper.getObject(new UPObjectReference(spawnPoint), getSimulator(), false) : null;
        if (object == null)
            return game.spawnLocation(join.charId);
        return new DynamicAccessorBase(getSimulator()).inReturningReadOnlyContext(object.getReference(), spawn -> spawn.getCoreAspect().getLocation());
    }

    /**
     * The client is ready for its scene: the ready answer, on the first one the character's
     * currencies, then the scene around its ship and the character's map cells, then the sync.
     */
    void startScene() {
        cleanScene();
        syncIndex = nextSyncIndex++;
        simulationStartTick = getSimulator().getCurrentTick();
        ReadyPacket ready = new ReadyPacket();
        ready.syncIndex = syncIndex;
        packetSystem.sendPacket(ready);
        if (syncIndex == 0)
            join.server.getCommands().getPlayerData().currencyPackets(this).forEach(packetSystem::sendPacket);
        SectorGrid.SectorCoordinate coordinate = getCurrentCoordinate();
        sendEntireScene(coordinate != null ? coordinate : SectorGrid.ZERO_COORD);
        join.server.getCommands().getMapCells().sendAll(this, getLastSyncPacketCoordinate());
        simulationStarted = true;
    }

    @Override
    protected void sendMessageOnConnection(String messageString) {
        link.send(messageString);
    }

    @Override
    public String getConnectionId() {
        return characterUid();
    }

    @Override
    public UPObjectReference getControlObjectReference() {
        UPObject character = TypeAccessHelper.getObject(new UPObjectReference(characterUid()), getSimulator(), false);
        if (character == null)
            return null;
        return new DynamicAccessorBase(getSimulator()).inReturningReadOnlyContext(character.getReference(),
                object -> object.getAspect(ControllerAspect.class).getControlledObject());
    }

    /** The game's configuration (field size, wrap), which the client's simulator needs before the objects. */
    @Override
    public void sendInitialSceneData() {
        ConfigPacket packet = new ConfigPacket();
        packet.setData(((VoidspaceSimulator) getSimulator()).getGameConfig().toPacketString());
        packetSystem.sendPacket(packet);
    }

    /** The character object itself, which has no place in the sector grid and so is in no bubble. */
    @Override
    public void sendAdditionalEntireSceneData() {
        UPObject character = TypeAccessHelper.getObject(new UPObjectReference(characterUid()), getSimulator(), false);
        if (character == null || scene.contains(new DynamicAccessorBase(getSimulator())
                .inReturningReadOnlyContext(character.getReference(), UPObject::getTopParentReference)))
            return;
        List<AddObjectPacket> packets = ServerSerializationHelper.INSTANCE.createAddObjectPackets(this, getTransferMinTick(), character);
        scene.add(character.getReference());
        packetSystem.sendAsMultiPacket(packets);
    }

    @Override
    public PacketSystem getPacketSystem() {
        return packetSystem;
    }

    @Override
    public void terminate(String reason, boolean forceFlush) {
        if (forceFlush)
            processOutBuffer();
        link.close(reason);
    }

    @Override
    public UPAspectReference getUserReference() {
        return new UPAspectReference<>(characterUid(), CharacterAspect.class);
    }

    @Override
    public void onLocationChanged(SectorGrid.SectorCoordinate sectorCoordinate) {
        log.debug(join.name + " moved to sector " + sectorCoordinate);
        join.server.getCommands().getMapCells().moved(this, getLastSyncPacketCoordinate(), sectorCoordinate);
    }

    @Override
    public String toString() {
        return "StandInClientConnection{" + join.name + "}";
    }
}
