/*
 * Turns the simulator's recorded per-tick changes into per-client sync data. The recorder reports
 * each tick to processTickChange, which queues it. prepareSyncData then merges every queued tick
 * up to a given end tick into one shared PreprocessedChangeData. generateSyncPacketData, called
 * once per connection, filters that merged data by what each client may see and keeps the
 * connection's scene set in step with what it sends. Serialized creation and change data is cached
 * in the shared data, so connections served after the first reuse it. prepareSyncData must run
 * before generateSyncPacketData, and clearPreparedSyncData discards the result.
 */
package com.elvovel.networking.server;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.Callable3Args;
import com.elvovel.common.shared.hooks.Hook;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.communication.SyncData;
import com.elvovel.networking.framework.communication.packets.AddObjectPacket;
import com.elvovel.networking.framework.types.CollectedFieldChangeData;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.Field;
import com.elvovel.networking.framework.types.FieldCollectingChangeRecorder;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.ObjectChangeData;
import com.elvovel.networking.framework.types.ObjectChangeSerializer;
import com.elvovel.networking.framework.types.SectorCellReference;
import com.elvovel.networking.framework.types.SectorGrid.Cell;
import com.elvovel.networking.framework.types.SectorGrid.SectorCoordinate;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static com.elvovel.json.shared.serialization.SerializerFactory.createSerializedDataList;
import static com.elvovel.json.shared.serialization.SerializerFactory.createSerializedDataMap;
import static com.elvovel.networking.framework.types.SectorGrid.createCoordinateForLocation;
import static com.elvovel.networking.framework.types.TypeAccessHelper.getEventSubscriptions;
import static com.elvovel.networking.framework.types.TypeAccessHelper.getFields;
import static com.elvovel.networking.framework.types.TypeAccessHelper.getObject;
import static com.elvovel.networking.framework.types.TypeAccessHelper.isObjectInSimulator;
import static com.elvovel.networking.framework.types.TypeAccessHelper.isObjectValid;
import static com.elvovel.networking.framework.types.TypeAccessHelper.isPresent;
import static com.elvovel.networking.server.ServerSerializationHelper.INSTANCE;

public class ServerChangeManager implements FieldCollectingChangeRecorder.ChangeManager {

	private static final Logger logger = Logger.getLogger(ServerChangeManager.class);
	/**
	 * Sentinel that generateCreateObjectData stores for objects the simulator can no longer
	 * return. It is compared by identity (!=), so only this instance marks an object as gone.
	 */
	private static final SerializedDataList DESTROYED = createSerializedDataList();
	/**
	 * Ticks are appended at the tail under the instance lock and removed from the head by
	 * prepareSyncData, so they are merged in arrival order.
	 */
	private final Deque<CollectedFieldChangeData> changeDataList = new LinkedList<>();
	/**
	 * Called for every recorded tick with its tick, reprocessing flag and changes, including ticks
	 * that are not queued.
	 */
	public final Hook<Callable3Args<Integer, Boolean, CollectedFieldChangeData>> HOOK_OnTickChange = Hooks.createHook3Args();
	/**
	 * Called for each sector a client's 3x3 block gains during movement, before the null-cell
	 * check, so listeners may receive a null cell.
	 */
	public final Hook<Callable3Args<BaseClientConnection, SectorCoordinate, Cell>> HOOK_OnSectorEntered = Hooks.createHook3Args();
	/**
	 * Called for each sector a client's block loses during movement, also before the null-cell
	 * check.
	 */
	public final Hook<Callable3Args<BaseClientConnection, SectorCoordinate, Cell>> HOOK_OnSectorLeft = Hooks.createHook3Args();

	/**
	 * One merged window shared by all connections; prepareSyncData fills it and
	 * generateSyncPacketData only reads it and fills its caches.
	 */
	private final PreprocessedChangeData preprocessedChangeData = new PreprocessedChangeData();

	private final Simulator simulator;
	private final GameInstanceBase gameInstance;

