/*
 * Collects, tick by tick, what changed in the simulation: field sets, subscription changes, fired
 * system events, running event updates, added aspects, and objects created, loaded, destroyed,
 * unloaded or moved. Entries are grouped per object reference in a CollectedFieldChangeData, which
 * onAfterTick stamps with the tick and hands to the ChangeManager before starting a new one. clear
 * sets the collected data to null, which turns every recording call into a no-op until
 * onBeforeTick creates fresh data. Optional counters tally each kind of change by key between
 * startChangeCounter and stopAndReportChangeCounter.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.json.shared.JSONObject;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.systems.events.SystemEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FieldCollectingChangeRecorder implements ChangeRecorder {
    /**
     * Receives the collected data for each tick, and is also told of every notifying change
     * through onChange.
     */
    public interface ChangeManager {
        void incrementIndexFloor();

        /**
         * A general callback for any change in the simulator.
         */
        void onChange();

        /**
         * Receives all changes that happen after the processing of the specified tick.
         */
        void processTickChange(int tick, boolean reprocessing, CollectedFieldChangeData changeData);

        /**
         * Restore the processing to the specified tick.
         */
        void restoreTo(int tick);
    }

    /**
     * Read by the recording methods; it is set and cleared only through the synchronized counter
     * methods.
     */
    private boolean countChanges;
    /**
     * Null after clear; onAfterTick dereferences it, so onBeforeTick must run first for any tick
     * after a clear.
     */
    private CollectedFieldChangeData collectedData = new CollectedFieldChangeData();
    private final Map<String, Counter> counters = new HashMap<>();
    private final ChangeManager changeManager;

    public FieldCollectingChangeRecorder(ChangeManager changeManager) {
        this.changeManager = changeManager;
    }

    /**
     * Creates and registers the per-object record on first touch, so later changes to the same
     * object in this tick add to that one record.
     */
    private ObjectChangeData getOrCreateChanges(UPObjectReference objectReference) {
        ObjectChangeData data = collectedData.objectChanges.get(objectReference);
        if(data == null) {
            data = new ObjectChangeData();
            data.setup(objectReference);
            collectedData.objectChanges.put(objectReference, data);
        }
        return data;
    }

    @Override
    public <T> void onFieldSet(int tick, Field<T> field) {
        if(collectedData == null) return;
        // We update the object where we set the field
        ObjectChangeData data = getOrCreateChanges(field.aspect.getObjectReference());
        data.addFieldChange(field);
        onChange(field.aspect.getObjectReference());

        // Keys join the aspect code, the kind and the field name; a field open on aspect code Door
        // counts under Door:FIELD_SET:open.
        if (countChanges) {
            String key = field.aspect.getCode() + ":FIELD_SET:" + field.getName();
            incrementCounter(key);
        }
    }

    @Override
    public void onSubscriptionAdded(int tick, EventType eventType, EventHandlerReference<?> handlerReference) {
        if(collectedData == null) return;
        // We update the object with the handler
        ObjectChangeData data = getOrCreateChanges(handlerReference.aspectReference.getObjectReference());
        data.addSubscription(eventType, handlerReference);
        onChange(handlerReference.aspectReference.getObjectReference());

        // The handler index is appended, so each handler slot gets its own counter.
        if (countChanges) {
            String key =
                    handlerReference.aspectReference.getAspectClass().getSimpleName() + ":SUB_ADD:" + eventType.getName() +
                            ":" + handlerReference.index;
            incrementCounter(key);
        }
    }

    @Override
    public void onSubscriptionRemoved(int tick, EventType eventType, EventHandlerReference<?> handlerReference) {
        if(collectedData == null) return;
        // We update the object with the handler
        ObjectChangeData data = getOrCreateChanges(handlerReference.aspectReference.getObjectReference());
        data.removeSubscription(eventType, handlerReference);
        onChange(handlerReference.aspectReference.getObjectReference());

        if (countChanges) {
            String key =
                    handlerReference.aspectReference.getAspectClass().getSimpleName() + ":SUB_REM:" + eventType.getName() +
                            ":" + handlerReference.index;
            incrementCounter(key);
        }
    }

    @Override
    public <E extends SystemEvent<E>> void onSystemEventFired(E event, int processingEventIndex) {
        if(collectedData == null) return;
        // The events we store in the object that received them
        ObjectChangeData data = getOrCreateChanges(event.getTarget());
        data.addFiredSystemEvent(event, processingEventIndex);
        onChange(event.getTarget());

        if (countChanges) {
            String key = "SYSTEM_EVT:" + event.getClass().getSimpleName();
            incrementCounter(key);
        }
    }

    @Override
    public void onRunningEventUpdated(UPObjectReference objectReference, RunningEventType eventType) {
        if(collectedData == null) return;
        ObjectChangeData data = getOrCreateChanges(objectReference);
        data.updatedRunningEvents = true;
        onChange(objectReference);

        if (countChanges) {
            // The running event type is cast to EventType to take its name.
            String key = "RUNNING_EVT:" + ((EventType) eventType).getName();
            incrementCounter(key);
        }
    }

    @Override
    public void onObjectConstructed(UPObjectReference objectReference) {
        if(collectedData == null) return;
        collectedData.createdObjects.add(objectReference);
        onChange(objectReference);

        if (countChanges) {
            incrementCounter("OBJ_CREATED");
        }
    }

	/**
	 * Moves the object from the created set to the loaded set, without notifying the change
	 * manager or counting.
	 */
	@Override
	public void onObjectAddedByCellLoad(UPObjectReference objectReference) {
		if(collectedData == null) return;
		collectedData.loadedObjects.add(objectReference);
		collectedData.createdObjects.remove(objectReference);
	}


	/**
	 * Null tags, or tags without generated, put the object among destroyed new objects. It also
	 * leaves the created set, so an object made and destroyed in one tick shows only as destroyed.
	 */
	@Override
    public void onObjectDestroyed(UPObjectReference objectReference, Set<String> tags, DestructionCause cause) {
        if(collectedData == null) return;
        collectedData.createdObjects.remove(objectReference);
        if (tags != null && tags.contains("generated"))
            collectedData.destroyedGeneratedObjects.put(objectReference, cause);
        else
            collectedData.destroyedNewObjects.put(objectReference, cause);
        onChange(objectReference);

        if (countChanges) {
            incrementCounter("OBJ_DESTROYED");
        }
    }

    /**
     * Like a cell load, an unload notifies neither the change manager nor the counters.
     */
    @Override
    public void onObjectRemovedByCellUnload(UPObjectReference objectReference) {
        if(collectedData == null) return;
        collectedData.createdObjects.remove(objectReference);
        collectedData.cellUnloadedObjects.add(objectReference);
    }

    @Override
    public void onSectorGridSuperLevelChange(UPObjectReference objectReference) {
        if(collectedData == null) return;
        // Moves are only recorded when the client bubble is in use
        if(!FrameworkSettings.eventConfig.useClientBubble())
            return;
        collectedData.movedObjects.add(objectReference);
        onChange(objectReference);

        if (countChanges) {
            incrementCounter("SECTOR_GRID");
        }
    }

    @Override
    public void onAspectAddedToObject(com.elvovel.networking.framework.types.UPAspect<?> upAspect) {
        if(collectedData == null) return;
        // We update the object the aspect was added to
        ObjectChangeData data = getOrCreateChanges(upAspect.getObjectReference());
        data.addAddedAspect(upAspect);
        onChange(upAspect.getObjectReference());

        if (countChanges) {
            String key = upAspect.getCode() + ":ADDED";
            incrementCounter(key);
        }
    }

    /**
     * Ensures an empty record exists for the object, so it is reported this tick even with no
     * recorded change; the manager is not notified.
     */
    @Override
    public void markAsChanged(UPObject object) {
        if(collectedData == null) return;
        getOrCreateChanges(object.getReference());
    }

    /**
     * The reference is ignored; every notifying change triggers the same general onChange
     * callback.
     */
    private void onChange(UPObjectReference objectReference) {
        changeManager.onChange();
    }

    @Override
    public void clear() {
        collectedData = null;
    }

    // #####################################################
    // TICK EVENTS (CHANGE DETECTION)
    // #####################################################

    @Override
    public void onBeforeTick(int tick, boolean reprocessing) {
        // Only replaces null data, so changes recorded since the last onAfterTick carry into this
        // tick.
        if(collectedData == null)
            collectedData = new CollectedFieldChangeData();
    }

    @Override
    public void onAfterTick(int tick, boolean reprocessing) {
        // The manager receives this data object and a fresh one replaces it, so the manager's
        // reference is not written to again here.
        collectedData.tick = tick;
        changeManager.processTickChange(tick, reprocessing, collectedData);
        collectedData = new CollectedFieldChangeData();
    }

    /**
     * Index floor changes and restores pass straight through to the change manager.
     */
    @Override
    public void incrementIndexFloor() {
        changeManager.incrementIndexFloor();

    }

    @Override
    public void restoreTo(int tick) {
        changeManager.restoreTo(tick);
    }

    /**
     * Counters are created on first use with a value of zero.
     */
    private synchronized void incrementCounter(String key) {
        Counter c = counters.computeIfAbsent(key, Counter::new);
        c.value++;
    }

    public synchronized void startChangeCounter() {
        counters.clear();
        countChanges = true;
    }

    /**
     * Returns the counts sorted by key through a TreeMap, and resets the counters for the next
     * run.
     */
    public synchronized JSONObject stopAndReportChangeCounter() {
        countChanges = false;
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, Counter> entry : counters.entrySet()) map.put(entry.getKey(), entry.getValue().value);
        counters.clear();
        return new JSONObject(map);
    }

    /**
     * name duplicates the map key; the report uses the key, not this field.
     */
    public static class Counter {
        public Counter(String name) {
            this.name = name;
        }

        long value = 0;

        final String name;
    }
}
