/*
 * Applies server sync packets to the client simulation, first rolling back the state the client
 * predicted locally. handleSyncPacket queues each packet and counts it as past, future or matching
 * against the current tick. processScheduledPackets drains that queue. For each packet,
 * processSyncData does these steps in order: it moves the simulator to the tick after the packet's
 * end, rewinds objects changed since the packet's start tick, and marks objects the client created
 * since then. It then applies destroys, default values, client-bubble data and field changes, and
 * finally destroys any marked object the server did not send. The recorder set up by
 * initializeRecorder fills changedObjects and addedObjects from local ticks, but not while a
 * packet is being applied. References the server sent changes for, but the client lacks, are sent
 * back in a missing-objects packet.
 */
package com.elvovel.networking.client;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.log.Marker;
import com.elvovel.common.shared.log.MarkerFactory;
import com.elvovel.common.shared.util.StatsCounter;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.communication.SyncData;
import com.elvovel.networking.framework.communication.packets.AddObjectPacket;
import com.elvovel.networking.framework.communication.packets.MissingObjectsPacket;
import com.elvovel.networking.framework.communication.packets.SyncClientPacket;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.Field;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.ObjectChangeSerializer;
import com.elvovel.networking.framework.types.ObjectCollectingChangeRecorder;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class ClientChangeManager {
    private static final Logger log = Logger.getLogger(ClientChangeManager.class);
    private static final Marker MARKER_SyncPackets = MarkerFactory.getInstance().getMarker("SyncPackets");
    private static final Marker MARKER_SyncPacketStats = MarkerFactory.getInstance().getMarker("SyncPacketStats");

    /**
     * End tick of the last applied packet, or -1 before any packet or after clear. It is only used
     * to warn about packets that arrive for a tick already covered.
     */
    private int lastSyncEndTick = -1;
    /**
     * True only inside processSyncData. The recorder's predicate returns its negation, so changes
     * made by applying sync data are not recorded as local predictions and are not rewound later.
     */
    private boolean isApplying = false;
    /**
     * Packets in arrival order. handleSyncPacket appends to the end and processScheduledPackets
     * takes from the front.
     */
    private final Deque<SyncClientPacket> scheduledPackets = new LinkedList<>();
    /**
     * Insertion-ordered and free of duplicates. It gathers references across every packet
     * processed in one processScheduledPackets call, so they are sent in a single packet.
     */
    private final Set<UPObjectReference> missingObjects = new LinkedHashSet<>();
    /**
     * Reused for each packet. It is filled with objects created locally at or after the packet's
     * start tick, and an entry is removed whenever the packet's add data names that object. What
     * remains is destroyed.
     */
    private final Set<UPObjectReference> clientAddedObjects = new LinkedHashSet<>();
    /**
     * Maps an object to the last tick it was recorded as changed, because a later put overwrites
     * an earlier one. As a TreeMap it iterates in the key ordering of UPObjectReference.
     */
    private final Map<UPObjectReference, Integer> changedObjects = new TreeMap<>();
    /**
     * Maps an object to the last tick its creation was recorded. It is pruned and read by
     * fillAddedObjectSet.
     */
    private final Map<UPObjectReference, Integer> addedObjects = new TreeMap<>();

    /**
     * Shared counter set that clear resets and reportStats prints under the stats marker.
     */
    private final StatsCounter statsCounter = new StatsCounter();
    private final StatsCounter.Counter pastPackets = statsCounter.addCounter("pastPackets");
    private final StatsCounter.Counter futurePackets = statsCounter.addCounter("futurePackets");
    private final StatsCounter.Counter matchingPackets = statsCounter.addCounter("matchingPackets");
    private final StatsCounter.Counter futureResets = statsCounter.addCounter("futureResets");
    private final StatsCounter.Counter pastResets = statsCounter.addCounter("pastResets");
    private final StatsCounter.Counter processedPackets = statsCounter.addCounter("processedPackets");

    private final BaseGameClient gameClient;
    private final Simulator simulator;
    private final ClientPacketHandler packetHandler;

    /**
     * Subscribes clear to the simulator's clear hook, so tracked objects, queued packets and stats
     * are dropped whenever the simulator clears.
     */
    public ClientChangeManager(BaseGameClient gameClient, Simulator simulator, ClientPacketHandler packetHandler) {
        this.gameClient = gameClient;
        this.simulator = simulator;
        this.packetHandler = packetHandler;

        Hooks.subscribe(simulator.HOOK_Clear, (Callable0Args)this::clear);
    }

    /**
     * Until this is called nothing feeds changedObjects or addedObjects, so sync packets rewind
     * nothing and destroy no client-created objects.
     */
    public void initializeRecorder() {
        simulator.setChangeRecorder(new ObjectCollectingChangeRecorder(
                this::processTickChange,
                () -> !isApplying
        ));
    }

    /**
     * Setting lastSyncEndTick back to -1 means the first packet after a clear never triggers the
     * out-of-order warning.
     */
    private void clear() {
        changedObjects.clear();
        addedObjects.clear();
        scheduledPackets.clear();
        missingObjects.clear();
        lastSyncEndTick = -1;
        statsCounter.reset();
    }
    /**
     * Called by the recorder with one tick's collected references. With the single-value store,
     * changed objects are not tracked at all, and resetChanges skips rewinding to match.
     */
    private void processTickChange(int tick, boolean reprocessing, ObjectCollectingChangeRecorder.CollectedData collectedData) {
        if (!FrameworkSettings.useSingleValueStore()) {
            for (UPObjectReference objectRef: collectedData.changedObjects)
                changedObjects.put(objectRef, tick);
        }

        for (UPObjectReference objectRef: collectedData.addedObjects)
            addedObjects.put(objectRef, tick);
    }

    /**
     * Applies queued packets in order. Every packet except the last is applied at once. A lone
     * remaining packet waits until its tick is due: with targetTick 10, a packet ending at 9 (next
     * tick 10) is applied, while one ending at 10 (next tick 11) stays queued.
     */
    public void processScheduledPackets(int targetTick) {
        if (!simulator.isSceneLoaded())
            return;
        if (scheduledPackets.isEmpty())
            return;

        // The start and end log lines appear only when more than two packets are waiting at once.
        boolean logPacket = scheduledPackets.size() > 2;
        if (logPacket)
            log.info("Processing " + scheduledPackets.size()+ " sync packets with target-tick " + targetTick + " at tick " + simulator.getCurrentTick());
        int processed = 0;
        while (!scheduledPackets.isEmpty()) {
            SyncClientPacket packet;
            if (scheduledPackets.size() == 1) {
                packet = scheduledPackets.peekFirst();
                int endTick = packet.getEndTick();
                int nextTick = endTick + 1;
                if (nextTick > targetTick) {
                    break; // packet will only be processed on subsequent tick, so we don't need it yet
                } else {
                    scheduledPackets.removeFirst();
                }
            } else {
                packet = scheduledPackets.pollFirst();
            }

            if (packet == null)
                continue;

            simulator.incrementSyncPacketCount();
            processedPackets.inc();
            processSyncData(packet);
            processed++;
        }

        if (logPacket)
            log.info("Processed " + processed + " sync-packets");

        // Missing references from all packets handled in this call are reported together after the
        // loop.
        if (!missingObjects.isEmpty())
            sendMissingObjectsPacket();
    }

    /**
     * The set is copied into the packet and then cleared, so each reference is reported once per
     * send until a later change entry finds it missing again.
     */
    private void sendMissingObjectsPacket() {
        MissingObjectsPacket packet = new MissingObjectsPacket();
        packet.missingObjects = new ArrayList<>(missingObjects);
        missingObjects.clear();

        gameClient.getPacketSystem().sendPacket(packet);
    }

    public void reportStats() {
        if (log.isDebugEnabled(MARKER_SyncPacketStats))
            log.debug(MARKER_SyncPacketStats, statsCounter.report());
    }

    /**
     * Packets that arrive while no scene is loaded are dropped, not queued. Out-of-order packets
     * are only warned about and still queued. Example at current tick 12: end tick 11 gives next
     * tick 12 and counts as matching, end tick 13 counts as future, and end tick 10 counts as
     * past.
     */
    public void handleSyncPacket(SyncClientPacket packet) {
        if (!simulator.isSceneLoaded())
            return;

        int endTick = packet.getEndTick();
        if (endTick <= lastSyncEndTick)
            log.warn("Received sync-packet for tick " + endTick + " after having processed a packet for tick " + lastSyncEndTick + " already @ tick " + simulator.getCurrentTick());

        int nextTick = endTick + 1;
        if (nextTick > simulator.getCurrentTick())
            futurePackets.inc();
        else if (nextTick < simulator.getCurrentTick())
            pastPackets.inc();
        else
            matchingPackets.inc();

        // The client is told about the end tick on arrival, before the packet is applied.
        gameClient.onSyncPacket(endTick);
        scheduledPackets.addLast(packet);
    }

    /**
     * The packet's data is taken to hold the server state at endTick. The simulator is therefore
     * reset to endTick + 1 whenever the current tick differs, and the counters record whether that
     * reset moved forward or backward.
     */
    private void processSyncData(SyncClientPacket packet) {
        int startTick = packet.getStartTick();
        int endTick = packet.getEndTick();
        SyncData data = packet.getData();

        int nextTick = endTick+1;

        lastSyncEndTick = endTick;

        // The finally block clears the flag even if applying fails, so recording resumes
        // afterwards.
        isApplying = true;
        try {
            if (nextTick != simulator.getCurrentTick()) {
                if (nextTick > simulator.getCurrentTick())
                    futureResets.inc();
                else
                    pastResets.inc();

                simulator.resetTick(nextTick, false);
            }

            // The set must be cleared and refilled before applySyncData, because
            // applyAddObjectDefaultValues removes from it every object the server confirms.
            clientAddedObjects.clear();
            resetChanges(startTick);

            applySyncData(endTick, data);

            // What remains are objects the client created since startTick that the server did not
            // list. They are destroyed, unless already destroyed, with the sync-cleanup cause.
            for (UPObjectReference ref: clientAddedObjects) {
                UPObject object = TypeAccessHelper.getObject(ref, simulator, false);
                if (object != null && !object.isDestroyed())
                    TypeAccessHelper.destroy(object, FrameworkDestructionCauses.SYNC_CLEANUP);
            }
        } finally {
            isApplying = false;
        }
    }

    /**
     * Order matters here: destroys run first, then adds and defaults, then field changes.
     * Activation runs last, so a newly created object already holds this packet's field changes
     * when its activation callback runs.
     */
    private void applySyncData(int tick, SyncData data) {
        gameClient.interpolationManager.onSyncDataApplyStart(tick);

        List<UPObject> objectsToActivate = new ArrayList<>();

        applyDestroyObjectData(data.destroyedObjectMapSerialized);
        applyAddObjectDefaultValues(data.addObjectDefaultValues, clientAddedObjects, objectsToActivate);
        applyClientBubbleData(data.clientBubbleAddObjectPacketsSerialized, data.clientBubbleDestroyedObjectsSerialized, objectsToActivate);
        applyChangeObjectData(tick, data.changeDataSerialized);

        for (UPObject object: objectsToActivate)
            TypeAccessHelper.callOnActivation(object, tick);
    }

    /**
     * Does nothing unless the client bubble is enabled in the event config, and each null list is
     * skipped. An existing object with the same reference is destroyed before the add packet
     * re-creates it. Objects leaving the bubble are destroyed with the bubble-movement cause, and
     * unknown references are ignored.
     */
    private void applyClientBubbleData(SerializedDataList clientBubbleAddObjectPacketsSerialized, SerializedDataList clientBubbleDestroyedObjectsSerialized, List<UPObject> objectsToActivate) {
        if (!FrameworkSettings.eventConfig.useClientBubble())
            return;

        if (clientBubbleAddObjectPacketsSerialized != null) {
            Object[] addObjectPackets = clientBubbleAddObjectPacketsSerialized.deserializeConsistentData(AddObjectPacket.class);
            for (Object packetObj: addObjectPackets) {
                AddObjectPacket packet = (AddObjectPacket)packetObj;
                UPObject oldObject = TypeAccessHelper.getObject(packet.getReference(), simulator, false);
                if (oldObject != null) {
                    TypeAccessHelper.destroy(oldObject, FrameworkDestructionCauses.SYNC_CLEANUP);
                }

                UPObject newObject = packetHandler.handleAddObjectPacket(packet);
                objectsToActivate.add(newObject);
            }
        }

        if (clientBubbleDestroyedObjectsSerialized != null) {
            Object[] destroyedObjects = clientBubbleDestroyedObjectsSerialized.deserializeConsistentData(UPObjectReference.class);
            for (Object objectRefObj: destroyedObjects) {
                UPObjectReference objectRef = (UPObjectReference)objectRefObj;

                UPObject object = TypeAccessHelper.getObject(objectRef, simulator, false);
                if (object != null) {
                    TypeAccessHelper.destroy(object, FrameworkDestructionCauses.BUBBLE_MOVEMENT);
                }
            }
        }
    }

    /**
     * Each entry holds four values: the creator uid, the creation universe tick, a map from aspect
     * class to serialized field defaults, and serialized event subscriptions. If an existing
     * object has exactly the server's aspect classes, it is updated in place and not activated
     * again. Otherwise it is destroyed and re-created at the local tick converted from the
     * universe tick, then queued for activation.
     */
    private void applyAddObjectDefaultValues(
            SerializedDataMap addObjectDefaultValuesSerialized,
            Set<UPObjectReference> clientAddedObjects,
            List<UPObject> objectsToActivate) {

        Map<UPObjectReference, SerializedDataList> addObjectDefaultValues = (Map<UPObjectReference, SerializedDataList>)
                addObjectDefaultValuesSerialized.deserializeData(UPObjectReference.class, SerializedDataList.class);
        for (Map.Entry<UPObjectReference, SerializedDataList> entry: addObjectDefaultValues.entrySet()) {
            UPObjectReference objectRef = entry.getKey();
            SerializedDataList serializedData = entry.getValue();

            Object[] dataArr = serializedData.deserializeData(String.class, Long.class, SerializedDataMap.class, SerializedDataMap.class);
            String creatorUid = (String)dataArr[0];
            long creationUniverseTick = (long) dataArr[1];

            SerializedDataMap<Class, SerializedDataList> aspectMapSerialized = (SerializedDataMap<Class, SerializedDataList>) dataArr[2];
            Map<Class, SerializedDataList> serverAspectMap = aspectMapSerialized.deserializeData(Class.class, SerializedDataList.class);

            SerializedDataMap<EventType, SerializedDataList> serverEventSubscriptionsSerialized = (SerializedDataMap<EventType, SerializedDataList>) dataArr[3];
            Map<EventType, SerializedDataList> serverEventSubscriptions = serverEventSubscriptionsSerialized.deserializeDataChecked(EventType.class, SerializedDataList.class);

            // This happens whether the object is updated or re-created, which keeps
            // processSyncData from destroying it afterwards.
            clientAddedObjects.remove(objectRef); // we're processing this object, so don't delete it at the end

            UPObject object = TypeAccessHelper.getObject(objectRef, simulator, false);
            if (object != null) {
                Map<Class<? extends UPAspect>, UPAspect> aspectMap = object.getAspects();
                // Compares the aspect classes as sets, so only membership matters, not order.
                boolean sameAspects = Objects.equals(aspectMap.keySet(), serverAspectMap.keySet());
                if (sameAspects) {
                    applyDefaultValues(serverAspectMap, aspectMap);
                    applyEventSubscriptions(object, serverEventSubscriptions);
                    if (log.isDebugEnabled(MARKER_SyncPackets))
                        log.debug(MARKER_SyncPackets, "Applying default values to " + objectRef.getUid());

                    continue;
                }

                // different aspect-set -> destroy object now and re-create it from the sync-data
                log.warn("Different aspects for " + objectRef + ": " + aspectMap.keySet() + ", " + serverAspectMap.keySet());
                TypeAccessHelper.destroy(object, FrameworkDestructionCauses.SYNC_CLEANUP);
            }

            if (log.isDebugEnabled(MARKER_SyncPackets))
                log.debug(MARKER_SyncPackets, "Creating " + objectRef.getUid());

            // object needs to be created
            UPObject newObject = simulator.createNewObject(
                    objectRef.getUid(),
                    creatorUid,
                    (Set<Class<? extends UPAspect>>) (Set) serverAspectMap.keySet(),
                    simulator.getLocalTick(creationUniverseTick));

            applyDefaultValues(serverAspectMap, newObject.getAspects());

            applyEventSubscriptions(newObject, serverEventSubscriptions);

            objectsToActivate.add(newObject);
        }
    }

    private void applyEventSubscriptions(UPObject object, Map<EventType, SerializedDataList> eventSubscriptions) {
        TypeAccessHelper.getEventSubscriptions(object)
                .deserializeFromMap(eventSubscriptions);
    }

    /**
     * Looks up the server list by each aspect's runtime class and deserializes it with that
     * aspect's field types. Value i then becomes the default of field i. Both callers pass an
     * aspect map whose classes equal the server map's keys, so the lookup finds an entry.
     */
    private void applyDefaultValues(Map<Class, SerializedDataList> serverAspectMap, Map<Class<? extends UPAspect>, UPAspect> aspectMap) {
        for (UPAspect aspect : aspectMap.values()) {
            Object[] serverFieldDefaults = serverAspectMap.get(aspect.getClass()).deserializeData(TypeAccessHelper.getFieldTypes(aspect));

            List<Field> fields = TypeAccessHelper.getFields(aspect);
            for (int i=0; i<serverFieldDefaults.length; i++)
                TypeAccessHelper.setDefaultValue(fields.get(i), serverFieldDefaults[i]);

            // Physical aspects are reported to the interpolation manager so its state follows the
            // synced values.
            if (aspect instanceof UPPhysicalCoreAspect) {
                //noinspection ConstantConditions
                gameClient.interpolationManager.onPhysicalUpdatedBySync((UPPhysicalCoreAspect) aspect);
            }
        }
    }

    /**
     * Each object is destroyed with the cause the server sent, and references the client does not
     * have are skipped without logging.
     */
    private void applyDestroyObjectData(SerializedDataMap serialized) {
        Map<UPObjectReference, DestructionCause> refsToDestroy = serialized.deserializeDataChecked(UPObjectReference.class, DestructionCause.class);
        for (Map.Entry<UPObjectReference, DestructionCause> entry: refsToDestroy.entrySet()) {
            UPObjectReference ref = entry.getKey();

            UPObject object = TypeAccessHelper.getObject(ref, simulator, false);
            if (object != null) {
                if (log.isDebugEnabled(MARKER_SyncPackets))
                    log.debug(MARKER_SyncPackets, "Destroying " + ref.getUid() + " with cause " + entry.getValue());

                TypeAccessHelper.destroy(object, entry.getValue());
            }
        }
    }

    /**
     * Field changes are applied object by object, and the serializer adds the affected aspects to
     * changedAspects. The field-set callbacks run only after every object has been updated, so a
     * callback sees the whole packet's changes.
     */
    private void applyChangeObjectData(int tick, SerializedDataMap<UPObjectReference, SerializedDataList> serialized) {
        List<UPAspect> changedAspects = new ArrayList<>();
        Map<UPObjectReference, SerializedDataList> changeMap = serialized.deserializeDataChecked(UPObjectReference.class, SerializedDataList.class);

        int warnings = 0;
        for (Map.Entry<UPObjectReference, SerializedDataList> entry : changeMap.entrySet()) {
            UPObject object = TypeAccessHelper.getObject(entry.getKey(), simulator, false);
            if (object == null) {
                // Only the first two missing objects per packet are logged (warnings 1 and 2), but
                // every one is added to missingObjects.
                if (++warnings < 3)
                    log.warn("Unable to find object " + entry.getKey() + " on client for change processing - scheduling for next sync-packet");

                // reported to the server with the next missing-objects packet
                missingObjects.add(entry.getKey());
                continue;
            }

            if (log.isDebugEnabled(MARKER_SyncPackets))
                log.debug(MARKER_SyncPackets, "Updating " + object.getUid());

            ObjectChangeSerializer.INSTANCE.applyObjectChangeData(simulator, tick, changedAspects, object, entry.getValue());
        }

        for (UPAspect aspect : changedAspects) {
            //noinspection ConstantConditions
            simulator.getContext().executeInSource(aspect.getObject(), aspect.getObject(), tick, true, () -> {
                TypeAccessHelper.callOnFieldsSetByChangeManager(aspect);
            });

            if (aspect instanceof UPPhysicalCoreAspect) {
                //noinspection ConstantConditions
                gameClient.interpolationManager.onPhysicalUpdatedBySync((UPPhysicalCoreAspect) aspect);
            }
        }
    }

    /**
     * Added objects are collected before changed objects are rewound. With the single-value store
     * only the added-object step runs.
     */
    private void resetChanges(int startTick) {
        fillAddedObjectSet(startTick, clientAddedObjects);
        if (!FrameworkSettings.useSingleValueStore()) {
            rewindChangedObjects(startTick);
        }
    }

    /**
     * Entries for objects that are gone, destroyed or recorded before the simulator's tick floor
     * are dropped. The rest stay for later packets. Example with startTick 5: an entry at tick 7
     * restores the object to tick 5, while an entry at tick 4 is kept but not restored.
     */
    private void rewindChangedObjects(int startTick) {
        Iterator<Map.Entry<UPObjectReference, Integer>> iterator = changedObjects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UPObjectReference, Integer> entry = iterator.next();
            UPObject object = TypeAccessHelper.getObject(entry.getKey(), simulator, false);
            if (object == null || object.isDestroyed() || entry.getValue() < simulator.getTickFloor()) {
                iterator.remove();
                continue;
            }

            if (log.isDebugEnabled(MARKER_SyncPackets))
                log.debug(MARKER_SyncPackets, "Rewinding " + object.getUid());

            if (entry.getValue() >= startTick)
                TypeAccessHelper.restoreObjectTo(object, startTick);
        }
    }

    /**
     * Uses the same pruning as rewindChangedObjects. An object is marked when its own created
     * local tick is at or after startTick, whatever tick was recorded for it: one created at tick
     * 6 is marked for startTick 5, and one created at tick 4 is not.
     */
    private void fillAddedObjectSet(int startTick, Set<UPObjectReference> objectsToDestroy) {
        Iterator<Map.Entry<UPObjectReference, Integer>> iterator = addedObjects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UPObjectReference, Integer> entry = iterator.next();
            UPObject object = TypeAccessHelper.getObject(entry.getKey(), simulator, false);
            if (object == null || object.isDestroyed() || entry.getValue() < simulator.getTickFloor()) {
                iterator.remove();
                continue;
            }

            if (object.getCreatedLocalTick() >= startTick)
                objectsToDestroy.add(entry.getKey());
        }
    }
}