	/**
	 * Subscribing clear means a simulator clear also drops every queued tick not yet merged.
	 */
	public ServerChangeManager(Simulator simulator, GameInstanceBase gameInstance) {
		this.simulator = simulator;
		this.gameInstance = gameInstance;

		// Hook up the simulator-clear hook
		Hooks.subscribe(simulator.HOOK_Clear, this::clear);
	}

	/**
	 * Builds a recorder with this manager as its ChangeManager and installs it, so the recorder's
	 * callbacks reach the overrides below.
	 */
	public void initializeRecorder() {
		simulator.setChangeRecorder(new FieldCollectingChangeRecorder(this));
	}

	@Override
	public void incrementIndexFloor() {
		// Not used
	}

	@Override
	public void restoreTo(int tick) {
		gameInstance.onRestoreTo(tick);
	}

	@Override
	public void onChange() {
		gameInstance.onChange();
	}

	/**
	 * Ticks of 0 or below are passed to HOOK_OnTickChange but never queued, so they never reach
	 * sync data; for example tick 0 only fires the hook.
	 */
	@Override
	public synchronized void processTickChange(int tick, boolean reprocessing, CollectedFieldChangeData changes) {
		if (tick > 0) {
			this.changeDataList.add(changes);
		}

		Hooks.call(HOOK_OnTickChange, tick, reprocessing, changes);
	}

	/**
	 * Replaces the previous merged window with the queued ticks up to endTick inclusive. For
	 * example, with ticks 5, 6 and 7 queued and endTick 6, ticks 5 and 6 are merged, startTick
	 * becomes 5 and tick 7 stays queued. startTick is set only when at least one entry is merged.
	 * The method always returns true.
	 */
	public synchronized boolean prepareSyncData(int endTick) {
		this.preprocessedChangeData.clear();

		boolean startTickSet = false;
		preprocessedChangeData.endTick = endTick;

		// Entries are taken from the head, so the oldest queued tick is merged first. The
		// first entry whose tick exceeds endTick stops the loop, and it and every entry queued
		// after it stay for a later call. Null entries are dropped without being merged.
		while (!changeDataList.isEmpty()) {
			var collectedChangeData = changeDataList.peekFirst();
			if (collectedChangeData != null && collectedChangeData.tick > endTick) break;

			changeDataList.removeFirst();
			if (collectedChangeData == null) {
				continue;
			}
			if (!startTickSet) {
				preprocessedChangeData.startTick = collectedChangeData.tick;
				startTickSet = true;
			}

			// Created and loaded objects go into one insertion-ordered set, so an object listed
			// twice is kept once, at its first position.
			preprocessedChangeData.createdObjects.addAll(collectedChangeData.createdObjects);
			preprocessedChangeData.createdObjects.addAll(collectedChangeData.loadedObjects);

			// Later puts overwrite the cause. Within one tick a cell unload wins over both other
			// causes. Across ticks the cause from the tick merged last wins, which is the newest
			// one because merging runs oldest first.
			preprocessedChangeData.destroyedObjects.putAll(collectedChangeData.destroyedGeneratedObjects);
			preprocessedChangeData.destroyedObjects.putAll(collectedChangeData.destroyedNewObjects);
			for (UPObjectReference ref : collectedChangeData.cellUnloadedObjects) {
				preprocessedChangeData.destroyedObjects.put(ref, FrameworkDestructionCauses.CELL_UNLOAD);
			}

			// Each object's changes from all merged ticks are combined into one ObjectChangeData
			// per reference. A fresh copy is built for each object rather than reusing the tick's
			// own instance.
			for (ObjectChangeData changeData : collectedChangeData.objectChanges.values()) {
				ObjectChangeData existingData = preprocessedChangeData.objectChangeDataMap.get(changeData.objectReference);
				if (existingData == null) {
					existingData = new ObjectChangeData(changeData.objectReference);
					preprocessedChangeData.objectChangeDataMap.put(changeData.objectReference, existingData);
				}
				existingData.addData(changeData);
			}

			// Moved objects are tracked only in client-bubble mode, and only while they are still
			// in the simulator. The coordinate is always read at endTick in the object's source
			// context, so an object moving in several ticks ends up with its endTick cell.
			if (FrameworkSettings.eventConfig.useClientBubble()) {
				for (UPObjectReference objectRef : collectedChangeData.movedObjects) {
					if (isObjectInSimulator(objectRef, simulator)) {
						simulator.getContext()
								.executeInSource(objectRef, objectRef, endTick, true, object -> {
									UPPhysicalCoreAspect physical = object.getAspect(UPPhysicalCoreAspect.class);
									preprocessedChangeData.movedObjects.put(objectRef, physical.getSectorCellCoordinate());
								});
					}
				}
			}
		}


		if (logger.isDebugEnabled())
			logger.debug("Running prepareSyncData(" + endTick + "): " + preprocessedChangeData);

		// An object destroyed anywhere in the window loses its pending creation and field changes.
		// A client therefore gets only the destruction for an object created and destroyed in the
		// same window. Removing through the key set view removes the map entries.
		Set<UPObjectReference> destroyedObjectRefs = preprocessedChangeData.destroyedObjects.keySet();
		preprocessedChangeData.objectChangeDataMap.keySet().removeAll(destroyedObjectRefs);
		preprocessedChangeData.createdObjects.removeAll(destroyedObjectRefs);
		return true;
	}

