/*
 * Converts an ObjectChangeData record into a six-slot SerializedDataList and applies such a list
 * to an object on the receiving side. Slot order is fixed, and CHANGE_CLASSES gives the expected
 * type of each slot when reading: changed fields, added subscriptions, removed subscriptions,
 * running events, fired system events, then added aspects. A slot is null when the record had
 * nothing of that kind, and each apply step skips a null slot. When applying, the steps run in the
 * order subscriptions, fired events, running events, added aspects, then field values. Every
 * aspect that receives values is appended to the caller's changedAspects list.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable3Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.systems.events.EventAccessHelper;
import com.elvovel.networking.framework.systems.events.SystemEvent;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ObjectChangeSerializer {
    /**
     * Stateless apart from the logger, so a single shared instance is used.
     */
    public static final ObjectChangeSerializer INSTANCE = new ObjectChangeSerializer();
    private ObjectChangeSerializer() {}

    /**
     * The entries are positional and must match the slot indexes written in doSerialize.
     */
    private static final Class[] CHANGE_CLASSES = {SerializedDataMap.class, SerializedDataList.class, SerializedDataList.class, SerializedDataList.class, SerializedDataList.class, SerializedDataMap.class};
    private static final Class[] SUBSCRIPTION_CLASSES = {EventType.class, EventHandlerReference.class};
    /**
     * Each fired event is read back as a triple of processing index, concrete event class, and
     * event data.
     */
    private static final Class[] FIRED_EVENT_CLASSES = {Integer.class, Class.class, Object.class};
    private final Logger log = Logger.getLogger(getClass());

    /**
     * A cached result is returned as is, whatever tick and object are passed on this call. It is
     * rebuilt only after the record has been modified.
     */
    public SerializedDataList serialize(int tick, UPObject object, ObjectChangeData changeData) {
        //Cheap caching: cache the serialization result and only clear it if the data gets changed
        if (changeData.serializationCache == null)
            changeData.serializationCache = doSerialize(tick, object, changeData);
        return changeData.serializationCache;
    }

    private SerializedDataList doSerialize(int tick, UPObject object, ObjectChangeData changeData) {
        Object[] data = new Object[6];
        //Construct maps of aspect classes to fields for our changed fields
        data[0] = serializeFields(changeData.changedFields, tick);
        //And construct the event subscription data
        data[1] = serializeSubscriptions(changeData.addedSubscriptions);
        data[2] = serializeSubscriptions(changeData.removedSubscriptions);
        //Serialize any running events
        data[3] = serializeRunningEvents(tick, object, changeData);
        //And the fired system events
        data[4] = serializeFiredEvents(changeData.firedSystemEvents);
        //And the added aspects
        data[5] = serializeAddedAspects(tick, object, changeData.addedAspects);

        //Return the result
        return SerializerFactory.createSerializedDataList(data);
    }

    /**
     * Sends every non-secure field of each newly added aspect, not just the changed ones, so the
     * receiver can fill in the aspect it creates. The TreeMap orders the values by field index.
     */
    private SerializedDataMap<Class<? extends UPAspect>, SerializedDataMap<Integer, Object>>
    serializeAddedAspects(int tick, UPObject object, Set<Class<? extends UPAspect>> addedAspects) {
        if (addedAspects == null)
            return null;
        Map<Class<? extends UPAspect>, SerializedDataMap<Integer, Object>> map = new LinkedHashMap<>();

        //Iterate through all aspects and use their current field values
        for (var aspectClass : addedAspects) {
            UPAspect<?> aspect = object.getAspect(aspectClass);
            var fieldMap = new TreeMap<Integer, Object>();
            for (var field : aspect.fields_view) {
                if (field.isSecure())
                    continue;
                fieldMap.put(field.index, field.getRaw(tick));
            }
            map.put(aspectClass, SerializerFactory.createSerializedDataMap(fieldMap));
        }

        return SerializerFactory.createSerializedDataMap(map);
    }

    /**
     * Running events are not tracked one by one. Any update resends the object's whole
     * running-event data, with ticks shifted by minus the universe start tick; applyRunningEvents
     * passes the start tick back when reading.
     */
    private SerializedDataList serializeRunningEvents(int tick, UPObject object, ObjectChangeData changeData) {
        //Haven't been updated? We won't bother sending it
        if (!changeData.updatedRunningEvents)
            return null;

        //Ok, something updated, so we'll resend the complete data
        return object.runningEvents.serialize(tick, -object.simulator.getUniverseStartTick());
    }

    /**
     * Groups the changed fields by their aspect's class, skipping secure fields. Example: A.x at
     * index 2, A.y at index 0 and B.z at index 1 become {A: {0: y, 2: x}, B: {1: z}}, with each
     * value taken by getRaw at the given tick.
     */
    private SerializedDataMap<Class<? extends UPAspect>, SerializedDataMap<Integer, Object>> serializeFields(
            Set<Field> changedFields,
            int tick) {
        if (changedFields == null)
            return null;
        Map<Class<? extends UPAspect>, SerializedDataMap<Integer, Object>> map = new LinkedHashMap<>();

        for (Field field : changedFields) {
            if (field.isSecure())
                continue;
            var serializedFieldMap = map.get(field.aspect.getClass());
            Map<Integer, Object> fieldMap;
            if (serializedFieldMap == null) {
                //Nothing stored yet for this aspect? Create a new TreeMap for storage
                fieldMap = new TreeMap<>();
                serializedFieldMap = SerializerFactory.createSerializedDataMap(fieldMap);
                map.put(field.aspect.getClass(), serializedFieldMap);
            } else
                fieldMap = serializedFieldMap.getDeserializedData();

            //Store the field data
            fieldMap.put(field.index, field.getRaw(tick));
        }
        return SerializerFactory.createSerializedDataMap(map);
    }

    /**
     * Each subscription becomes a two-element list of event type and handler reference. A null set
     * gives null, while an empty set gives an empty list.
     */
    private SerializedDataList serializeSubscriptions(Set<ObjectChangeData.Subscription> subscriptions) {
        if (subscriptions == null)
            return null;
        var list = new Object[subscriptions.size()];
        int i = 0;
        for (var subscription : subscriptions) {
            var eventDataArray = new Object[2];
            eventDataArray[0] = subscription.eventType;
            eventDataArray[1] = subscription.eventHandlerReference;
            list[i++] = SerializerFactory.createSerializedDataList(eventDataArray);
        }
        return SerializerFactory.createSerializedDataList(list);
    }

    /**
     * Decodes each entry with SUBSCRIPTION_CLASSES and passes the tick, event type and handler
     * reference to the callable. Both a null list and an empty list do nothing.
     */
    private void deserializeSubscriptions(SerializedDataList serialized, int tick, Callable3Args<Integer, EventType, EventHandlerReference> callable) {
        if (serialized == null || serialized.isEmpty())
            return;

        var data = serialized.deserializeConsistentData(SerializedDataList.class);
        for (int i = 0; i < data.length; i++) {
            var subscriptionDataList = data[i];
            var subscriptionData = subscriptionDataList.deserializeData(SUBSCRIPTION_CLASSES);
            EventType eventType = (EventType) subscriptionData[0];
            EventHandlerReference handlerRef = (EventHandlerReference) subscriptionData[1];
            callable.call(tick, eventType, handlerRef);
        }
    }

    /**
     * The concrete class is sent next to the event data, because the receiver needs it in order to
     * deserialize the event.
     */
    private SerializedDataList serializeFiredEvents(Set<ObjectChangeData.FiredSystemEvent> firedSystemEvents) {
        if (firedSystemEvents == null)
            return null;
        var list = new Object[firedSystemEvents.size()];
        int i = 0;
        for (var event : firedSystemEvents) {
            var eventDataArray = new Object[3];
            eventDataArray[0] = event.processingEventIndex;
            eventDataArray[1] = event.event.getClass();
            eventDataArray[2] = event.event;
            list[i++] = SerializerFactory.createSerializedDataList(eventDataArray);
        }
        return SerializerFactory.createSerializedDataList(list);
    }

    /**
     * The data list must have been produced by serialize. Added aspects are applied before field
     * values so that field changes for an aspect created in the same record find the aspect
     * through getAspect; otherwise they would be logged and skipped. One aspect can be appended to
     * changedAspects twice if it appears in both maps.
     */
    public void applyObjectChangeData(Simulator simulator, int tick, List<UPAspect> changedAspects, UPObject object, SerializedDataList serialized) {
        //Deserialize the data
        var data = serialized.deserializeData(CHANGE_CLASSES);
        var fieldData = (SerializedDataMap<Class<? extends UPAspect>, SerializedDataMap<Integer, Object>>) data[0];
        var addedSubscriptionData = (SerializedDataList) data[1];
        var removedSubscriptionData = (SerializedDataList) data[2];
        var runningEventData = (SerializedDataList) data[3];
        var firedSystemEventData = (SerializedDataList) data[4];
        var addedAspectData = (SerializedDataMap<Class<? extends UPAspect>, SerializedDataMap<Integer, Object>>) data[5];

        applySubscriptionChanges(tick, object.eventSubscriptions, addedSubscriptionData, removedSubscriptionData);

        applyFiredSystemEventData(tick, simulator, firedSystemEventData);

        applyRunningEvents(simulator, object, runningEventData);

        applyAddedAspects(tick, changedAspects, object, addedAspectData);

        applyFields(tick, changedAspects, object, fieldData);
    }

    private void applyRunningEvents(Simulator simulator, UPObject object, SerializedDataList runningEvents) {
        if (runningEvents == null)
            return;

        object.runningEvents.deserialize(runningEvents, simulator.getUniverseStartTick());
    }

    /**
     * An aspect class that the object lacks is logged and skipped, and the values for its other
     * entries are still applied.
     */
    private void applyFields(int tick, List<UPAspect> changedAspects, UPObject object, SerializedDataMap<Class<? extends UPAspect>, SerializedDataMap<Integer, Object>> fieldData) {
        if (fieldData == null)
            return;
        Map<Class<? extends UPAspect>, SerializedDataMap<Integer, Object>> aspectFieldMap = fieldData.deserializeData(Class.class, SerializedDataMap.class);
        for (var aspectEntry : aspectFieldMap.entrySet()) {
            UPAspect<?> aspect = object.getAspect(aspectEntry.getKey());
            if (aspect == null) {
                log.error("Aspect class " + aspectEntry.getKey() + " not found in object " + object);
                continue;
            }
            Map<Integer, Object> fieldMap = aspectEntry.getValue().deserializeData(Integer.class, Object.class);
            for (var entry : fieldMap.entrySet()) {
                // Map keys are field indexes, as written by serializeFields, and they are used to
                // look up the field in the aspect's fields_view.
                Field field = aspect.fields_view.get(entry.getKey());
                Object deserialized = SerializerFactory.deserialize(entry.getValue(), field.getFieldClass());
                // The value is stored as sync-packet data for this tick, and then onChange runs so
                // that listeners react to it.
                field.getSingleValueStore(true).updateFromSyncPacket(tick, deserialized);

                field.onChange();
            }

            changedAspects.add(aspect);
        }
    }

    /**
     * Each aspect is created on the object and then filled with the full set of field values that
     * serializeAddedAspects sent.
     */
    private void applyAddedAspects(
            int tick, List<UPAspect> changedAspects, UPObject object,
            SerializedDataMap addedAspectData
    ) {
        if (addedAspectData == null || addedAspectData.isEmpty())
            return;
        var aspectFieldMap = (Map<Class<? extends UPAspect>, SerializedDataMap<Integer, Object>>)
                addedAspectData.deserializeDataChecked(Class.class, SerializedDataMap.class);
        for (var aspectEntry : aspectFieldMap.entrySet()) {
            //Initialize as dynamic
            var context = object.getSimulator().getContext();
            UPAspect<?> aspect;
            // The aspect is created inside the context's dynamic mode for this object.
            // leaveDynamic sits in finally so that the context is restored even if addAspect
            // throws.
            context.enterDynamic(object, false);
            try {
                aspect = object.addAspect(aspectEntry.getKey());
            } finally {
                context.leaveDynamic();
            }
            Map<Integer, Object> fieldMap = aspectEntry.getValue()
                                                       .deserializeData(Integer.class, Object.class);
            for (var entry : fieldMap.entrySet()) {
                Field field = aspect.fields_view.get(entry.getKey());
                Object deserialized =
                        SerializerFactory.deserialize(entry.getValue(), field.getFieldClass());
                field.getSingleValueStore(true).updateFromSyncPacket(tick, deserialized);

                field.onChange();
            }

            changedAspects.add(aspect);
        }
    }

    /**
     * Because removals are applied before additions, a subscription that appears in both lists
     * ends up subscribed.
     */
    private void applySubscriptionChanges(int tick, EventSubscriptions eventSubscriptions, SerializedDataList addedSubscriptionData, SerializedDataList removedSubscriptionData) {
        //Unsubscribe from events first
        deserializeSubscriptions(removedSubscriptionData, tick, eventSubscriptions.lambdaUnsubscribe);
        //Then subscribe to events
        deserializeSubscriptions(addedSubscriptionData, tick, eventSubscriptions.lambdaSubscribe);
    }

    /**
     * Each event is rebuilt from its class and data, its generator is set to this simulator, and
     * it is then queued on the system manager at the given tick and processing index.
     */
    private void applyFiredSystemEventData(int tick, Simulator simulator, SerializedDataList firedSystemEventDataSerialized) {
        if (firedSystemEventDataSerialized == null)
            return;

        var firedSystemEventData = firedSystemEventDataSerialized.deserializeConsistentData(SerializedDataList.class);
        for (int i = 0; i < firedSystemEventData.length; i++) {
            SerializedDataList firedSystemEventSerialized = firedSystemEventData[i];
            var firedSystemEvent = firedSystemEventSerialized.deserializeData(FIRED_EVENT_CLASSES);
            int processingEventIndex = (Integer) firedSystemEvent[0];
            Class<?> eventClass = (Class) firedSystemEvent[1];
            SystemEvent event = (SystemEvent) SerializerFactory.deserialize(firedSystemEvent[2], eventClass);

            //Add the deserialized event to the Simulator
            EventAccessHelper.setEventGenerator(event, simulator);
            simulator.getSystemManager().addEvent(event, tick, processingEventIndex);
        }
    }

}
