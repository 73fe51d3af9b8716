/*
 * Client-side packet handler that applies server packets to the local game client and its
 * simulator. Each handlePacket overload reports through its return value whether the packet was
 * accepted. The handlers update state held on BaseGameClient: ping timing, the ready flag and sync
 * index, and a count of objects received while the scene is still loading. SceneCompletePacket
 * finishes loading in a fixed order: it initializes the services, queues the bundled timelined
 * packets, sets the character and start tick, restores system events, builds the scene, and then
 * notifies the object-aware services.
 */
package com.elvovel.networking.client;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.communication.AbstractPacketHandler;
import com.elvovel.networking.framework.communication.PacketParser;
import com.elvovel.networking.framework.communication.TimelinedPacket;
import com.elvovel.networking.framework.communication.packets.ActionDebuggerPacket;
import com.elvovel.networking.framework.communication.packets.AddObjectPacket;
import com.elvovel.networking.framework.communication.packets.ClientSideSimulatesObjectPacket;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.communication.packets.PingPacket;
import com.elvovel.networking.framework.communication.packets.ReadyPacket;
import com.elvovel.networking.framework.communication.packets.SceneCompletePacket;
import com.elvovel.networking.framework.communication.packets.SyncClientPacket;
import com.elvovel.networking.framework.services.ObjectInitializationAwareService;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.types.SerializationHelper;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Map;
import java.util.Set;

public class ClientPacketHandler extends AbstractPacketHandler {

	private static final Logger log = Logger.getLogger(ClientPacketHandler.class);

	private final BaseGameClient gameClient;

	public ClientPacketHandler(BaseGameClient gameClient) {
		this.gameClient = gameClient;
	}

	@Override
	protected Simulator getSimulator() {
		return gameClient.getSimulator();
	}

	@Override
	public boolean handlePacket(PingPacket packet) {
		log.info("Ping handling");
		// With no ping of our own outstanding, the packet goes to firePing. Otherwise it is the
		// reply: pingStart 1000 and a current time of 1045 give lastPingTime 45 ms. Clearing
		// pingStart makes the next ping count as a new one.
		if (gameClient.pingStart == null) {
			gameClient.firePing(true, packet.getText());
		} else {
			gameClient.lastPingTime = System.currentTimeMillis() - gameClient.pingStart;
			gameClient.pingStart = null;
		}
		return true;
	}

	@Override
	public boolean handlePacket(ReadyPacket packet) {
		// A Ready is accepted only while the client waits for one, so a duplicate Ready after the
		// flag is cleared returns false.
		if (!gameClient.waitForReady) {
			log.warn("Ready received but didnt expect it");
			return false;
		}
		gameClient.waitForReady = false;
		gameClient.syncIndex = packet.syncIndex;
		return true;
	}

	@Override
	public boolean handlePacket(AddObjectPacket packet) {
		return handleAddObjectPacket(packet) != null;
	}

	protected UPObject handleAddObjectPacket(AddObjectPacket packet) {
		// Objects added before the scene is loaded are counted in objectsLoaded, which tracks
		// loading progress.
		if (!getSimulator().isSceneLoaded()) gameClient.objectsLoaded++;

		Map<Class<? extends UPAspect>, SerializedDataMap<String, SerializedDataList>> map = packet.getAspectDataDeserialized();
		// The object is created with every aspect class in the packet, so getAspect below finds
		// each aspect before its field values are deserialized into it.
		UPObject newObject = createObject(packet, map.keySet());

		for (Map.Entry<Class<? extends UPAspect>, SerializedDataMap<String, SerializedDataList>> entry : map.entrySet()) {
			Class<? extends UPAspect> aspectClass = entry.getKey();
			SerializedDataMap<String, SerializedDataList> data = entry.getValue();

			UPAspect aspect = newObject.getAspect(aspectClass);
			SerializationHelper.INSTANCE.deserializeFieldValues(aspect, data);
		}
		TypeAccessHelper.getEventSubscriptions(newObject).deserialize(packet.getEventSubscriptionsChecked());
		TypeAccessHelper.getRunningEvents(newObject).deserialize(packet.getRunningEvents());
		newObject.setSimulatedHere(packet.getSimulatedOnClient());
		return newObject;
	}