	/**
	 * Builds one client's sync data from the shared window, or returns null when there is nothing
	 * to send. movedObjects is not part of isEmpty, so a window with no creations, destructions or
	 * field changes returns here before any movement is processed. Creations are collected before
	 * destructions, and createAddObjectMap adds objects to the scene before movement handling
	 * reads it.
	 */
	public SyncData generateSyncPacketData(BaseClientConnection connection) {
		if (preprocessedChangeData.isEmpty()) return null;


		Map<UPObjectReference, SerializedDataList> createObjectData = createAddObjectMap(connection);
		Map<UPObjectReference, DestructionCause> destroyedObjects = createDestroyObjectMap(connection);
		SyncData syncData = new SyncData();
		if (FrameworkSettings.eventConfig.useClientBubble()) {
			Map<UPObjectReference, AddObjectPacket> clientBubbleAddObjectPackets = new LinkedHashMap<>();
			Set<UPObjectReference> clientBubbleDestroyedObjects = new LinkedHashSet<>();

			// Player movement and object movement may add objects to the client's scene or remove
			// them before the bubble lists are built.
			updateSyncDataForMovement(connection, preprocessedChangeData.endTick, clientBubbleAddObjectPackets, clientBubbleDestroyedObjects);


			if (!clientBubbleAddObjectPackets.isEmpty()) {
				// An object already sent through the creation map is dropped from the bubble
				// packets, so the client does not receive it twice.
				clientBubbleAddObjectPackets.keySet().removeAll(createObjectData.keySet());

				syncData.clientBubbleAddObjectPacketsSerialized = createSerializedDataList(clientBubbleAddObjectPackets.values()
						.toArray());
			}

			if (!clientBubbleDestroyedObjects.isEmpty()) {
				// Objects already in the destruction map are likewise left out of the bubble
				// destroy list.
				clientBubbleDestroyedObjects.removeAll(destroyedObjects.keySet());
				syncData.clientBubbleDestroyedObjectsSerialized = createSerializedDataList(clientBubbleDestroyedObjects.toArray());
			}

		}
		Map<UPObjectReference, SerializedDataList> serializedChangeMap = createSerializedChangeMap(connection);
		// Runs after the bubble filtering above, so objects added here are not removed from the
		// bubble packets.
		addMissingObjectMap(createObjectData, connection);

		// A null result means nothing for this client; the bubble fields stay null unless their
		// lists were non-empty.
		if (createObjectData.isEmpty() &&
				destroyedObjects.isEmpty() &&
				serializedChangeMap.isEmpty() &&
				syncData.clientBubbleAddObjectPacketsSerialized == null &&
				syncData.clientBubbleDestroyedObjectsSerialized == null) {
			if (logger.isDebugEnabled())
				logger.debug("Not generating sync-packet data for " + connection + " - no changes");
			return null;
		}

		if (logger.isDebugEnabled()) {
			int bubbleAdded = getSize(syncData.clientBubbleAddObjectPacketsSerialized);
			int bubbleDestroyed = getSize(syncData.clientBubbleDestroyedObjectsSerialized);

			logger.debug("Generating sync-packet data for " + connection +
					": created=" + createObjectData.size() +
					", destroyed=" + destroyedObjects.size() +
					" bubble-add=" + bubbleAdded +
					", bubble-destroyed=" + bubbleDestroyed);
		}


		// All three maps are serialized even when empty, because at least one of the five sources
		// was non-empty.
		syncData.addObjectDefaultValues = SerializerFactory.createSerializedDataMap(createObjectData);
		syncData.destroyedObjectMapSerialized = SerializerFactory.createSerializedDataMap(destroyedObjects);
		syncData.changeDataSerialized = SerializerFactory.createSerializedDataMap(serializedChangeMap);


		return syncData;
	}

