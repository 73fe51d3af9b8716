/*
 * Defines the callbacks a recorder receives as simulation state changes: field writes, event
 * subscriptions, system events, object construction, cell loading, destruction and cell unloading,
 * and the start and end of ticks, plus restoring to a tick and clearing.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.networking.framework.systems.events.SystemEvent;

import java.util.Set;

public interface ChangeRecorder extends Clearable {
    <T> void onFieldSet(int tick, Field<T> field);

    void onSubscriptionAdded(int tick, EventType eventType, EventHandlerReference<?> eventHandler);

    void onSubscriptionRemoved(int tick, EventType eventType, EventHandlerReference<?> eventHandler);

    <E extends SystemEvent<E>> void onSystemEventFired(E event, int eventIndex);

    void onObjectConstructed(UPObjectReference objectRef);

    void onObjectAddedByCellLoad(UPObjectReference objectRef);

    void onObjectDestroyed(UPObjectReference object, Set<String> tags, DestructionCause cause);

    void onObjectRemovedByCellUnload(UPObjectReference objectRef);

    void onRunningEventUpdated(UPObjectReference objectRef, RunningEventType eventType);

    void onBeforeTick(int tick, boolean reprocessing);

    void onAfterTick(int tick, boolean reprocessing);

    void incrementIndexFloor();

    void restoreTo(int tick);

    /**
     * clear is redeclared from Clearable with Override and adds no new contract.
     */
    @Override void clear();

    void onAspectAddedToObject(UPAspect<?> aspect);

    void onSectorGridSuperLevelChange(UPObjectReference objectRef);

    void markAsChanged(UPObject object);
}