	private UPObject createObject(AddObjectPacket packet, Set<Class<? extends UPAspect>> aspects) {
		return getSimulator().createNewObject(
				packet.getReference().getUid(),
				packet.getCreatorUid(),
				aspects,
				packet.getCreatedTick());
	}

	@Override
	protected boolean handleCreateObjectPacket(CreateObjectPacket packet, int tick) {
		// Counts toward objectsLoaded the same way as AddObjectPacket, then defers to the base
		// handling.
		if (!getSimulator().isSceneLoaded()) gameClient.objectsLoaded++;

		return super.handleCreateObjectPacket(packet, tick);
	}

	@Override
	protected UPObjectReference resolveControlObject() {
		// On the client, the control object is the one the local user controls.
		return getSimulator().getLocalControlledObject();
	}

	@Override
	public boolean handlePacket(ClientSideSimulatesObjectPacket packet) {
		// A reference to an object not in this simulator is rejected rather than looked up.
		if (!TypeAccessHelper.isObjectInSimulator(packet.getObjectReference(), getSimulator())) return false;

		UPObject object = TypeAccessHelper.getObject(packet.getObjectReference(), getSimulator());
		object.setSimulatedHere(packet.getState());
		return true;
	}

	@Override
	public boolean handlePacket(SceneCompletePacket packet) {
		Simulator simulator = getSimulator();

		// Initialize all services first
		for (SimulatorInitializationAwareService service : simulator.getServiceConfiguration().getSimulatorInitializationAwareServices()) {
			service.onSimulatorInitialization();
		}

		SerializedDataList timelinedPacketList = packet.getTimelinedPackets();
		if (timelinedPacketList != null) {
			// Each element is itself a serialized packet. Every parsed packet is cast to
			// TimelinedPacket, so any other packet type here throws ClassCastException.
			Object[] packetObjects = timelinedPacketList.deserializeConsistentData(SerializedDataList.class);
			for (Object packetObject : packetObjects) {
				TimelinedPacket timelinedPacket = (TimelinedPacket) PacketParser.INSTANCE.parsePacket((SerializedDataList) packetObject);
				// Attaches the client's packet handler so each queued packet is later executed
				// through it.
				timelinedPacket.setPacketHandler(gameClient.getPacketHandler());
				simulator.addTimelinedPacketToList(timelinedPacket);
			}
		}
		simulator.setLocalCharacter(packet.getUser());
		simulator.setUniverseStartTick(packet.getUniverseTick());
		simulator.getSystemManager().deserialize(packet.getSystemEvents());
		// The scene is built only after the local character, start tick and system events are in
		// place.
		simulator.initializeScene();

		// Notify services after the scene has been initialized
		for (ObjectInitializationAwareService service : simulator.getServiceConfiguration().getObjectInitializationAwareServices()) {
			service.onAfterObjectInitialization();
		}
		return true;
	}

	@Override
	public boolean handlePacket(ActionDebuggerPacket packet) {
		// With the debugger disabled, the packet counts as handled and no reply is sent.
		if (!FrameworkSettings.useActionDebugger) return true;

		if (packet.getTick() == null) {
			log.warn("Received actionDebugger-packet with tick == null");
			return false;
		}

		Map<String, String> actionData = getSimulator().getActionDebugData(packet.getTick());
		// Returns false without replying when the simulator has no debug data for that tick.
		if (actionData == null) return false;

		// Reply back
		ActionDebuggerPacket response = new ActionDebuggerPacket();
		response.setTick(packet.getTick());
		response.setDataMap(SerializerFactory.createSerializedDataMap(actionData));
		gameClient.getPacketSystem().sendPacket(response);

		return true;
	}

	@Override
	public boolean handlePacket(SyncClientPacket packet) {
		ClientChangeManager changeManager = gameClient.getChangeManager();
		// Without a change manager there is nothing to apply the sync to, so the packet is
		// reported unhandled.
		if (changeManager == null) return false;

		changeManager.handleSyncPacket(packet);
		return true;
	}

	@Override
	public boolean handleTimelinedPacket(TimelinedPacket packet) {
		// While no scene is loaded the packet is dropped, yet it is still reported as handled.
		if (getSimulator().isSceneLoaded()) getSimulator().addTimelinedPacket(packet);
		return true;
	}

}