	/**
	 * Counts entries for the debug log; a null list, meaning no bubble data, counts as 0.
	 */
	private int getSize(SerializedDataList serializedDataList) {
		if (serializedDataList == null) return 0;
		return serializedDataList.getDeserializedData().length;
	}

	/**
	 * Player movement runs first and updates the scene and the stored coordinate, so object
	 * movement compares against the scene as it stands after the player's move.
	 */
	private void updateSyncDataForMovement(BaseClientConnection connection, int tick, Map<UPObjectReference, AddObjectPacket> addObjectPackets, Set<UPObjectReference> destroyedObjects) {
		updateSyncDataForPlayerMovement(addObjectPackets, destroyedObjects, connection, tick);
		updateSyncDataForObjectMovement(addObjectPackets, destroyedObjects, connection, tick);
	}

	/**
	 * An object counts as visible when its endTick cell is one of the nine cells forRange yields
	 * around the client's cell; any other cell does not count. Objects that became invalid are
	 * skipped. An object that is visible but not in the scene gets add packets for every packet
	 * its root produces, keyed by each packet's reference. An object that is in the scene but no
	 * longer visible is queued for destruction and leaves the scene.
	 */
	private void updateSyncDataForObjectMovement(Map<UPObjectReference, AddObjectPacket> addedObjectData,
												 Set<UPObjectReference> destroyedObjects,
												 BaseClientConnection connection, int tick) {
		SectorCoordinate coordinate = connection.getCurrentCoordinate();
		if (coordinate == null) return;

		Set<SectorCoordinate> allCoordinates = new LinkedHashSet<>();
		forRange(coordinate, allCoordinates::add);


		for (Map.Entry<UPObjectReference, SectorCoordinate> entry : preprocessedChangeData.movedObjects.entrySet()) {
			var objectRef = entry.getKey();
			if (!isObjectValid(objectRef, simulator)) continue;
			boolean visible = allCoordinates.contains(entry.getValue());
			boolean onClient = connection.scene.contains(objectRef);

			if (visible && !onClient) {
				var addObjectPackets = generateAddObjectPackets(connection, objectRef, tick);
				for (var packet : addObjectPackets) {
					var packetObjectRef = packet.getReference();
					addedObjectData.put(packetObjectRef, packet);
					addToScene(connection, objectRef);
				}
			} else if (!visible && onClient) {
				destroyedObjects.add(objectRef);
				removeFromScene(connection, objectRef);
			}
		}
	}

	/**
	 * Returns the collection's result, which is true only if the reference was in the scene and
	 * was removed.
	 */
	private boolean removeFromScene(BaseClientConnection connection, UPObjectReference objectRef) {
		return connection.scene.remove(objectRef);
	}

