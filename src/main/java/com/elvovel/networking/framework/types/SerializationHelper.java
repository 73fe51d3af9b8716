/*
 * Converts simulator objects, aspects and event types to and from the JSON serialization types.
 * serializeWithChildren walks objects depth-first through the child links stored at a tick and
 * records, for each object, one array of field values per aspect class. forEachChild walks the
 * child-link aspects in a similar way, but it resolves objects leniently and does not serialize
 * them. Event types round-trip as a two-element JSON array that the reflection manager resolves.
 * Field data is serialized either as each field's stored timeline keyed by field name, or as one
 * tick's raw values in field order, and each format has a matching deserializer.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.types.UPList;
import com.elvovel.common.shared.types.UPMap;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.reflection.EventTypeMetaData;
import com.elvovel.networking.framework.reflection.MetaClassField;
import com.elvovel.networking.framework.utils.ChainedTimelineValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SerializationHelper {

    public static SerializationHelper INSTANCE;
    static {
        INSTANCE = new SerializationHelper();
    }

    // The constructor is protected, so the class can be subclassed while callers share the
    // statically created INSTANCE.
    protected SerializationHelper() {}

    // All roots share one objectMap. An object reached more than once is serialized again and its
    // entry replaced under the same reference.
    public SerializedDataMap<UPObjectReference, SerializedDataMap<Class<? extends UPAspect>, SerializedDataList>> serializeWithChildren(Simulator simulator, int tick, UPObject... objects) {
        Map<UPObjectReference, SerializedDataMap<Class<? extends UPAspect>, SerializedDataList>> objectMap = new HashMap<>();
        for (UPObject object : objects) {
            serializeWithChildren(simulator, objectMap, tick, object);
        }
        return SerializerFactory.createSerializedDataMap(objectMap);
    }

    // Writes the aspect's simple class name, then the event name; stringToEventType reads them
    // back by position 0 and 1.
    public String eventTypeToString(EventType eventType) {
        final String aspectClassName = SerializerFactory.getSimpleName(eventType.getAspectClass());

        JSONArray json = new JSONArray();
        json.add(aspectClassName);
        json.add(eventType.getName());

        return json.toJSONString();
    }

    // Parse failures and elements of the wrong type become IllegalArgumentException, as do an
    // unknown aspect name and an unknown event name.
    public EventType stringToEventType(String string) {
        final String aspectClassName, eventName;
        try {
            final JSONArray json = (JSONArray) JSONParserFactory.getParser().parse(string);

            aspectClassName = (String)json.get(0);
            eventName = (String)json.get(1);
        } catch (ParseException |ClassCastException e) {
            throw new IllegalArgumentException("Unable to evaluate " + string + " as EventType", e);
        }

        //noinspection rawtypes, unchecked
        final AspectMetaClass<UPAspect> metaClass = AspectReflectionManager.INSTANCE.getMetaClass(aspectClassName);
        if (metaClass == null) {
            throw new IllegalArgumentException("MetaClass not found for aspect " + aspectClassName);
        }

        final EventTypeMetaData typeMetaData = metaClass.getEventTypeByName(eventName);
        if (typeMetaData == null) {
            throw new IllegalArgumentException("EventType " + eventName + " not found in aspect " + aspectClassName);
        }

        return typeMetaData.eventType;
    }

    // Records all of this object's aspects before recursing, so a parent's entry is in the map
    // before its children's. Children marked for destruction are skipped together with their
    // subtrees.
    protected void serializeWithChildren(Simulator simulator,
                                       Map<UPObjectReference, SerializedDataMap<Class<? extends UPAspect>, SerializedDataList>> objectMap,
                                       int tick, UPObject object) {
        Map<Class<? extends UPAspect>, SerializedDataList> aspectMap = new HashMap<>();
        List<LinkReference> childLinks = new ArrayList<>();

        for (Map.Entry<Class<? extends UPAspect>, UPAspect> entry : object.getAspects().entrySet()) {
            UPAspect aspect = entry.getValue();

            childLinks.addAll(findChildLinks(tick, aspect));

            Class<? extends UPAspect> key = entry.getKey();
            SerializedDataList value = serializeSingleTickFieldValues(aspect, tick);
            aspectMap.put(key, SerializerFactory.createSerializedDataList(value));
        }

        objectMap.put(object.getReference(), SerializerFactory.createSerializedDataMap(aspectMap));

        for (LinkReference link : childLinks) {
            UPObject childObject = link.aspectReference.getObjectReference().getObject(simulator);
            if (!childObject.isMarkedForDestruction()) {
                serializeWithChildren(simulator, objectMap, tick, childObject);
            }
        }
    }

    // Reads each link field at the given tick. A SingleChildLink adds its reference when that
    // reference is non-null, and a MultiChildLink adds every entry of its list; other link kinds
    // add nothing.
    public List<LinkReference> findChildLinks(int tick, UPAspect<?> aspect) {
        List<LinkReference> childLinks = new ArrayList<>();
        for (Link<?, ?, ?, ?> link : aspect.links_view) {
            if (link instanceof SingleChildLink) {
                SingleChildLink singleLink = (SingleChildLink) link;
                LinkReference ref = (LinkReference) singleLink.field.getRaw(tick);
                if (ref != null) {
                    childLinks.add(ref);
                }
            } else if (link instanceof MultiChildLink) {
                MultiChildLink multiLink = (MultiChildLink) link;

                List<LinkReference> list = (List<LinkReference>) multiLink.field.getRaw(tick);
                if (list != null) {
                    childLinks.addAll(list);
                }
            }
        }
        return childLinks;
    }

    // Pre-order traversal: the callback runs on each object before its children are visited.
    public void forEachChild(UPObject root, int tick, Callable1Args<UPObject> callable) {
        callable.call(root);

        for (UPObject childObject : getChildren(root, tick)) {
            forEachChild(childObject, tick, callable);
        }
    }

    // Resolves children with getObject(..., false) and leaves out null results, so missing objects
    // are silently dropped. Multi-links and map links contribute every destination; null
    // collections are skipped.
    private List<UPObject> getChildren(UPObject root, int tick) {
        List<UPObject> children = new ArrayList<>();

        for (UPAspect<?> aspect : root.getChildLinkAspectList()) {
            for (ChildLink link : aspect.childLinks_view) {
                if (link instanceof MultiChildLink) {
                    final MultiChildLink<?,?> multiLink = (MultiChildLink)link;

                    UPList<? extends ParentLinkReference<?>> destinationList = (UPList)multiLink.field.getRaw(tick);
                    if (destinationList == null) {
                        continue;
                    }

                    for (LinkReference destination : destinationList) {
                        UPObject object = destination.aspectReference.getObjectReference().getObject(root.simulator, false);
                        if (object != null) {
                            children.add(object);
                        }
                    }

                } else if (link instanceof MapChildLink) {
                    final MapChildLink<?, ?, ?> multiLink = (MapChildLink) link;

                    UPMap<?, ? extends ParentLinkReference<?>> destinationMap = (UPMap) multiLink.field.getRaw(tick);
                    if (destinationMap == null) {
                        continue;
                    }

                    for (LinkReference destination : destinationMap.values()) {
                        UPObject object = destination.aspectReference.getObjectReference().getObject(root.simulator, false);
                        if (object != null) {
                            children.add(object);
                        }
                    }

                } else {
                    // Any child link that is neither a multi link nor a map link is cast to
                    // SingleChildLink, so a different kind of link would throw ClassCastException
                    // here.
                    SingleChildLink<?, ?> singleLink = (SingleChildLink) link;

                    LinkReference destination = (LinkReference) singleLink.field.getRaw(tick);
                    if (destination != null) {
                        UPObject object = destination.aspectReference.getObjectReference().getObject(root.simulator, false);
                        if (object != null) {
                            children.add(object);
                        }
                    }
                }
            }
        }

        return children;
    }

    // Serializes the stored ticks of each aspect field, starting at startTick
    public SerializedDataMap<String, SerializedDataList> serializeFieldValues(UPAspect<?> aspect, int startTick, int tickDiff, FieldSecurity fieldSecurity) {
        Map<String, SerializedDataList> dataMap = new LinkedHashMap<>();
        for (Field field : aspect.fields_view) {
            // With OPEN security, secure fields are omitted; at any other level they are included.
            // Entries keep fields_view order because the map is a LinkedHashMap.
            if (fieldSecurity == FieldSecurity.OPEN && field.isSecure()) {
                continue;
            }

            MetaClassField metaClassField = aspect.getMetaClass().getFieldByIndex(field.index);
            String name = metaClassField.getName();

            SingleValueStore valueStore = field.getSingleValueStore(false);
            SerializedDataList value = aspect.simulator.getValueStoreFactory().serialize(valueStore, startTick, tickDiff, field.getDefaultValue());
            dataMap.put(name, value);
        }

        return SerializerFactory.createSerializedDataMap(dataMap);
    }

    // This will deserialize ALL of the ticks for each available field
    public void deserializeFieldValues(UPAspect<?> aspect, SerializedDataMap<String, SerializedDataList> dataMap) {
        // A null map leaves the aspect unchanged.
        if (dataMap == null) {
            return;
        }

        Map<String, SerializedDataList> map = dataMap.deserializeData(String.class, SerializedDataList.class);

        for (Field field : aspect.fields_view) {
            MetaClassField metaClassField = aspect.getMetaClass().getFieldByIndex(field.index);
            String name = metaClassField.getName();
            // A field absent from the packet is logged and keeps its current default value and
            // store.
            if (!map.containsKey(name)) {
                aspect.logger().warn("Missing value for property " + aspect.getCode() + "." + name + " in packet.");
                continue;
            }

            SerializedDataList dataList = map.get(name);

            Class type = field.getFieldClass();
            Object defaultValue = ChainedTimelineValue.getSerializedDefaultValue(dataList, type);
            // The default value is taken from the serialized data before the store is looked up,
            // so it is applied even when no store is created.
            field.setDefaultValue(defaultValue);

            SingleValueStore<?> valueStore = field.getSingleValueStore(false);
            if (valueStore == null) {
                // A store is created only when the serialized data holds tick data, so fields that
                // carry only a default do not get one.
                boolean createField = ChainedTimelineValue.serializedContainsData(dataList, type);
                if (createField) {
                    valueStore = field.getSingleValueStore(true);
                }
            }

            if (valueStore != null) {
                // The store's index floor is aligned with the simulator's tick floor before the
                // serialized ticks are parsed into it.
                valueStore.updateIndexFloor(aspect.simulator.getTickFloor(), false);

                //noinspection RedundantCast
                aspect.simulator.getValueStoreFactory().parse((SingleValueStore)valueStore, dataList);
            }
        }
    }

    // Serializes the raw value of each aspect field at the given tick
    public SerializedDataList serializeSingleTickFieldValues(UPAspect<?> aspect, int tick) {
        // Positions follow fields_view order with no names, so deserializeSingleTickFieldValues
        // must see the same fields in the same order.
        Object[] data = new Object[aspect.fields_view.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = aspect.fields_view.get(i).getRaw(tick);
        }

        return SerializerFactory.createSerializedDataList(data);
    }

    // Applies the deserialized value of each field at the given tick
    public void deserializeSingleTickFieldValues(UPAspect<?> aspect, int tick, SerializedDataList data) {
        if (data == null) {
            return;
        }

        // Every field gets a value store created if it has none, and receives the imported value
        // at the same index.
        Object[] imported = data.deserializeData(aspect.fieldTypes);
        for (int i = 0; i < aspect.fields_view.size(); i++) {
            Field field = aspect.fields_view.get(i);
            field.getSingleValueStore(true).updateFromSyncPacket(tick, imported[i]);
        }
    }

    // Deserializes the default values by field index, validates them and sets them as the fields' defaults
    public void deserializeFieldDefaults(UPAspect<?> aspect, SerializedDataMap dataMap) {
        // The keys are indexes into fields_view, and only the listed fields have their defaults
        // changed.
        Map<Integer, Object> data = dataMap.deserializeData(Integer.class, Object.class);

        for (Map.Entry<Integer, Object> entry : data.entrySet()) {
            Integer index = entry.getKey();

            // fetch the field
            Field field = aspect.fields_view.get(index);

            // deserialize data
            Object value = SerializerFactory.deserialize(entry.getValue(), field.getFieldClass());

            // A null deserialized value falls back to the field's initial default when that
            // default is not null.
            if (value == null && field.initialDefaultValue != null) {
                value = field.initialDefaultValue;
            }

            if (field instanceof SimpleField) {
                SimpleField simpleField = (SimpleField) field;
                if (simpleField.validator != null) {
                    // The validator may replace the value. Any exception it throws is rethrown as
                    // an IllegalStateException that names the field, and the default is then not
                    // set.
                    try {
                        value = simpleField.validator.validate(value);
                    } catch (Exception e) {
                        throw new IllegalStateException("Error validating field " + field.toInfoString(), e);
                    }
                }
            }

            field.setDefaultValue(value);
        }
    }

}
