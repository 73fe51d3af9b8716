/*
 * Records, for each tick, which objects changed and which were constructed, and hands both sets to
 * a listener once the tick ends. onBeforeTick clears the sets, so each listener call sees only the
 * current tick. Every hook first calls activeCheck and ignores the change if it returns false.
 * Every hook except onObjectConstructed also ignores changes in single-value-store mode. Only
 * object references are stored, so repeated changes to one object count once.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable3Args;
import com.elvovel.common.shared.callable.ReturningCallable0Args;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.systems.events.SystemEvent;

import java.util.HashSet;
import java.util.Set;

public class ObjectCollectingChangeRecorder extends ChangeRecorderNoOp {

    /**
     * The same instance is reused every tick, so a listener that needs the sets after its call
     * returns must copy them before the next tick clears them.
     */
    private final CollectedData collectedData = new CollectedData();
    private final Callable3Args<Integer, Boolean, CollectedData> listener;
    private final ReturningCallable0Args<Boolean> activeCheck;

    public ObjectCollectingChangeRecorder(Callable3Args<Integer, Boolean, CollectedData> listener, ReturningCallable0Args<Boolean> activeCheck) {
        this.listener = listener;
        this.activeCheck = activeCheck;
    }

    @Override
    public <T> void onFieldSet(int tick, Field<T> field) {
        if (FrameworkSettings.useSingleValueStoreOnClient())
            return;
        if (!activeCheck.call())
            return;
        // Only the owning object's reference is kept, not which field changed or its value.
        collectedData.changedObjects.add(field.aspect.getObjectReference());
    }

    @Override
    public void onSubscriptionAdded(int tick, EventType eventType, EventHandlerReference<?> eventHandler) {
        if (FrameworkSettings.useSingleValueStoreOnClient())
            return;
        if (!activeCheck.call())
            return;
        // The object recorded is the one owning the handler's aspect, not the one firing the
        // event.
        collectedData.changedObjects.add(eventHandler.aspectReference.getObjectReference());
    }

    @Override
    public void onSubscriptionRemoved(int tick, EventType eventType, EventHandlerReference<?> eventHandler) {
        if (FrameworkSettings.useSingleValueStoreOnClient())
            return;
        if (!activeCheck.call())
            return;
        collectedData.changedObjects.add(eventHandler.aspectReference.getObjectReference());
    }

    @Override
    public <E extends SystemEvent<E>> void onSystemEventFired(E event, int processingEventIndex) {
        if (FrameworkSettings.useSingleValueStoreOnClient())
            return;
        if (!activeCheck.call())
            return;
        // A fired event marks its target object as changed.
        collectedData.changedObjects.add(event.getTarget());
    }

    @Override
    public void onObjectConstructed(UPObjectReference objectRef) {
        //Don't check if this is in Single-Value-Store mode, a new object is definitely changed
        if (!activeCheck.call())
            return;
        collectedData.addedObjects.add(objectRef);
    }

    @Override
    public void onRunningEventUpdated(UPObjectReference objectRef, RunningEventType eventType) {
        if (FrameworkSettings.useSingleValueStoreOnClient())
            return;
        if (!activeCheck.call())
            return;
        collectedData.changedObjects.add(objectRef);
    }

    /**
     * Destruction is not recorded, so a destroyed object can still appear among the tick's changed
     * or added objects.
     */
    @Override
    public void onObjectDestroyed(UPObjectReference objectRef, Set<String> tags, DestructionCause cause) {
    }

    @Override
    public void clear() {
        collectedData.changedObjects.clear();
        collectedData.addedObjects.clear();
    }

    @Override
    public void onBeforeTick(int tick, boolean reprocessing) {
        clear();
    }

    @Override
    public void onAfterTick(int tick, boolean reprocessing) {
        // Passes the live CollectedData, together with the tick and the reprocessing flag.
        listener.call(tick, reprocessing, collectedData);
    }

    public static class CollectedData {
        public final Set<UPObjectReference> changedObjects = new HashSet<>();
        public final Set<UPObjectReference> addedObjects = new HashSet<>();
    }

}