	private void removeAllFromScene(BaseClientConnection connection, Set<UPObjectReference> set) {
		connection.scene.removeAll(set);
	}

	/**
	 * Returns true only when the scene changed, which callers use to tell a newly shown object
	 * from one the client already has.
	 */
	private boolean addToScene(BaseClientConnection connection, UPObjectReference objectRef) {
		return connection.scene.add(objectRef);
	}

	private List<AddObjectPacket> generateAddObjectPackets(BaseClientConnection connection, UPObjectReference rootObjectRef, int tick) {
		return INSTANCE.createAddObjectPackets(connection, tick, getObject(rootObjectRef, simulator, true));
	}

	/**
	 * Does nothing until the connection has both a current and a previous coordinate and they
	 * differ. The added sectors are the new 3x3 block minus the old block, and the removed sectors
	 * are the old block minus the new one. For example, a move of one cell sideways keeps six
	 * shared cells and yields three added and three removed. Removals are handled before
	 * additions, and the stored coordinate is updated last so the next call compares against this
	 * one.
	 */
	private void updateSyncDataForPlayerMovement(Map<UPObjectReference, AddObjectPacket> addObjectPackets,
												 Set<UPObjectReference> destroyedObjects,
												 BaseClientConnection connection, int tick) {
		SectorCoordinate currentCoordinate = connection.getCurrentCoordinate();
		if (currentCoordinate == null) return;
		SectorCoordinate lastCoordinate = connection.getLastSyncPacketCoordinate();

		if (lastCoordinate == null || lastCoordinate.equals(currentCoordinate)) return;

		Set<SectorCoordinate> addedSectors = new LinkedHashSet<>();
		Set<SectorCoordinate> removedSectors = new LinkedHashSet<>();

		forRange(currentCoordinate, addedSectors::add);
		forRange(lastCoordinate, coord -> {
			var found = addedSectors.remove(coord);
			if (!found) {
				removedSectors.add(coord);
			}
		});

		processRemovedSectors(destroyedObjects, connection, currentCoordinate, removedSectors);
		processAddedSectors(addObjectPackets, connection, currentCoordinate, tick, addedSectors);
		connection.onLocationChanged(currentCoordinate);
		connection.setLastSyncPacketCoordinate(currentCoordinate);

		if (!destroyedObjects.isEmpty() || !addObjectPackets.isEmpty()) {
			logger.info("client " + connection.getConnectionId() + " bubble movement: Sent data for " + addObjectPackets.size() + " new and " + destroyedObjects.size() + " destroyed objects");
		}
	}

	/**
	 * For each newly covered sector, fires the entered hook and then offers the objects of
	 * existing cells for addition. Missing cells only fire the hook.
	 */
	protected void processAddedSectors(Map<UPObjectReference, AddObjectPacket> addObjectPackets,
									   BaseClientConnection connection,
									   SectorCoordinate currentCoordinate,
									   int tick,
									   Set<SectorCoordinate> addedSectors) {
		for (SectorCoordinate coord : addedSectors) {
			var cell = simulator.getSectorGrid()
					.getCell(coord);
			Hooks.call(HOOK_OnSectorEntered, connection, coord, cell);
			if (cell == null) {
				continue;
			}
			handleCellAddition(addObjectPackets, connection, currentCoordinate, tick, cell.getObjects());
		}
	}

	/**
	 * Mirrors processAddedSectors for sectors the client's block no longer covers.
	 */
	protected void processRemovedSectors(Set<UPObjectReference> destroyedObjects,
										 BaseClientConnection connection,
										 SectorCoordinate currentCoordinate,
										 Set<SectorCoordinate> removedSectors) {
		for (SectorCoordinate coord : removedSectors) {
			var cell = simulator.getSectorGrid()
					.getCell(coord);
			Hooks.call(HOOK_OnSectorLeft, connection, coord, cell);
			if (cell == null) {
				continue;
			}
			handleCellRemoval(destroyedObjects, connection, currentCoordinate, cell.getObjects());
		}
	}

