/*
 * Implements every ChangeRecorder callback with an empty body, so code can hold a recorder and
 * call it without checks when nothing needs recording; one shared instance is exposed through
 * INSTANCE.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.networking.framework.systems.events.SystemEvent;

import java.util.Set;

public class ChangeRecorderNoOp implements ChangeRecorder {

    /**
     * INSTANCE is public, static and not final, so any code can reassign it, and callers that read
     * it later see whatever it then holds.
     */
    public static ChangeRecorderNoOp INSTANCE = new ChangeRecorderNoOp();

    /**
     * The constructor is package-private, so classes in this package can still create their own
     * instances besides INSTANCE.
     */
    ChangeRecorderNoOp() { }

    @Override
    public <T> void onFieldSet(int tick, Field<T> field) {
        // noop
    }

    @Override
    public void onSubscriptionAdded(int tick, EventType eventType, EventHandlerReference<?> eventHandler) {
        // no-op
    }

    @Override
    public void onSubscriptionRemoved(int tick, EventType eventType, EventHandlerReference<?> eventHandler) {
        // no-op
    }

    @Override
    public <E extends SystemEvent<E>> void onSystemEventFired(E event, int eventIndex) {
        // no-op
    }

    @Override
    public void onObjectConstructed(UPObjectReference objectRef) {
        // no-op
    }

    @Override
    public void onObjectAddedByCellLoad(UPObjectReference objectRef) {
        // no-op
    }

    @Override
    public void onObjectDestroyed(UPObjectReference object, Set<String> tags, DestructionCause cause) {
        // no-op
    }

    @Override
    public void onObjectRemovedByCellUnload(UPObjectReference objectRef) {
        // no-op
    }

    @Override
    public void onRunningEventUpdated(UPObjectReference objectRef, RunningEventType eventType) {
        // no-op
    }

    @Override
    public void onBeforeTick(int tick, boolean reprocessing) {
        // no-op
    }

    @Override
    public void onAfterTick(int tick, boolean reprocessing) {
        // no-op
    }

    /**
     * There is no index floor to move here, since the class holds no fields at all.
     */
    @Override
    public void incrementIndexFloor() {
        // no-op
    }

    /**
     * Nothing is kept, so restoring to any tick leaves no recorded data behind and has no effect
     * on callers.
     */
    @Override
    public void restoreTo(int tick){
        // no-op
    }

    @Override
    public void onSectorGridSuperLevelChange(UPObjectReference objectRef) {
        // no-op
    }

    @Override
    public void clear() {
        // no-op
    }

    @Override
    public void onAspectAddedToObject(UPAspect<?> aspect) {
        // no-op
    }

    @Override
    public void markAsChanged(UPObject object) {
        // no-op
    }
}
