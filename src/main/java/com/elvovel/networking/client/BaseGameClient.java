/*
 * Turns local action events into EventPacket messages and also sends ping, archive,
 * action-checksum and multisync debug packets, all through the subclass's PacketSystem. Each event
 * is stamped with a tick, which may be shifted by a configured offset. It also gets an order
 * string whose middle part counts the events within that tick, so eventIndex and lastEventTick
 * carry state between triggerEvent calls. An event is always sent first, and it is handled locally
 * as well only in single player or when configured to execute immediately. A collider debug flag
 * is kept and pushed to every registered collider graphic when toggled.
 */
package com.elvovel.networking.client;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.ColliderGraphicComponent;
import com.elvovel.networking.framework.communication.PacketHandler;
import com.elvovel.networking.framework.communication.PacketSystem;
import com.elvovel.networking.framework.communication.packets.ActionDebuggerPacket;
import com.elvovel.networking.framework.communication.packets.ArchiveDataPacket;
import com.elvovel.networking.framework.communication.packets.ClientServerMultisyncDebuggerPacket;
import com.elvovel.networking.framework.communication.packets.EventPacket;
import com.elvovel.networking.framework.communication.packets.PingPacket;
import com.elvovel.networking.framework.inputs.ActionEventHandler;
import com.elvovel.networking.framework.types.NetworkEventType;
import com.elvovel.networking.framework.types.SerializationHelper;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseGameClient implements ActionEventHandler {
	
    private final static Logger log = Logger.getLogger(BaseGameClient.class);
    
    /**
     * Copied once from FrameworkSettings.msPerTick when the instance is built, so later changes to
     * the setting do not reach it.
     */
    public final int tickRate = FrameworkSettings.msPerTick;
	
    /**
     * Counts the events triggered within the same tick; it becomes part of
     * the event order string.
     */
    private int eventIndex;
    /**
     * Tick of the previous event; it is null before the first event, so the first call always
     * starts the index at 0.
     */
    private Integer lastEventTick;
    
    /**
     * Time in ms of the last non-response ping sent by firePing; null until one is sent.
     */
    protected Long pingStart = null;
    protected long lastPingTime = 0;
    
    protected int objectsLoaded = 0;
    protected boolean waitForReady = false;
    
    /**
     * Copied into every outgoing event packet; it stays null until a subclass assigns it.
     */
    protected Integer syncIndex = null;
    
    private boolean debugColliders = false;

    protected abstract void onSyncPacket(int syncIndex);
    
    protected abstract PacketSystem getPacketSystem();
    
    public abstract PacketHandler getPacketHandler();
    
    public abstract Simulator getSimulator();
    
    public abstract boolean isSinglePlayer();
    
    public abstract void updateControlObjectVelocity(Vector2 velocity);
    
    public abstract void resize(int width, int height);
    
    public abstract void updateCombatModeFromSimulation(boolean newValue);

    private final List<ColliderGraphicComponent> colliderGraphics = new ArrayList<ColliderGraphicComponent>();

    /**
     * Built during field initialization with this, so it exists before any subclass constructor
     * body runs.
     */
    protected final InterpolationManager interpolationManager = new InterpolationManager(this);
    
    public abstract ClientChangeManager getChangeManager();
    
    @Override
    public void triggerEvent(UPObjectReference eventTarget, NetworkEventType eventType, boolean controlRunning, boolean startRunning, Object[] parameters) {
        
        int currentTick = getSimulator().getCurrentTick();
        int tick = getEventTick(currentTick);
        EventPacket eventPacket = new EventPacket();
        eventPacket.setTick(tick);
        eventPacket.setSource(getSimulator().getLocalCharacter());
        eventPacket.setTarget(eventTarget);
        eventPacket.setEventType(eventType);
        eventPacket.setArguments(SerializerFactory.createSerializedDataList(parameters));
        eventPacket.setSyncIndex(syncIndex);
        // Set this if applicable
        if (controlRunning) eventPacket.setStartRunningEvent(startRunning);
       	eventPacket.setLocal(true);
           
       	// First, send to server; then execute.
       	if (lastEventTick == null || lastEventTick.intValue() != tick) {
            // The reset compares against the adjusted tick that goes on the packet: three events
            // stamped 40 get indexes 0, 1 and 2, and the next one stamped 41 gets 0 again.
            eventIndex = 0;
        } else {
            eventIndex++;
        }
        lastEventTick = tick;
        // Example: a uid of 12 with index 3 gives 12-00003- followed by eight random characters.
        eventPacket.setOrderString(createEventOrderString(getSimulator().getLocalCharacter(), eventIndex));
        getPacketSystem().sendPacket(eventPacket);
        
        // Execute immediately if configured that way or in a single player sim
        if (FrameworkSettings.eventConfig.clientShouldExecuteEventsImmediately() || isSinglePlayer()) getPacketSystem().handlePacket(eventPacket);
    }
    
    public InterpolationManager getInterpolationManager() {
    	return interpolationManager;
    }
    
    protected int getEventTick(int currentTick) {
        // Adds the configured fixed offset, e.g. current tick 100 with offset 3 gives 103;
        // otherwise the tick is returned unchanged.
        if (FrameworkSettings.eventConfig.adjustClientEventTickFixed()) {
        	return FrameworkSettings.eventConfig.adjustedClientEventTickFixedRate() + currentTick;
        }
        return currentTick;
    }
    
    public static String createEventOrderString(UPObjectReference player, int index) {
        return player.getUid() + "-" + pad(index) + "-" + UPUtils.createRandom8CharString();
    }
    
    /**
     * Left-pads with zeros to five characters, e.g. 7 becomes 00007; numbers of five or more
     * digits come back unchanged and longer.
     */
    private static String pad(int number){
    	StringBuilder result = new StringBuilder(Integer.toString(number));
    	while (result.length() < 5) result.insert(0, "0");
    	return result.toString();
    }
    
    public void sendArchiveData() {
    	// Returns without sending anything unless the archive feature is enabled in
    	// FrameworkSettings.
    	if (!FrameworkSettings.useArchive) return;
    	
		//serialize this data
    	log.warn("Serializing archive data for server");
		ArchiveDataPacket archivePacket = new ArchiveDataPacket();

		archivePacket.setData(getSimulator().getArchiveData());
		
		// send to server
		log.warn("Sending archive data to server");
		getPacketSystem().sendPacket(archivePacket);
    }
    
    public void handleSimulatorActionInfo(int tick, Map<String, String>data) {
		// Only a checksum of the action map is sent, not the map itself, tagged with the tick it
		// came from.
		String crc = getSimulator().calculateActionMapCRC(data);
		ActionDebuggerPacket packet = new ActionDebuggerPacket();
		
		// Fill out the packet
		packet.setTick(tick);
		packet.setChecksum(crc);
		
		// Send the packet
		getPacketSystem().sendPacket(packet);
    }
    
    /**
     * isResponsePing only decides whether the timer restarts; the packet sent is the same either
     * way apart from its text.
     */
    public void firePing(boolean isResponsePing, String pingText) {
		// The start time is recorded only when isResponsePing is false; otherwise the previous
		// pingStart is kept.
		if (!isResponsePing) pingStart = System.currentTimeMillis();
		PingPacket ping = new PingPacket();
		ping.setText(pingText);
		getPacketSystem().sendPacket(ping);
    }
    
    protected void fireMultisyncDebugObject(UPObject... objects) {
        // Null or empty input sends nothing.
        if (objects == null || objects.length == 0) return;
        // Looks back by the debug delay: at tick 100 with a delay of 5, objects are serialized and
        // sent for tick 95.
        int sendTick = getSimulator().getCurrentTick() - FrameworkSettings.debugTickDelay;
        //General map
        SerializedDataMap<UPObjectReference, SerializedDataMap<Class<? extends UPAspect>, SerializedDataList>> objectMap = SerializationHelper.INSTANCE.serializeWithChildren(getSimulator(), sendTick, objects);
        
        ClientServerMultisyncDebuggerPacket packet = new ClientServerMultisyncDebuggerPacket();
        packet.setTick(sendTick);
        packet.setObjects(objectMap);
        log.debug("Sending sync-packet for tick " + sendTick + " at tick " + getSimulator().getCurrentTick());
        getPacketSystem().sendPacket(packet);
    }
    
    public Long getPingStart() {
    	return pingStart;
    }
    
    /**
     * This class only reads lastPingTime; nothing here assigns it after its initial 0.
     */
    public long getLastPingTime() {
    	return lastPingTime;
    }

	public boolean isWaitingForReady() {
		return waitForReady;
	}
	
	public void toggleDebugColliders() {
		// XOR with true flips the flag, and each registered collider graphic is then notified
		// once.
		debugColliders ^= true;
		for (ColliderGraphicComponent comp : colliderGraphics)
			comp.debugModeChanged();
	}
	
	public void registerColliderGraphic(ColliderGraphicComponent comp) {
		// Appends without a duplicate check, so a component registered twice is notified twice per
		// toggle; nothing here unregisters components.
		colliderGraphics.add(comp);
	}
	
	public boolean getDebugCollidersMode() {
		return debugColliders;
	}
}