	/**
	 * Range is judged from each reference's last x and y through isInBubbleRange. Invalid objects
	 * are skipped before the scene is touched. addToScene returning false means the client already
	 * holds the object, so no packets are generated for it.
	 */
	private void handleCellAddition(Map<UPObjectReference, AddObjectPacket> addedObjectData,
									BaseClientConnection connection,
									SectorCoordinate currentCoordinate, int tick,
									Set<SectorCellReference> cellObjects) {
		if (cellObjects == null) return;
		for (SectorCellReference reference : cellObjects) {
			boolean contained = connection.isInBubbleRange(currentCoordinate, createCoordinateForLocation(reference.getLastX(), reference.getLastY()));
			if (contained) {

				UPObjectReference objectRef = reference.aspectRef.getObjectReference();
				if (!isObjectValid(objectRef, simulator)) continue;
				var shouldAdd = addToScene(connection, objectRef);
				if (shouldAdd) {
					var addObjectPackets = generateAddObjectPackets(connection, objectRef, tick);
					for (var packet : addObjectPackets) {
						var packetObjectRef = packet.getReference();
						addedObjectData.put(packetObjectRef, packet);
						addToScene(connection, objectRef);
					}
				}

			}
		}
	}

	/**
	 * An object in a left sector is kept when its last location is still in bubble range. Only
	 * objects actually removed from the scene are queued for destruction, so one the client never
	 * had produces nothing.
	 */
	private void handleCellRemoval(Set<UPObjectReference> destroyedObjects,
								   BaseClientConnection connection,
								   SectorCoordinate currentCoordinate,
								   Set<SectorCellReference> cellObjects) {
		if (cellObjects == null) return;

		for (SectorCellReference reference : cellObjects) {
			boolean contained = connection.isInBubbleRange(currentCoordinate, createCoordinateForLocation(reference.getLastX(), reference.getLastY()));
			if (!contained) {
				var objectRef = reference.aspectRef.getObjectReference();
				boolean shouldRemove = removeFromScene(connection, objectRef);
				if (shouldRemove) destroyedObjects.add(objectRef);
			}
		}
	}

	/**
	 * Calls the callback nine times: the centre first, then the four side neighbours, then the
	 * four diagonals. A null coordinate produces no calls. Callers collect the results into sets,
	 * which drops any repeated coordinate.
	 */
	public void forRange(SectorCoordinate coordinate, Callable1Args<SectorCoordinate> coordinateCallable) {
		if (coordinate == null) return;
		coordinateCallable.call(coordinate);
		coordinateCallable.call(coordinate.getRight());
		coordinateCallable.call(coordinate.getLeft());
		coordinateCallable.call(coordinate.getUpper());
		coordinateCallable.call(coordinate.getLower());
		coordinateCallable.call(coordinate.getRight()
				.getUpper());
		coordinateCallable.call(coordinate.getRight()
				.getLower());
		coordinateCallable.call(coordinate.getLeft()
				.getUpper());
		coordinateCallable.call(coordinate.getLeft()
				.getLower());
	}

	/**
	 * In bubble mode, sends only destructions of objects the client holds, then removes them from
	 * its scene. Otherwise the shared map itself is returned for every connection, without
	 * touching the scene.
	 */
	private Map<UPObjectReference, DestructionCause> createDestroyObjectMap(BaseClientConnection connection) {

		if (FrameworkSettings.eventConfig.useClientBubble()) {
			Map<UPObjectReference, DestructionCause> map = new TreeMap<>(preprocessedChangeData.destroyedObjects);
			map.keySet()
					.retainAll(connection.scene);

			removeAllFromScene(connection, map.keySet());
			return map;
		}

		return preprocessedChangeData.destroyedObjects;
	}

