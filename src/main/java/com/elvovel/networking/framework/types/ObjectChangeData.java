/*
 * Gathers the pending changes to one object so that they can be serialized and sent together:
 * changed fields, subscriptions added and removed, fired system events, newly added aspects, and a
 * flag for running-event updates. Field and aspect changes are checked against objectReference,
 * and those for any other object are dropped. Adding a subscription takes it out of the removed
 * set, and removing one takes it out of the added set, so the last action wins. addData merges
 * another record under the same rules. Each method that records a change nulls serializationCache,
 * so ObjectChangeSerializer.serialize builds the result again.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.networking.framework.systems.events.SystemEvent;

import java.util.LinkedHashSet;
import java.util.Set;

public class ObjectChangeData {
    public UPObjectReference objectReference;

    /**
     * Each set stays null until its first entry, and the serializer writes a null slot for a null
     * set. LinkedHashSet keeps insertion order, which becomes the serialized order.
     */
    Set<Field> changedFields;
    Set<Subscription> addedSubscriptions;
    Set<Subscription> removedSubscriptions;
    Set<FiredSystemEvent> firedSystemEvents;
    Set<Class<? extends UPAspect>> addedAspects;
    /**
     * This is only a flag: when it is set, the serializer resends the object's complete
     * running-event data rather than a delta.
     */
    boolean updatedRunningEvents = false;

    //Cached result of ObjectChangeSerializer.serialize, cleared whenever the data changes
    SerializedDataList serializationCache;

    public ObjectChangeData() {
    }

    public ObjectChangeData(UPObjectReference objectReference) {
        setup(objectReference);
    }

    /**
     * This should only be used if this instance was constructed using the no-args ctor
     */
    public void setup(UPObjectReference objectReference) {
        this.objectReference = objectReference;
    }

    /**
     * Incoming fields go through addFieldChange, so fields of other objects are still filtered
     * out. Incoming aspect classes, however, are copied without the object check that
     * addAddedAspect makes.
     */
    public void addData(ObjectChangeData changeData) {
        clearCache();

        if (changeData.changedFields != null)
            for (Field field : changeData.changedFields)
                addFieldChange(field);

        if (changeData.addedSubscriptions != null)
            for (Subscription subscription : changeData.addedSubscriptions)
                addedSubscriptions = doAddAndRemove(subscription, addedSubscriptions, removedSubscriptions);

        if (changeData.removedSubscriptions != null)
            for (Subscription subscription : changeData.removedSubscriptions)
                removedSubscriptions = doAddAndRemove(subscription, removedSubscriptions, addedSubscriptions);

        // Incoming fired events are added to the ones already recorded.
        if (changeData.firedSystemEvents != null) {
            // An empty incoming set does not create a local set, which leaves the slot null rather
            // than an empty list.
            if (!changeData.firedSystemEvents.isEmpty()) {
                if (firedSystemEvents == null)
                    firedSystemEvents = new LinkedHashSet<>(changeData.firedSystemEvents);
                else
                    firedSystemEvents.addAll(changeData.firedSystemEvents);
            }
        }

        if (changeData.addedAspects != null) {
            if (addedAspects == null)
                addedAspects = new LinkedHashSet<>(changeData.addedAspects);
            else
                addedAspects.addAll(changeData.addedAspects);
        }
        // This is an OR, so once any merged record has flagged running events, the flag stays true
        // for this record.
        updatedRunningEvents |= changeData.updatedRunningEvents;
    }

    /**
     * A field whose aspect has no object is ignored, as is a field whose object reference differs
     * from objectReference. The cache is left intact in that case, because nothing has changed.
     */
    public void addFieldChange(Field<?> field) {
        //Is this about the relevant objectReference?
        if (field.aspect.object == null || !field.aspect.object.getReference().equals(objectReference))
            return;

        clearCache();

        //Add it to the recorded changes
        if (changedFields == null)
            changedFields = new LinkedHashSet<>();
        changedFields.add(field);
    }

    public void addAddedAspect(UPAspect<?> aspect) {
        //Is this about the relevant objectReference?
        if (aspect.object == null || !aspect.object.getReference().equals(objectReference))
            return;

        clearCache();

        //Add it to the recorded changes
        if (addedAspects == null)
            addedAspects = new LinkedHashSet<>();
        // Only the aspect class is stored. Its field values are read later, at serialization time,
        // from the object's current aspect.
        addedAspects.add(aspect.getClass());
    }

    /**
     * Returns the set to add to, because it may have just been created; callers must assign the
     * result back to the field. Example: removeSubscription(t, h) followed by addSubscription(t,
     * h) leaves the pair in addedSubscriptions and not in removedSubscriptions.
     */
    private Set<Subscription> doAddAndRemove(Subscription subscription, Set<Subscription> setToAdd, Set<Subscription> setToRemove) {
        clearCache();
        if (setToAdd == null)
            setToAdd = new LinkedHashSet<>();
        setToAdd.add(subscription);
        if (setToRemove != null)
            setToRemove.remove(subscription);
        return setToAdd;
    }

    public void addSubscription(EventType eventType, EventHandlerReference reference) {
        Subscription subscription = new Subscription(eventType, reference);
        addedSubscriptions = doAddAndRemove(subscription, addedSubscriptions, removedSubscriptions);
    }

    public void removeSubscription(EventType eventType, EventHandlerReference reference) {
        Subscription subscription = new Subscription(eventType, reference);
        removedSubscriptions = doAddAndRemove(subscription, removedSubscriptions, addedSubscriptions);
    }

    public <E extends SystemEvent<E>> void addFiredSystemEvent(E event, int processingEventIndex) {
        clearCache();

        if (firedSystemEvents == null)
            firedSystemEvents = new LinkedHashSet<>();
        firedSystemEvents.add(new FiredSystemEvent(event, processingEventIndex));
    }

    private void clearCache() {
        serializationCache = null;
    }

    /**
     * Equality covers both the event type and the handler reference, so recording the same pair
     * twice collapses into one set entry. Neither field may be null, because equals and hashCode
     * dereference both.
     */
    public static class Subscription {
        EventType eventType;
        EventHandlerReference eventHandlerReference;

        public Subscription(EventType eventType, EventHandlerReference eventHandlerReference) {
            this.eventType = eventType;
            this.eventHandlerReference = eventHandlerReference;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Subscription that = (Subscription) o;

            if (!eventType.equals(that.eventType)) return false;
            return eventHandlerReference.equals(that.eventHandlerReference);
        }

        @Override
        public int hashCode() {
            int result = eventType.hashCode();
            result = 31 * result + eventHandlerReference.hashCode();
            return result;
        }
    }

    /**
     * Equality includes processingEventIndex, so the same event fired at two different indexes is
     * kept as two entries.
     */
    public static class FiredSystemEvent {
        SystemEvent event;
        int processingEventIndex;

        public FiredSystemEvent(SystemEvent event, int processingEventIndex) {
            this.event = event;
            this.processingEventIndex = processingEventIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FiredSystemEvent that = (FiredSystemEvent) o;

            if (processingEventIndex != that.processingEventIndex) return false;
            return event.equals(that.event);
        }

        @Override
        public int hashCode() {
            int result = event.hashCode();
            result = 31 * result + processingEventIndex;
            return result;
        }
    }
}
