/*
 * Handles the packets arriving on one client connection on the server. discardIncomingPacket first
 * applies the registered filters, then keeps untimelined packets and, of the timelined ones, only
 * EventPackets. Event packets are checked for tick window, sync index and object existence. Valid
 * ones may be retimed, are reflected to other simulating clients and are added to the simulator's
 * timeline. Action-debugger packets compare client and server action data per tick. A checksum
 * mismatch makes the server request detailed data, and differing detail data fires a delayed
 * resync. Per-client state such as ping timing, debugger checks and the planned resync is read and
 * written on the connection.
 */
package com.elvovel.networking.server;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.communication.AbstractPacketHandler;
import com.elvovel.networking.framework.communication.Packet;
import com.elvovel.networking.framework.communication.TimelinedPacket;
import com.elvovel.networking.framework.communication.packets.ActionDebuggerPacket;
import com.elvovel.networking.framework.communication.packets.ArchiveDataPacket;
import com.elvovel.networking.framework.communication.packets.ClientServerMultisyncDebuggerPacket;
import com.elvovel.networking.framework.communication.packets.DebugInfoPacket;
import com.elvovel.networking.framework.communication.packets.EventPacket;
import com.elvovel.networking.framework.communication.packets.MissingObjectsPacket;
import com.elvovel.networking.framework.communication.packets.PingPacket;
import com.elvovel.networking.framework.filters.IncomingPacketFilter;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class ServerPacketHandler extends AbstractPacketHandler {
	private static final Logger log = Logger.getLogger(ServerPacketHandler.class);

	/**
	 * Checked in insertion order; any single filter that rejects a packet discards it.
	 */
	private final List<IncomingPacketFilter> packetFilters = new ArrayList<>();
	
	/**
	 * Only incremented when logEventPacketHandling is on, as part of that log message.
	 */
	int receivedEventCounter = 0;
	
	/**
	 * Supplies the simulator, game instance, sync index and per-client state that this handler
	 * reads and writes.
	 */
	protected BaseClientConnection clientConnection;
	
	
	public ServerPacketHandler(BaseClientConnection clientConnection) {
		super();
		
		this.clientConnection = clientConnection;
	}
	
	public void addPacketFilter(IncomingPacketFilter filter) {
		packetFilters.add(filter);
	}
	
	public void removePacketFilter(IncomingPacketFilter filter) {
		packetFilters.remove(filter);
	}
	
	@Override
	protected boolean discardIncomingPacket(Packet packet) {
		// Filter-rejected packets are discarded and untimelined packets are kept. Among timelined
		// packets only EventPacket is kept; every other timelined subtype is discarded.
		if (discardPacketForPacketFilters(packet)) {
			return true;
		}
		
		if (! (packet instanceof TimelinedPacket)) {
			return false;
		}
		
		if (packet instanceof EventPacket) {
			return false;
		}
		
		return true;
	}
	
	protected boolean discardPacketForPacketFilters(Packet packet) {
		// Returns true at the first rejecting filter; with no filters nothing is discarded.
		for (IncomingPacketFilter filter : packetFilters) {
			if (! filter.shouldBeAccepted(packet)) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	protected Simulator getSimulator() {
		return clientConnection.getSimulator();
	}
	

	
	@Override
	public boolean handlePacket(ClientServerMultisyncDebuggerPacket packet) {
		// Passes each object's data and the packet tick to the connection and stops at the first
		// object the connection reports as not okay. The packet is still reported as handled.
		final Map<UPObjectReference, SerializedDataMap> objectMap = packet.getObjectsChecked().deserializeDataChecked(UPObjectReference.class, SerializedDataMap.class);
		for(Map.Entry<UPObjectReference, SerializedDataMap> entry : objectMap.entrySet()) {
			boolean okay = clientConnection.handleClientServerSyncDebugger(entry.getKey(), packet.getTick(), entry.getValue());
			if (!okay)
				break;
		}
		return true;
	}
	
	@Override
	public boolean handlePacket(final ActionDebuggerPacket packet) {
		// With the debugger off, packets are accepted and ignored.
		if (!FrameworkSettings.useActionDebugger)
			return true;
		
		Simulator simulator = getSimulator();
		
		if (packet.getTick() == null) {
			log.warn("Received ActionDebugger-packet with tick == null");
			return false;
		}
		// The server tick is used for simulator lookups, while actionDebuggerChecks is indexed by
		// the client tick.
		final int serverTick = clientConnection.convertClientTickToServerTick(packet.getTick());
		
		// A packet with neither checksum nor data is logged and counted as handled; nothing is
		// sent back.
		if (packet.getChecksum() == null && packet.getDataMap() == null) {
			log.warn("Received ActionDebugger-packet with crc == null && data == null");
			//We're not responding and going to blow up the connection because this is just a bad packet
			//but we do need to make a note of it
			return true;
		}
		
		final Integer clientTick = packet.getTick();
		// Only ticks inside both windows are compared: the server tick must be at least the
		// simulator's action-debug floor, and the client tick at least the check record's floor.
		// Older packets go to the else branch.
		if (serverTick >= simulator.getActionDebugTickFloor() && clientTick >= clientConnection.actionDebuggerChecks.getIndexFloor()) {
			Map<String,String> serverData = simulator.getActionDebugData(serverTick);
			// Missing server data is compared as an empty map, so every client entry then shows as
			// client-only.
			if (serverData == null)
				serverData = Collections.emptyMap();
			
			if (packet.getDataMap() != null) {
				List<String> detailLines = new ArrayList<String>();
				detailLines.add("Analysing detailed ActionDebugger-data from " + this + " for tick " + serverTick);
				
				@SuppressWarnings("unchecked")
				Map<String,String> clientData = packet.getDataMapChecked().deserializeDataChecked(String.class, String.class);
				if (clientData.equals(serverData)) {
					log.info(detailLines.get(0));
					log.info("Detailed action-data are equal");
					clientConnection.actionDebuggerChecks.set(clientTick, true);
					return true;
				}
				
				boolean foundSomething = false;
				// Three passes over a reused key set find client-only keys, then server-only keys,
				// then shared keys with different values. Example: client {a=1,b=2} and server
				// {b=3,c=4} give a as client-only, c as server-only and b as differing.
				Set<String> tempKeySet = new LinkedHashSet<>(clientData.keySet()); //Copy so we can modify the copy
				tempKeySet.removeAll(serverData.keySet()); //Take only the ones that the server doesn't have
				if (!tempKeySet.isEmpty()) { //If there are anything here, then this is bad - extraneous actions were discovered
					foundSomething = true;
					detailLines.add("Detected actions on client-side only:");
					for(String key : tempKeySet)
						detailLines.add(key + ": " + clientData.get(key));
				}
				
				tempKeySet.clear();
				tempKeySet.addAll(serverData.keySet());
				tempKeySet.removeAll(clientData.keySet());
				if (!tempKeySet.isEmpty()) {
					foundSomething = true;
					detailLines.add("Detected actions on server-side only:");
					for(String key : tempKeySet)
						detailLines.add(key + ": " + serverData.get(key));
				}
				
				tempKeySet.clear();
				tempKeySet.addAll(serverData.keySet());
				tempKeySet.retainAll(clientData.keySet());
				if (!tempKeySet.isEmpty()) {
					boolean needsTitle = true;
					for(String key : tempKeySet) {
						String serverVal = serverData.get(key);
						String clientVal = clientData.get(key);
						if (serverVal.equals(clientVal))
							continue; //Those are the same, no need to do anything here
						else {
							// The heading is added once, before the first differing key; only a
							// differing value sets foundSomething.
							if (needsTitle) {
								detailLines.add("Detected different values for server and client:");
								needsTitle = false;
								foundSomething = true;
							}
						}
						detailLines.add(key + ":");
						detailLines.add("server= " + serverData.get(key));
						detailLines.add("client= " + clientData.get(key));
					}
				}
				
				// All collected lines are logged as warnings, including when nothing differed.
				for(String line : detailLines)
					log.warn(line);
				
				// Differences fire a delayed resync with the detail lines and return false;
				// otherwise the tick is marked as passed.
				if (foundSomething) {
					clientConnection.fireDelayedResync("We detected different field values for the server and client", detailLines);
					return false;
				} else {
					log.info("Detailed action-data are equal");
					clientConnection.actionDebuggerChecks.set(clientTick, true);
					return true;
				}
			} else if (packet.getChecksum() != null) { 
				// The server computes the CRC of its own action map for the tick; a match marks
				// the tick as passed.
				String serverCrc = simulator.calculateActionMapCRC(serverData);
				if (packet.getChecksum().equals(serverCrc)) {
					clientConnection.actionDebuggerChecks.set(clientTick, true);
					return true;
				}
			} else
				log.warn("Received ActionDebugger-packet with crc == null && data == null");
				
			// On a checksum mismatch, the server asks the client to resend this tick with full
			// data by sending a request that carries only the client tick. The tick is recorded as
			// failed until that data arrives.
			log.warn("Discrepancies detected for " + clientConnection + " on tick " + simulator.getUniverseTick(serverTick) + " - will request detailed data");
			ActionDebuggerPacket request = new ActionDebuggerPacket();
			request.setTick(clientTick);
			clientConnection.getPacketSystem().sendPacket(request);
			clientConnection.actionDebuggerChecks.set(clientTick, false);
			return true;
		} else {
			// Out-of-window reports are throttled to one per
			// ticksBetweenActionDebuggerTimeoutReports server ticks; e.g. with 100, a report at
			// tick 500 silences the next until tick 600.
			if (clientConnection.lastReportedMissedActionDebuggerTick == null
					|| serverTick - clientConnection.lastReportedMissedActionDebuggerTick >= FrameworkSettings.ticksBetweenActionDebuggerTimeoutReports) {
				log.info("Received ActionDebugger-packet with tick < tickFloor: " + serverTick + " vs " + simulator.getTickFloor());
				clientConnection.lastReportedMissedActionDebuggerTick = serverTick;
			}
			return false;
		}
	}
	
	private boolean validateEventPacket(EventPacket packet) {
		//First, we'll check the tick and adjust if necessary
		if (!validateAndAdjustPacketTick(packet))
			return false;

		// Now, check the sync index
		Integer packetSyncIndex = packet.getSyncIndex();
		// Only when the game instance enables it; a missing or mismatched index drops the event.
		if (clientConnection.instance.useSyncIndexCheck()) {
			if (packetSyncIndex == null || !packetSyncIndex.equals(clientConnection.syncIndex)) {
				log.warn("Received old action input with syncIndex " + packetSyncIndex + " != " + clientConnection.syncIndex);
				return false;
			}
		}

		//First, see if the source exists
		UPObject src = TypeAccessHelper.getObject(packet.getSource(), getSimulator(), false);
		if (src == null) {
			log.warn("The source object " + packet.getSource() + " wasn't found in the server simulator for handleAction on " + this);
			return false;
		}

		// Now see if the target is valid
		if (!Simulator.CONTROL_OBJECT_MARKER.equals(packet.getTarget())) {
			UPObject target = TypeAccessHelper.getObject(packet.getTarget(), getSimulator(), false);
			if (target == null) {
				log.warn("The target object " + packet.getTarget() + " wasn't found in the server simulator for handleAction on " + this);
				return false;
			}
		}

		return true;
	}

	private boolean validateAndAdjustPacketTick(EventPacket packet) {
		Integer packetTick = packet.getTick();
		int currentTick = getSimulator().getCurrentTick();

		// In move mode, packets are clamped into [currentTick, currentTick + 8] instead of being
		// rejected. E.g. at tick 100, a packet for 95 becomes 100 and one for 120 becomes 108.
		if (getSimulator().isMovePacketsInsteadOfReprocessing()) {
			// In case the Simulator is configured to move packets rather than try to reprocess, we'll make sure that the packet is within the
			// allowable window
			
			if (packetTick < currentTick) {
				// We'll drop the tick to current
				packet.setTick(currentTick);
			} else {
				int maxTick = currentTick + 8;
				if (packetTick > maxTick) {
					// We'll bump up the tick to the maximum
					log.warn("Processing packet for tick " + packetTick + " at tick " + currentTick + " that would cause reprocessing - " +
							"moving back to " + maxTick);
					packet.setTick(maxTick);
				}
			}
			
			// No other checks needed for movable packets
			return true;
		}

		// Otherwise, packets too old or too far ahead fire a resync and are rejected. With
		// tickTimeout 10 at tick 100, tick 90 is too old (difference 10), while tick 110 is still
		// accepted (10 is not greater than 10).
		if (currentTick - packetTick >= FrameworkSettings.tickTimeout) {
			clientConnection.fireResync(
					"Connection timeout. An action was sent from the client that was too old - resyncing",
					"packetTick=" + packetTick + ",currentTick=" + currentTick + ",universeTick=" + getSimulator().getUniverseTick());
			return false;
		} else if (packetTick - currentTick > FrameworkSettings.tickTimeout) {
			clientConnection.fireResync("Client sent an event-packet too far in the future - resyncing",
					"packetTick=" + packetTick + ",currentTick=" + currentTick);
			return false;
		} else
			return true;
	}

	private void distributeEventPacket(EventPacket packet) {
		// With reflection off, no other client gets the packet, but the caller still adds it to
		// the simulator.
		if (!FrameworkSettings.eventConfig.serverShouldEReflectEventsToClients())
			return;

		// The game instance stays locked while its clients are iterated, so other code locking it
		// waits meanwhile.
		synchronized (clientConnection.getGameInstance()) {
			for (BaseClientConnection otherUser : clientConnection.getGameInstance().getClients()) {
				if (otherUser == clientConnection && !FrameworkSettings.eventConfig.serverShouldEReflectEventsToSource())  //Skip the source connection unless reflecting to the source is enabled
					continue;

				if (!otherUser.isSimulating()) //Skip clients that aren't simulating
					continue;

				otherUser.fireEventPacket(packet);
			}
		}
	}

	@Override
	public boolean handlePacket(PingPacket packet) {
		log.info("Ping handler");

		// With no ping outstanding, the packet is answered through firePing with the server's
		// universe tick. Otherwise it answers the server's own ping, so the round trip in
		// milliseconds is stored and pingStart is cleared.
		if (clientConnection.pingStart == null)
			clientConnection.firePing(true, "Server: " + getSimulator().getUniverseTick());
		else {
			clientConnection.lastPingTime = System.currentTimeMillis() - clientConnection.pingStart.longValue();
			clientConnection.pingStart = null;
		}

		return true;
	}

	@Override
	public boolean handlePacket(DebugInfoPacket packet) {
		log.error(packet.getText());
		return true;
	}

	@Override
	public boolean handlePacket(ArchiveDataPacket packet) {
		// The client's archive, the server's archive data and any pending planned resync go to the
		// game instance together.
		SerializedDataMap clientData = packet.getData();

		@SuppressWarnings("unchecked")
		SerializedDataMap<Long, SerializedDataMap<String, SerializedDataList>> serverData = getSimulator().getArchiveData();

		clientConnection.getGameInstance().saveResyncArchive(clientConnection, clientData, serverData, clientConnection.plannedResync);
		// Clearing it means a planned resync is handed over with only one archive.
		clientConnection.plannedResync = null; //Reset the planned resync instance

		return true;
	}

	@Override
	public boolean handleTimelinedPacket(TimelinedPacket packet) {
		// Only EventPackets are validated; other timelined packets go straight to the simulator.
		if (packet instanceof EventPacket) {
			EventPacket eventPacket = (EventPacket) packet;

			if (!validateEventPacket(eventPacket))
				return true; //Invalid event packets are dropped but reported as handled

			// Retiming happens before distribution, so reflected clients receive the same adjusted
			// tick that the server simulates.
			if (FrameworkSettings.eventConfig.serverShouldAdjustEventTicks())
				eventPacket.setTick(getSimulator().getCurrentTick());

			distributeEventPacket(eventPacket);
		}

		if (FrameworkSettings.logEventPacketHandling)
			log.warn("Handling event packet " + (++receivedEventCounter) + " for " + clientConnection);

		// Reached by every packet that was not rejected above.
		getSimulator().addTimelinedPacket(packet);

		return true;
	}

	@Override
	public boolean handlePacket(MissingObjectsPacket packet) {
		// Forwards the object list the client reported as missing to the connection.
		clientConnection.addMissingObjects(packet.missingObjects);
		return true;
	}

	@Override
	protected UPObjectReference resolveControlObject() {
		return clientConnection.getControlObjectReference();
	}


}