	/**
	 * Drains the connection's missingObjects completely. Objects already in the creation map,
	 * destroyed, or not visible are dropped and not queued again. Objects added here are not put
	 * into the scene.
	 */
	private void addMissingObjectMap(Map<UPObjectReference, SerializedDataList> createObjectMap,
									 BaseClientConnection connection) {
		while (!connection.missingObjects.isEmpty()) {
			UPObjectReference objectRef = connection.missingObjects.pollFirst();
			if (createObjectMap.containsKey(objectRef)) continue;
			SerializedDataList value = generateCreateObjectData(objectRef);
			if (value != DESTROYED && isVisibleToClient(connection, objectRef)) {
				createObjectMap.put(objectRef, value);
			}
		}
	}

	/**
	 * Each created object that still exists and is visible is serialized and added to the scene.
	 * Insertion order follows the merged creation set.
	 */
	private Map<UPObjectReference, SerializedDataList> createAddObjectMap(BaseClientConnection connection) {
		Map<UPObjectReference, SerializedDataList> addedObjectData = new LinkedHashMap<>();

		for (UPObjectReference objectRef : preprocessedChangeData.createdObjects) {
			SerializedDataList value = generateCreateObjectData(objectRef);
			if (value != DESTROYED && isVisibleToClient(connection, objectRef)) {
				addedObjectData.put(objectRef, value);
				addToScene(connection, objectRef);
			}
		}

		return addedObjectData;
	}

	/**
	 * Creation data is serialized once per object for each prepared window and reused for later
	 * connections. Objects the simulator cannot return are cached as DESTROYED, so they are also
	 * looked up only once.
	 */
	private SerializedDataList generateCreateObjectData(UPObjectReference objectRef) {
		SerializedDataList value = preprocessedChangeData.serializedObjectCreationData.get(objectRef);
		if (value == null) {
			UPObject object = getObject(objectRef, simulator, false);
			if (object == null) {
				value = DESTROYED;
			} else {
				value = createCreatedObjectData(object);
			}
			preprocessedChangeData.serializedObjectCreationData.put(objectRef, value);
		}
		return value;
	}

	/**
	 * Includes only changes of objects visible to this client, serialized at the window's endTick.
	 * An object the simulator no longer returns is stored with a null value in the cache and in
	 * the result. Because get returns null for it, the lookup is repeated for each connection.
	 */
	private Map<UPObjectReference, SerializedDataList> createSerializedChangeMap(BaseClientConnection connection) {
		Map<UPObjectReference, SerializedDataList> serializedChangeMap = new LinkedHashMap<>();

		for (ObjectChangeData changeData : preprocessedChangeData.objectChangeDataMap.values()) {
			if (!isVisibleToClient(connection, changeData.objectReference)) continue;
			SerializedDataList serializedData = preprocessedChangeData.serializedObjectChangeDataMap.get(changeData.objectReference);
			if (serializedData == null) {
				UPObject object = getObject(changeData.objectReference, simulator, false);
				if (object == null) {
					preprocessedChangeData.serializedObjectChangeDataMap.put(changeData.objectReference, null);
				} else {
					serializedData = ObjectChangeSerializer.INSTANCE.serialize(preprocessedChangeData.endTick, object, changeData);
					preprocessedChangeData.serializedObjectChangeDataMap.put(changeData.objectReference, serializedData);
				}
			}

			serializedChangeMap.put(changeData.objectReference, serializedData);
		}
		return serializedChangeMap;
	}

	/**
	 * Clears only the queue; merged data already prepared is kept until clearPreparedSyncData or
	 * the next prepareSyncData.
	 */
	public synchronized void clear() {
		changeDataList.clear();
	}

	/**
	 * Drops the merged sets and caches; endTick and startTick keep their values.
	 */
	public void clearPreparedSyncData() {
		preprocessedChangeData.clear();
	}

