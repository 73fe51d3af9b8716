/*
 * Keeps one client's server-side session: raw inbound messages are buffered by the connection
 * thread and later parsed and dispatched by processInBuffer, while outbound messages wait in an
 * ordered queue that processOutBuffer drains onto the wire. Client ticks count from
 * simulationStartTick, so packets crossing the connection are shifted between the server's and the
 * client's tick ranges. sendEntireScene transfers the initial world, then fireSceneComplete sends
 * the recent timelined packets. Resyncs can be fired at once or planned for a later tick, and sync
 * and action-debugger checks compare client reports against the simulator. The inbound and
 * outbound queues are each guarded by their own monitor, and timelined-packet work holds the
 * simulator's lock.
 */
package com.elvovel.networking.server;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.networking.ConnectionListener;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.communication.DebugPacket;
import com.elvovel.networking.framework.communication.Packet;
import com.elvovel.networking.framework.communication.PacketParser;
import com.elvovel.networking.framework.communication.PacketSystem;
import com.elvovel.networking.framework.communication.SyncData;
import com.elvovel.networking.framework.communication.TimelinedPacket;
import com.elvovel.networking.framework.communication.packets.AddObjectPacket;
import com.elvovel.networking.framework.communication.packets.DebugInfoPacket;
import com.elvovel.networking.framework.communication.packets.EventPacket;
import com.elvovel.networking.framework.communication.packets.NonSerializablePacket;
import com.elvovel.networking.framework.communication.packets.PingPacket;
import com.elvovel.networking.framework.communication.packets.ResyncPacket;
import com.elvovel.networking.framework.communication.packets.SceneCompletePacket;
import com.elvovel.networking.framework.communication.packets.SyncClientPacket;
import com.elvovel.networking.framework.types.SectorGrid;
import com.elvovel.networking.framework.types.SerializationHelper;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.networking.framework.utils.CachedTreeSet;
import com.elvovel.networking.framework.utils.TickCache;
import com.elvovel.networking.framework.utils.TreeMapMarchingList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public abstract class BaseClientConnection implements ConnectionListener {

    /**
     * Number of recent incoming messages kept in lastIncomming; the oldest are dropped after each
     * append.
     */
    private static final int MAX_BACKUP_INC = 20;
    /**
     * Number of recent outgoing messages kept in lastOutgoing, trimmed the same way.
     */
    private static final int MAX_BACKUP_OUT = 5;
    /**
     * Outgoing queue guarded by its own monitor; processOutBuffer sends entries strictly in
     * insertion order.
     */
    private final LinkedList<Message> outBuffer = new LinkedList<>();
    /**
     * Raw messages added by the connection thread and guarded by their own monitor until
     * processInBuffer takes a snapshot of them.
     */
    private final List<String> inBuffer = new ArrayList<>();
    /**
     * Rolling log of recent non-debug incoming messages, each prefixed with the server tick it was
     * processed on.
     */
    protected final LinkedList<String> lastIncomming = new LinkedList<>();
    /**
     * Rolling log of recent sent messages, each capped to MAX_MESSAGE_LENGTH_LOGGING characters
     * and prefixed with the server tick.
     */
    protected final LinkedList<String> lastOutgoing = new LinkedList<>();
    protected final LinkedList<UPObjectReference> missingObjects = new LinkedList<>();
    // client ticks for which an ActionDebugger packet was received
    protected final TreeMapMarchingList<Boolean> actionDebuggerChecks = new TreeMapMarchingList<>(-FrameworkSettings.tickTimeout);
    /**
     * Set together with simulator by setGameInstance; most methods dereference simulator, so that
     * call must come first.
     */
    protected GameInstanceBase instance = null;
    protected Simulator simulator = null;
    /**
     * Wall-clock milliseconds when the last non-response ping was sent; cleanScene resets it to
     * null.
     */
    protected Long pingStart = null;
    protected long lastPingTime = 0L;

    /**
     * Stamped onto every event packet sent by fireEventPacket.
     */
    protected Integer syncIndex = null;

    /**
     * References of objects already transferred to this client; cleanScene empties it.
     */
    protected final Set<UPObjectReference> scene = new CachedTreeSet<>();
    // Server tick that the client's tick counting starts from.
    //
    // Use 'getCurrentTick_ClientsContext()' instead of
    // the Simulator's 'getCurrentTick()' for the client's tick.
    protected Integer simulationStartTick = null;
    /**
     * While false, processOutBuffer sends nothing and the queued messages stay queued.
     */
    private boolean connected = false;
    protected boolean simulationStarted = false;

    protected String clientType = "player";

    /**
     * Non-null while a resync is pending; processInBuffer fires it once the current tick reaches
     * its plannedTick.
     */
    protected PlannedResyncDetails plannedResync = null;
    /**
     * Once true, every later resync request returns immediately; nothing in this class sets it
     * back to false.
     */
    protected boolean resyncing = false;

    private final Logger log;
    public static final int MAX_MESSAGE_LENGTH_LOGGING = 500;

    /**
     * Per-tick memo of the control object's sector, filled lazily by getCurrentCoordinate or
     * preset by sendEntireScene.
     */
    private final TickCache<SectorGrid.SectorCoordinate> currentCoordinate = new TickCache<>();
    private SectorGrid.SectorCoordinate lastSyncPacketCoordinate;
    protected ServerPacketHandler packetHandler;
    /**
     * Server tick of the last missed action-debugger report, used to throttle repeated warnings;
     * null means nothing reported since the last cleanScene.
     */
    protected Integer lastReportedMissedActionDebuggerTick = null;

    public BaseClientConnection(String loggerName) {
        log = Logger.getLogger(loggerName);
    }

    public void addMissingObjects(Collection<UPObjectReference> missingObjects) {
        this.missingObjects.addAll(missingObjects);
    }

    /**
     * Returns the session's "index" used for client synchronization.
     */
    public Integer getSyncIndex() {
        return syncIndex;
    }

    public void setSyncIndex(Integer syncIndex) {
        this.syncIndex = syncIndex;
    }

    public SectorGrid.SectorCoordinate getCurrentCoordinate() {
        // The supplier runs only when the cache has no value for the current tick; it yields null
        // when there is no control reference or the object cannot be found.
        return currentCoordinate.get(simulator.getCurrentTick(), () -> {
            UPObjectReference controlledObjectRef = getControlObjectReference();
            if (controlledObjectRef == null) {
                return null;
            }

            UPObject controlObject = TypeAccessHelper.getObject(controlledObjectRef, simulator, false);
            if (controlObject == null) {
                return null;
            }

            // Inside an active simulator context the aspect is read there; otherwise it is read
            // through executeInSource at the current tick.
            if (simulator.getContext().isInContext()) {
                return simulator.getContext().execute(controlObject, true, (UPObject object) -> object
                        .getAspect(UPPhysicalCoreAspect.class).getSectorCellCoordinate());
            }

            return simulator.getContext().executeInSource(controlObject, controlObject, simulator.getCurrentTick(), true, (UPObject object) -> object
                    .getAspect(UPPhysicalCoreAspect.class).getSectorCellCoordinate());
        });
    }

    public SectorGrid.SectorCoordinate getLastSyncPacketCoordinate() {
        return lastSyncPacketCoordinate;
    }

    public void setLastSyncPacketCoordinate(SectorGrid.SectorCoordinate lastSyncPacketCoordinate) {
        this.lastSyncPacketCoordinate = lastSyncPacketCoordinate;
    }

    /**
     * Sets the session to belong to a simulation session
     */
    public void setGameInstance(GameInstanceBase session) {
        this.instance = session;
        this.simulator = session.getSimulator();
    }

    public GameInstanceBase getGameInstance() {
        return this.instance;
    }

    /**
     * Client tick is the server tick minus the start tick; with a start of 1000 and a server tick
     * of 1250 the client is at 250. Before the start tick is set the result is 0.
     */
    public int getCurrentTick_ClientsContext() {
        if (simulationStartTick == null) {
            return 0;
        }

        return simulator.getCurrentTick() - simulationStartTick;
    }

    /**
     * Inverse of the client-context conversion: client tick 250 with a start of 1000 gives server
     * tick 1250; an unset start gives 0 rather than the input.
     */
    public int convertClientTickToServerTick(int tick) {
        if (simulationStartTick == null) {
            return 0;
        }

        return simulationStartTick + tick;
    }

    /**
     * A null tick stays null, an unset start tick gives 0, otherwise server tick 1250 with a start
     * of 1000 gives 250.
     */
    public Integer convertServerTickToClientTick(Integer tick) {
        if (tick == null) {
            return null;
        }
        if (simulationStartTick == null) {
            return 0;
        }

        return tick - simulationStartTick;
    }

    /**
     * Oldest tick included in scene transfers: half the tick timeout before now, so with a timeout
     * of 100 at tick 1250 it is 1200.
     */
    protected int getTransferMinTick() {
        return simulator.getCurrentTick() - FrameworkSettings.tickTimeout / 2;
    }

    /**
     * Immediate resync with no details; the detail message becomes the empty string.
     */
    public void fireResync(String message) {
        doFireResync(message, null, null);
    }

    public void fireResync(String clientMessage, String detailMessage) {
        doFireResync(clientMessage, detailMessage, null, null);
    }

    /**
     * Plans a resync FrameworkSettings.resyncDelay ticks ahead instead of sending one now.
     */
    public void fireDelayedResync(String message, List<String> details) {
        doFireResync(message, details, FrameworkSettings.resyncDelay);
    }

    private void doFireResync(String message, List<String> details, Integer delay) {
        doFireResync(message, "", details, delay);
    }

    /**
     * With a delay, only one plan may exist; it records the causing and planned ticks, the details
     * and a snapshot of every client's controlled ship, then returns without sending. Without a
     * delay, an existing plan is reused, otherwise a zero-delay plan is created; resyncing is set,
     * a local ResyncPacket goes out and the plan is discarded.
     */
    private void doFireResync(String clientMessage, String detailMessage, List<String> details, Integer delay) {
        if (resyncing) {
            return;
        }

        if (delay != null) {
            if (plannedResync != null) {
                log.warn("Attempting to plan a resync but one is already planned for tick " + plannedResync.plannedTick);
                return;
            }

            plannedResync = new PlannedResyncDetails();
            plannedResync.setup(getSimulator().getCurrentTick(), delay, clientMessage);
            log.warn("Planning resync for tick " + plannedResync.plannedTick + " on tick " + plannedResync.causingTick);
            plannedResync.logEntries = details;
            fillResyncPlayerShipUids();

            return;
        }

        if (plannedResync == null) {
            plannedResync = new PlannedResyncDetails();
            plannedResync.setup(getSimulator().getCurrentTick(), 0, clientMessage);
        }

        log.warn("Starting resync at tick " + getSimulator().getCurrentTick() + " (planned: " + plannedResync.plannedTick + ")");

        resyncing = true;

        if (details != null) {
            plannedResync.logEntries = details;
        }

        // A snapshot taken when the resync was planned is kept, so it reflects the moment of the
        // cause rather than the moment of sending.
        if (plannedResync.playerShipUids.isEmpty()) {
            fillResyncPlayerShipUids();
        }

        log.info("Resyncing " + this + ": " + clientMessage + " " + detailMessage);

        ResyncPacket packet = new ResyncPacket();
        // The text comes from the plan, so when a delayed plan exists its stored message is sent
        // instead of clientMessage.
        packet.setText(plannedResync.message);
        packet.setLocal(true);
        getPacketSystem().sendPacket(packet);

        plannedResync = null;
    }

    /**
     * Maps each client's connection id to the uid of the object it controls, or to null when it
     * controls none.
     */
    private void fillResyncPlayerShipUids() {
        plannedResync.playerShipUids.clear();
        for (BaseClientConnection player : getGameInstance().getClients()) {
            UPObjectReference shipReference = player.getControlObjectReference();
            String shipUid = null;
            if (shipReference != null) {
                shipUid = shipReference.getUid();
            }

            // The map was just cleared, so this only matters when two clients share a connection
            // id: a null uid then never replaces an entry already stored.
            if (shipUid == null && plannedResync.playerShipUids.containsKey(player.getConnectionId())) {
                continue;
            }

            plannedResync.playerShipUids.put(player.getConnectionId(), shipUid);
        }
    }

    /**
     * True when the object's sector lies in the 3x3 block centred on the player's sector: player
     * (5,5) and object (6,4) are in range, (7,5) is not. A null coordinate gives false with a
     * warning.
     */
    public boolean isInBubbleRange(SectorGrid.SectorCoordinate playerCoord, SectorGrid.SectorCoordinate objectCoord) {
        boolean inRange = false;
        if (playerCoord == null || objectCoord == null) {
            log.warn("isInBubbleRange called with null coordinate. player: " + playerCoord + ", object: " + objectCoord);
            return false;
        }
        if (objectCoord.x >= playerCoord.x - 1 && objectCoord.x <= playerCoord.x + 1
                && objectCoord.y >= playerCoord.y - 1 && objectCoord.y <= playerCoord.y + 1) {
            inRange = true;
        }

        return inRange;
    }

    /**
     * Sends, in order, the initial scene data, every add-object packet as one multi packet, the
     * additional scene data and finally the scene-complete packet.
     */
    protected void sendEntireScene(SectorGrid.SectorCoordinate coordinate) {
        // preemptively store the coordinate for everything else happening for the current tick
        currentCoordinate.set(simulator.getCurrentTick(), coordinate);
        lastSyncPacketCoordinate = coordinate;
        sendInitialSceneData();

        List<AddObjectPacket> subPackets = new ArrayList<>();
        if (FrameworkSettings.eventConfig.useClientBubble()) {
            collectClientBubbleObjects(coordinate, subPackets);
        } else {
            // Without the client bubble, every non-destroyed object in the simulator is sent and
            // recorded in scene.
            Map<String, UPObject> objs = simulator.getObjects();

            Collection<UPObject> objects = objs.values();
            for (UPObject object : objects) {
                if (object.isDestroyed()) {
                    continue;
                }
                subPackets.add(ServerSerializationHelper.INSTANCE.createAddObjectPacket(this, getTransferMinTick(), object));
                scene.add(object.getReference());
            }
        }

        getPacketSystem().sendAsMultiPacket(subPackets);

        sendAdditionalEntireSceneData();

        log.info("Sent " + subPackets.size() + " objects to client " + this);

        fireSceneComplete();
    }

    /**
     * The change manager lists the sectors around the coordinate and fills one add-object packet
     * per reference; the linked set and map drop duplicates while keeping insertion order.
     */
    protected void collectClientBubbleObjects(SectorGrid.SectorCoordinate coordinate, List<AddObjectPacket> packets) {
        // first get the corresponding sectors
        Set<SectorGrid.SectorCoordinate> addedSectors = new LinkedHashSet<>();
        instance.getChangeManager().forRange(coordinate, addedSectors::add);

        Map<UPObjectReference, AddObjectPacket> packetMap = new LinkedHashMap<>();
        instance.getChangeManager().processAddedSectors(packetMap, this, coordinate, getSimulator().getCurrentTick(), addedSectors);

        packets.addAll(packetMap.values());
    }

    public abstract String getConnectionId();

    public boolean isSimulating() {
        return this.simulationStarted;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    /**
     * Only a non-response ping restarts the round-trip timer; answering the client's ping leaves
     * pingStart unchanged.
     */
    public void firePing(boolean isResponsePing, String text) {
        if (!isResponsePing)
            pingStart = System.currentTimeMillis();

        PingPacket packet = new PingPacket();
        packet.setText(text);

        getPacketSystem().sendPacket(packet);
    }

    /**
     * Requires simulationStartTick to be set. tickDiff is its negation, so with a start of 1000 a
     * packet at server tick 1210 is serialized at client tick 210.
     */
    public void fireSceneComplete() {
        Dev.checkNotNull(simulationStartTick, "Simulation Start Tick must be not 0");

        // the timelined packet list is processed while holding the simulator's lock
        synchronized (simulator) {
            List<SerializedDataList> timelinedPackets = new ArrayList<>();
            int tickDiff = -simulationStartTick;
            int transferMinTick = getTransferMinTick();
            // timelined packets from the transfer min tick onwards, shifted into the client's tick range
            for (TimelinedPacket timelinedPacket : getSimulator().getTimelinedPacketList(transferMinTick)) {
                // skip these packets
                if (timelinedPacket instanceof NonSerializablePacket) {
                    // Non-serializable packets stay on the server and are not sent to the client.
                    continue;
                }

                timelinedPackets.add(PacketParser.INSTANCE.serializePacket(timelinedPacket, tickDiff));
            }

            SceneCompletePacket packet = generateSceneCompletePacket(transferMinTick, tickDiff, timelinedPackets);

            getPacketSystem().sendPacket(packet);

            log.info("Scene complete fired.");
        }
    }

    /**
     * Subclasses can override this or populateSceneCompletePacket to change or extend the packet.
     */
    protected SceneCompletePacket generateSceneCompletePacket(int transferMinTick, int tickDiff, List<SerializedDataList> timelinedPackets) {
        SceneCompletePacket packet = new SceneCompletePacket();
        populateSceneCompletePacket(packet, transferMinTick, tickDiff, timelinedPackets);
        return packet;
    }

    protected void populateSceneCompletePacket(SceneCompletePacket packet, int transferMinTick, int tickDiff, List<SerializedDataList> timelinedPackets) {
        packet.setClientType(clientType);
        packet.setUniverseTick(simulator.getUniverseTick());
        // The user reference must be non-null here.
        packet.setUser(this.getUserReference().getObjectReference());
        packet.setTimelinedPackets(
                SerializerFactory.createSerializedDataList(timelinedPackets.toArray()));
        packet.setSystemEvents(getSimulator().getSystemManager().serialize(transferMinTick, tickDiff));
    }

    public abstract UPAspectReference getUserReference();

    public abstract void onLocationChanged(SectorGrid.SectorCoordinate sectorCoordinate);

    /**
     * Locks both this connection and the simulator; simulationStartTick must be set, because
     * negating a null Integer throws a NullPointerException.
     */
    public synchronized void fireEventPacket(EventPacket originalPacket) {
        synchronized (simulator) {
            EventPacket packet = PacketParser.createTickShiftedPacket(originalPacket, -simulationStartTick);

            // The copy is sent tick-shifted into the client's range and stamped with this
            // session's sync index.
            packet.setSyncIndex(syncIndex);

            getPacketSystem().sendPacket(packet);
        }
    }

    /**
     * Both ticks are moved into the client's range; before the start tick is set, both become 0.
     */
    public void fireClientSyncPacket(int startTick, int endTick, SyncData data) {
        int clientStartTick = convertServerTickToClientTick(startTick);
        int clientEndTick = convertServerTickToClientTick(endTick);

        SyncClientPacket packet = new SyncClientPacket();
        packet.setStartTick(clientStartTick);
        packet.setEndTick(clientEndTick);
        packet.setData(data);

        getPacketSystem().sendPacket(packet);
    }

    public void fireDebug(String text) {
        DebugInfoPacket packet = new DebugInfoPacket();
        packet.setText(text);

        getPacketSystem().sendPacket(packet);
    }

    /**
     * Called when communication connects
     */
    @Override
    public synchronized void onConnect() {
        // Resets the previous session's state before marking the connection live, so nothing stale
        // gets sent.
        cleanScene();
        setConnected(true);
    }

    protected void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Called when a message has been received
     */
    @Override
    public void onPacketMessage(String message) {
        // Only buffers the raw text; parsing and handling happen later on the thread calling
        // processInBuffer.
        synchronized (inBuffer) {
            inBuffer.add(message);
        }
    }

    /**
     * Called when communication disconnects
     */
    @Override
    public synchronized void onDisconnect() {
        log.info("Session " + this.getConnectionId() + " disconnected");
        setConnected(false);

        // Disconnecting clears the same session state that a new connection clears.
        cleanScene();
    }

    public boolean isConnected() {
        return connected;
    }

    public void clearInBuffer() {
        // The buffer and its matching debug log are cleared together under the buffer's lock.
        synchronized (inBuffer) {
            inBuffer.clear();
            lastIncomming.clear();
        }
    }

    public void clearOutBuffer() {
        synchronized (outBuffer) {
            outBuffer.clear();
            lastOutgoing.clear();
        }
    }

    /**
     * Processes the session's input buffer
     */
    public boolean processInBuffer() {
        String[] bufferData;
        synchronized (inBuffer) {
            if (inBuffer.isEmpty())
                return false;

            bufferData = inBuffer.toArray(new String[]{});
            inBuffer.clear();
        }


        for (String message : bufferData) {
            // Handle the data if it isn't null
            if (message == null)
                continue;

            try {

                Packet packet = PacketParser.INSTANCE.parsePacket(message);

                packet.setPacketHandler(packetHandler);
                // The received tick is always the server tick, even when the packet's own tick is
                // in the client's range.
                packet.setReceivedTick(getSimulator().getCurrentTick());

                // shift timelined packets from the client's tick range into the server's
                if (simulationStartTick != null) {
                    if (packet instanceof TimelinedPacket) {
                        TimelinedPacket timelinedPacket = ((TimelinedPacket) packet);
                        // Moves the packet from client ticks to server ticks: client tick 250 with
                        // a start of 1000 becomes 1250.
                        timelinedPacket.adjustTick(simulationStartTick);
                    }
                }

                if (!(packet instanceof DebugPacket)) {
                    lastIncomming.addLast(simulator.getCurrentTick() + ": " + message);
                    while (lastIncomming.size() > MAX_BACKUP_INC) {
                        lastIncomming.pollFirst();
                    }
                }

                getPacketSystem().handlePacket(packet);
            } catch (AdminServerCrashException ex) {
                log.error("Crashing server: " + ex.getMessage());
                // This exception is rethrown so it is not treated as a malformed packet.
                throw ex;
            } catch (RuntimeException ex) {
                log.error("Exception while handling packet", ex);
                // On any other failure the scene is reset and a resync is fired; the rest of this
                // snapshot is discarded, since it is no longer in inBuffer.
                cleanScene();
                fireResync("The server received a mal-formed packet and the client is being reconnected.");
                return false;
            }
        }

        // A due planned resync is fired only on calls that had messages and in which no packet
        // failed, because the earlier returns skip this check.
        if (plannedResync != null && getSimulator().getCurrentTick() >= plannedResync.plannedTick) {
            fireResync(plannedResync.message);
        }

        return true;
    }

    /**
     * Nothing is sent while disconnected. A message is removed before its text is read, so one
     * whose text is null is dropped rather than retried.
     */
    public void processOutBuffer() {
        if (!isConnected()) {
            return;
        }

        synchronized (outBuffer) {
            // sending out our packets
            Iterator<Message> it = outBuffer.iterator();
            while (it.hasNext()) {
                Message message = it.next();
                if (message == null) {
                    continue;
                }

                if (!message.isReady()) {
                    // Stops at the first message that is not ready, so a slow serialization task
                    // holds back everything queued after it and send order is kept.
                    break;
                }

                it.remove();
                String messageString = message.getMessageString();
                if (messageString == null) {
                    continue;
                }

                sendMessageOnConnection(messageString);

                String logMessageString = UPUtils.capString(messageString, MAX_MESSAGE_LENGTH_LOGGING);
                lastOutgoing.addLast(simulator.getCurrentTick() + ": " + logMessageString);
                while (lastOutgoing.size() > MAX_BACKUP_OUT) {
                    lastOutgoing.pollFirst();
                }
            }
        }
    }

    abstract protected void sendMessageOnConnection(String messageString);

    /**
     * The text is ready immediately and is queued behind any pending messages.
     */
    public void sendMessage(String message) {
        synchronized (outBuffer) {
            outBuffer.add(new SimpleMessage(message));
        }
    }

    /**
     * @param messageSupplier supplier of serialized packets
     */
    public void sendMessage(Callable<String> messageSupplier) {
        // The supplier runs on the shared executor, but its queue slot is fixed at call time, so
        // it is sent in call order however long serialization takes.
        FutureTask<String> task = new FutureTask<>(messageSupplier);
        ServerExecutorService.EXECUTOR.submit(task);
        synchronized (outBuffer) {
            outBuffer.add(new FutureTaskMessage(task));
        }
    }

    /**
     * Resets per-session state: pending output, ping timing, transferred scene, start tick,
     * debugger tracking and the started flag. It leaves connected and inBuffer untouched.
     */
    protected synchronized void cleanScene() {
        synchronized (outBuffer) {
            outBuffer.clear();
        }
        pingStart = null;
        lastPingTime = 0L;
        scene.clear();
        // With no start tick, tick conversions fall back to 0 and the debugger and sync checks
        // return early.
        simulationStartTick = null;

        lastReportedMissedActionDebuggerTick = null;

        // also reset the debugger entries
        actionDebuggerChecks.reset(-FrameworkSettings.tickTimeout, true);

        simulationStarted = false;
    }

    /**
     * Runs only when the action debugger is enabled, the start tick is set and the simulator
     * reports expired debugger info.
     */
    public void checkActionDebugger() {
        if (!FrameworkSettings.useActionDebugger) {
            return;
        }

        // nothing to check before the simulation has started
        if (this.simulationStartTick == null) {
            return;
        }

        Map<String, String> info = simulator.getLastExpiredDebuggerInfo();
        if (info == null || info.isEmpty()) { // no, it hasn't expired
            return;
        }

        // the last tick below the action debug tick floor
        int serverTick = simulator.getActionDebugTickFloor() - 1;
        // Ticks at or before the start tick are not checked, since the client was not yet
        // simulating then.
        if (serverTick > this.simulationStartTick) {
            int clientTick = convertServerTickToClientTick(serverTick);

            // ok, so let's look for the corresponding entry
            if (actionDebuggerChecks.get(clientTick) == null) {
                // there is no entry for this tick -> report it,
                // unless the last report was too few ticks ago
                if (lastReportedMissedActionDebuggerTick == null || (serverTick - lastReportedMissedActionDebuggerTick) >= FrameworkSettings.ticksBetweenActionDebuggerTimeoutReports) {
                    log.warn("Did not receive an expected ActionDebugger-packet from " + this
                            + " for tick " + serverTick + " until tick " + simulator.getCurrentTick());

                    log.warn("Entries:");
                    for (Map.Entry<String, String> entry : info.entrySet()) {
                        log.warn(entry.getKey() + ": " + entry.getValue());
                    }

                    // store the missed last tick, so that we don't keep reporting
                    lastReportedMissedActionDebuggerTick = serverTick;
                }
            }

            // advance the action debugger tick floor, even past a missed tick
            actionDebuggerChecks.incrementIndexFloor();
        }
    }

    /**
     * Returns false when the simulation has not started or the tick is outside the checked window;
     * otherwise true, even when an error is caught and logged.
     */
    public boolean handleClientServerSyncDebugger(UPObjectReference objectRef, Integer tick, SerializedDataMap<Class, SerializedDataList> aspectData) {
        if (simulationStartTick == null) {
            return false;
        }

        try {

            List<String> oosText = new ArrayList<>();
            int serverTick = convertClientTickToServerTick(tick);
            // The tick must not be below the tick floor nor more than debugTickDelay ahead: with
            // floor 900, tick 1000 and delay 10, server tick 895 or 1011 is rejected and 1005 is
            // accepted.
            if ((serverTick < simulator.getTickFloor()) || ((serverTick - simulator.getCurrentTick()) > FrameworkSettings.debugTickDelay)) {
                oosText.add("*    out of sync...");
                oosText.add("The client tick " + serverTick + " is below the tick floor " + simulator.getTickFloor());

                // This setting chooses between a delayed resync and logging the lines only.
                if (FrameworkSettings.sycCheckBelowFloorCauseResync) {
                    this.fireDelayedResync("Your simulation is too far behind the server ", oosText);
                } else {
                    for (String s : oosText) {
                        log.warn(s);
                    }
                }
                return false;
            }

            long universeTick = simulator.getUniverseTick(serverTick);


            // A missing object or a missing aspect is recorded as out of sync, but the remaining
            // aspects are still checked.
            UPObject obj = TypeAccessHelper.getObject(objectRef, simulator, false);
            if (obj == null) {
                oosText.add("*    on Object " + objectRef.getUid() + " at C:" + tick + ", S:" + serverTick + ", u:" + universeTick);
                oosText.add("*    could not be found in the server simulator");
            } else {

                // deserialize the data from the client
                Map<Class, SerializedDataList> clientAspectData = aspectData.deserializeData(Class.class, SerializedDataList.class);

                // for each aspect we compare the client data against server aspect data
                // after deserialization
                for (Map.Entry<Class, SerializedDataList> apData : clientAspectData.entrySet()) {
                    Class aspectType = apData.getKey();
                    UPAspect asp = obj.getAspect(aspectType);

                    if (asp == null) {
                        oosText.add("*    on Object " + objectRef.getUid() + " at C:" + tick + ", S:" + serverTick + ", u:" + universeTick);
                        oosText.add("*    doesnt contain the Aspect " + aspectType);
                        continue;
                    }

                    // serialize
                    SerializedDataList serversObjectProperties = SerializationHelper.INSTANCE.serializeSingleTickFieldValues(asp, serverTick);

                    // and deserialize the server values
                    Object[] serverValues = (serversObjectProperties.getDeserializedData());

                    // get the fields client side data
                    SerializedDataList allPropertiesFromClient = apData.getValue();
                    Object[] rawClientValues = allPropertiesFromClient.deserializeData(SerializedDataList.class);
                    // The client wraps each aspect's properties in an outer list; its first
                    // element holds the field values.
                    SerializedDataList clientObjectProperties = ((SerializedDataList) rawClientValues[0]);

                    // deserialize them appropriately
                    Object[] clientValues = (clientObjectProperties.deserializeData(TypeAccessHelper.getFieldTypes(asp)));

                    boolean outOfSync = false;

                    // The loop runs over the client's values, and it is only null-versus-value or
                    // a class mismatch that marks the aspect out of sync.
                    for (int i = 0; i < clientValues.length; i++) {
                        if (clientValues[i] == null && serverValues[i] == null) {
                            continue;
                        }

                        // one has null? thats out of sync
                        if ((clientValues[i] == null) || (serverValues[i] == null) || (!clientValues[i].getClass().equals(serverValues[i].getClass()))) {
                            outOfSync = true;
                            break;
                        }

                        // differing values of the same type are not reported
                        if (clientValues[i] instanceof Float) {
                            if (!clientValues[i].equals(serverValues[i])) {
                            }
                        } else if (clientValues[i] instanceof Integer) {
                            if (!clientValues[i].equals(serverValues[i])) {
                            }
                        } else if (clientValues[i] instanceof Boolean) {
                            if (!clientValues[i].equals(serverValues[i])) {
                            }

                        } else if (clientValues[i] instanceof UPVector) {
                            if (!clientValues[i].equals(serverValues[i])) {
                            }
                        }

                    }

                    if (outOfSync) {
                        oosText.add("on Object " + objectRef.getUid() + ", aspect: " + aspectType + " at C:" + tick + ", S:" + serverTick + ", u:" + universeTick);
                        oosText.add("[SERVER] " + serversObjectProperties);
                        oosText.add("[CLIENT] " + clientObjectProperties);
                        // Only the first out-of-sync aspect is recorded, with both the server and
                        // the client data.
                        break;
                    }


                }

            }

            // Each line gets a prefix and is logged, and the same lines become the details of the
            // planned resync when sync checks cause resyncs.
            if (!oosText.isEmpty()) {
                List<String> detailLines = new ArrayList<String>();
                detailLines.add("*    out of sync @" + this);
                for (String line : oosText) {
                    detailLines.add("*    " + line);
                }
                for (String line : detailLines) {
                    log.info(line);
                }

                if (FrameworkSettings.syncChecksCauseResync) {
                    this.fireDelayedResync("An object in your simulation has gone out of sync: " + objectRef.getUid(), detailLines);
                }

            }


            // this packet was handled
            return true;
        } catch (Throwable e) {
            // Any error, including one from an Error subtype, is only logged, and the method still
            // reports the packet as handled.
            log.error("[SERVER] Error while handling sync test: ", e);
        }

        return true;
    }

    public Simulator getSimulator() {
        return simulator;
    }

    public Set<UPObjectReference> getScene() {
        return scene;
    }

    public Integer getSimulationStartTick() {
        return simulationStartTick;
    }

    public void setSimulationStartTick(Integer simulationStartTick) {
        this.simulationStartTick = simulationStartTick;
    }

    public boolean isSimulationStarted() {
        return simulationStarted;
    }

    public void setSimulationStarted(boolean simulationStarted) {
        this.simulationStarted = simulationStarted;
    }

    public abstract UPObjectReference getControlObjectReference();

    public abstract void sendInitialSceneData();

    public abstract void sendAdditionalEntireSceneData();

    public abstract PacketSystem getPacketSystem();

    public abstract void terminate(String reason, boolean forceFlush);

    /**
     * Describes one pending resync: the tick that caused it, the tick on which to send it (setup
     * at 1000 with a delay of 30 gives 1030), the message, the log lines and a per-connection
     * ship-uid snapshot sorted by connection id.
     */
    public static class PlannedResyncDetails {
        public int causingTick;
        public int plannedTick;
        public String message;
        public List<String> logEntries = new ArrayList<>();
        public Map<String, String> playerShipUids = new TreeMap<>();

        public void setup(int currentTick, int delay, String message) {
            this.causingTick = currentTick;
            this.plannedTick = currentTick + delay;
            this.message = message;
        }
    }

    /**
     * Entry in the outgoing queue: isReady controls whether the queue may advance, and a null
     * message string drops the entry.
     */
    public interface Message {
        boolean isReady();
        String getMessageString();
    }

    /**
     * Holds already-serialized text and is always ready.
     */
    private static class SimpleMessage implements Message {
        private final String messageString;

        public SimpleMessage(String messageString) {
            this.messageString = messageString;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public String getMessageString() {
            return messageString;
        }
    }

    /**
     * Wraps serialization running on the executor; get is only reached after isDone is true, so it
     * returns without waiting.
     */
    private static class FutureTaskMessage implements Message {
        private final FutureTask<String> futureTask;

        public FutureTaskMessage(FutureTask<String> futureTask) {
            this.futureTask = futureTask;
        }


        @Override
        public boolean isReady() {
            // isDone is also true when the task failed or was cancelled. In that case
            // getMessageString logs the failure and returns null, and the message is dropped.
            return futureTask.isDone();
        }

        @Override
        public String getMessageString() {
            try {
                return futureTask.get();
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                Logger.getLogger(BaseClientConnection.class).error("Dropping outgoing message whose task failed", e);
                return null;
            }
        }
    }
}