	/**
	 * A client without a current coordinate sees nothing in either mode. Without the bubble it
	 * sees everything. With the bubble, the object must be present at the simulator's current
	 * tick, and its core aspect's cell, read in its source context, must be in bubble range of the
	 * client's cell.
	 */
	private boolean isVisibleToClient(BaseClientConnection connection, UPObjectReference objectRef) {
		SectorCoordinate playerCoordinate = connection.getCurrentCoordinate();

		if (playerCoordinate == null) {
			return false;
		}

		if (!FrameworkSettings.eventConfig.useClientBubble()) return true;

		UPObject object = getObject(objectRef, simulator, false);
		if (!isPresent(object, simulator.getCurrentTick())) {
			return false;
		}
		return simulator.getContext()
				.executeInSource(object, object, simulator.getCurrentTick(), true, () -> {
					UPPhysicalCoreAspect coreAspect = object.getCoreAspect();
					SectorCoordinate coordinate = coreAspect.getSectorCellCoordinate();
					return connection.isInBubbleRange(playerCoordinate, coordinate);
				});
	}

	/**
	 * For each aspect, builds a list of its fields' default values in getFields order, keyed by
	 * aspect class. The result is a list of creator uid, created universe tick, those defaults,
	 * and the event subscriptions serialized from the created local tick.
	 */
	private SerializedDataList createCreatedObjectData(UPObject object) {
		Map<Class, SerializedDataList> defaultMap = new LinkedHashMap<>();
		for (Map.Entry<Class<? extends UPAspect>, UPAspect> entry : object.getAspects()
				.entrySet()) {
			List<Field> fields = getFields(entry.getValue());

			Object[] defaultData = new Object[fields.size()];
			for (int i = 0; i < fields.size(); i++) {
				Field field = fields.get(i);

				defaultData[i] = field.getDefaultValue();
			}
			defaultMap.put(entry.getKey(), createSerializedDataList(defaultData));
		}

		return createSerializedDataList(object.getCreatorUid(), object.getCreatedUniverseTick(),
				createSerializedDataMap(defaultMap),
				createSerializedDataMap(getEventSubscriptions(object)
						.serializeToMap(object.getCreatedLocalTick(), 0L)));
	}

	/**
	 * The TreeMaps keep references in sorted order. The LinkedHash collections keep the order in
	 * which ticks were merged.
	 */
	private static class PreprocessedChangeData {
		int endTick;
		int startTick;
		final Set<UPObjectReference> createdObjects = new LinkedHashSet<>();
		final Map<UPObjectReference, DestructionCause> destroyedObjects = new TreeMap<>();
		final Map<UPObjectReference, ObjectChangeData> objectChangeDataMap = new TreeMap<>();
		final Map<UPObjectReference, SerializedDataList> serializedObjectChangeDataMap = new TreeMap<>();
		final Map<UPObjectReference, SectorCoordinate> movedObjects = new LinkedHashMap<>();
		final Map<UPObjectReference, SerializedDataList> serializedObjectCreationData = new TreeMap<>();

		@Override
		public String toString() {
			return "PreprocessedChangeData{" +
					"startTick=" + startTick +
					", endTick=" + endTick +
					", createdObjects=" + createdObjects +
					", destroyedObjects=" + destroyedObjects +
					", objectChangeDataMap=" + objectChangeDataMap +
					", serializedObjectChangeDataMap=" + serializedObjectChangeDataMap +
					", movedObjects=" + movedObjects +
					", serializedObjectCreationData=" + serializedObjectCreationData +
					'}';
		}

		public void clear() {
			createdObjects.clear();
			destroyedObjects.clear();
			objectChangeDataMap.clear();
			serializedObjectChangeDataMap.clear();
			movedObjects.clear();
			serializedObjectCreationData.clear();
		}

		/**
		 * Ignores movedObjects and both caches, so a window with only movement counts as empty.
		 */
		public boolean isEmpty() {
			return createdObjects.isEmpty() && destroyedObjects.isEmpty() && objectChangeDataMap.isEmpty();
		}
	}
}
