/*
 * Converts game objects to nested SerializedDataMap structures and back; initialize registers one
 * instance under three type keys. Writing first turns any source into a UPGameObject through
 * toUPGameObject, then serializeAspect writes each aspect and, for links, calls serialize again on
 * every child. Reading mirrors this: deserializeObject fills a new UPGameObject and
 * deserializeAspect rebuilds each aspect and its children, recursing back into deserializeObject.
 * Properties are written as merged current values and read back through initProperty, so a round
 * trip turns pending changes into originals.
 */
package com.elvovel.vsdata.shared.objects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.Serializer;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.vsdata.shared.SnapshotGameObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Writes game objects as keyed maps and reads them back as {@link UPGameObject}. Any GameObject is
 * written (live ones are copied first); GameObject, SnapshotGameObject and UPGameObject all read
 * back as UPGameObject. Property values are read back in their serialized form, to be converted
 * to the field's class when the object is constructed.
 * <p>
 * Layout: uid, name, mass, volume, durability, creationTick, creatorUid, destroyed, location, tags,
 * runningEvents, eventSubscriptions and aspects, each aspect with version, properties and its
 * children on single, list and map links (map links as [key, object] pairs). Null values are left
 * out.
 */
public class UPGameObjectSerializer implements Serializer {

    private static boolean initialized = false;

    /**
     * The flag and the synchronized method make registration happen at most once even when called
     * from several threads; one instance serves all three classes, as it keeps no per-call state.
     */
    public static synchronized void initialize() {
        if (initialized)
            return;
        UPGameObjectSerializer serializer = new UPGameObjectSerializer();
        SerializerFactory.registerSerializer(UPGameObject.class, serializer);
        SerializerFactory.registerSerializer(SnapshotGameObject.class, serializer);
        SerializerFactory.registerSerializer(GameObject.class, serializer);
        initialized = true;
    }

    /**
     * Writes the object with its children on links.
     */
    @Override
    public Object serialize(Object data) {
        // The cast to GameObject fails with ClassCastException for any non-null argument of
        // another type; null passes through and gives null.
        return serialize((GameObject<String>) data, true);
    }

    @SuppressWarnings("unchecked")
    public Object serialize(GameObject<String> source, boolean withLinks) {
        if (source == null)
            return null;
        // A UPGameObject is written as it is, without a copy; other sources are copied first, with
        // or without links as requested.
        UPGameObject object = toUPGameObject(source, withLinks);

        Map<String, Object> map = new LinkedHashMap<>();
        putIfNotNull(map, "uid", object.getUid());
        putIfNotNull(map, "name", object.getName());
        putIfNotNull(map, "mass", object.getMass());
        putIfNotNull(map, "volume", object.getVolume());
        putIfNotNull(map, "durability", object.getDurability());
        putIfNotNull(map, "creationTick", object.getCreationTick());
        putIfNotNull(map, "creatorUid", object.getCreatorUid());
        // Only true is written; deserializeObject reads a missing key as false, so false and
        // absent mean the same.
        if (object.isDestroyed())
            map.put("destroyed", true);
        putIfNotNull(map, "location", object.getActualLocation());
        // An empty tag set is left out too and reads back as the empty set a new UPGameObject
        // starts with.
        if (object.getTags() != null && !object.getTags().isEmpty())
            map.put("tags", SerializerFactory.createSerializedDataList(object.getTags().toArray()));
        putIfNotNull(map, "runningEvents", object.getRunningEvents());
        putIfNotNull(map, "eventSubscriptions", object.getEventSubscriptions());

        Map<String, Object> aspectsMap = new LinkedHashMap<>();
        for (UPGameAspect aspect : object.getAspects()) {
            aspectsMap.put(aspect.getName(), serializeAspect(aspect, withLinks));
        }
        // The aspects entry is always written, even when the object has no aspects.
        map.put("aspects", SerializerFactory.createSerializedDataMap(aspectsMap));
        return SerializerFactory.createSerializedDataMap(map);
    }

    private SerializedDataMap serializeAspect(UPGameAspect aspect, boolean withLinks) {
        Map<String, Object> map = new LinkedHashMap<>();
        putIfNotNull(map, "version", aspect.getVersion());
        // getPropertyMap merges originals and changes, so the output no longer tells them apart.
        map.put("properties", SerializerFactory.createSerializedDataMap(aspect.getPropertyMap()));
        // With withLinks false no child is written at any depth; with true each child is written
        // through serialize with links, so every level below is written in full.
        if (withLinks) {
            if (!aspect.getSubObjectsSingle().isEmpty()) {
                Map<String, Object> single = new LinkedHashMap<>();
                for (Map.Entry<String, GameObject<String>> e : aspect.getSubObjectsSingle().entrySet())
                    single.put(e.getKey(), serialize(e.getValue(), true));
                map.put("single", SerializerFactory.createSerializedDataMap(single));
            }
            if (!aspect.getSubObjectsList().isEmpty()) {
                Map<String, Object> lists = new LinkedHashMap<>();
                for (Map.Entry<String, List<GameObject<String>>> e : aspect.getSubObjectsList().entrySet()) {
                    List<Object> children = new ArrayList<>();
                    for (GameObject<String> child : e.getValue())
                        children.add(serialize(child, true));
                    lists.put(e.getKey(), SerializerFactory.createSerializedDataList(children.toArray()));
                }
                map.put("list", SerializerFactory.createSerializedDataMap(lists));
            }
            if (!aspect.getSubObjectsMap().isEmpty()) {
                Map<String, Object> maps = new LinkedHashMap<>();
                for (Map.Entry<String, Map<?, GameObject<String>>> e : aspect.getSubObjectsMap().entrySet()) {
                    List<Object> pairs = new ArrayList<>();
                    for (Map.Entry<?, GameObject<String>> child : e.getValue().entrySet())
                        pairs.add(SerializerFactory.createSerializedDataList(child.getKey(), serialize(child.getValue(), true)));
                    maps.put(e.getKey(), SerializerFactory.createSerializedDataList(pairs.toArray()));
                }
                map.put("map", SerializerFactory.createSerializedDataMap(maps));
            }
        }
        return SerializerFactory.createSerializedDataMap(map);
    }

    @SuppressWarnings("unchecked")
    private static UPGameObject toUPGameObject(GameObject<String> source, boolean withLinks) {
        // The same instance comes back, so serializing a UPGameObject never copies it.
        if (source instanceof UPGameObject)
            return (UPGameObject) source;
        if (source instanceof SnapshotGameObject) {
            SnapshotGameObject<String> snapshot = (SnapshotGameObject<String>) source;
            return withLinks ? UPGameObject.fromSnapshotGameObjectWithLinks(snapshot) : UPGameObject.fromSnapshotGameObject(snapshot);
        }
        return withLinks ? UPGameObject.copyChild(source) : UPGameObject.fromGameObjectWithoutLinks(source);
    }

    private static void putIfNotNull(Map<String, Object> map, String key, Object value) {
        if (value != null)
            map.put(key, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T deserialize(Object data, Class<T> targetClass) {
        if (data == null)
            return null;
        // An already built UPGameObject is returned as is, whatever the target class.
        if (data instanceof UPGameObject)
            return (T) data;
        // The target must be UPGameObject or one of its supertypes, such as GameObject,
        // SnapshotGameObject or Object; any other class throws SerializationException.
        if (!targetClass.isAssignableFrom(UPGameObject.class))
            throw new SerializationException("Game objects are read as UPGameObject, not " + targetClass);
        return (T) deserializeObject(data);
    }

    @SuppressWarnings("unchecked")
    private UPGameObject deserializeObject(Object data) {
        // The data must read as a map with string keys; each field below is absent-tolerant
        // because its value is looked up by name and may be null.
        Map<String, Object> map = SerializerFactory.deserialize(data, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
        UPGameObject object = new UPGameObject();
        object.setUid(SerializerFactory.deserialize(map.get("uid"), String.class));
        object.setName(SerializerFactory.deserialize(map.get("name"), String.class));
        object.setMass(SerializerFactory.deserialize(map.get("mass"), Double.class));
        object.setVolume(SerializerFactory.deserialize(map.get("volume"), Double.class));
        object.setDurability(SerializerFactory.deserialize(map.get("durability"), Long.class));
        object.setCreationTick(SerializerFactory.deserialize(map.get("creationTick"), Long.class));
        object.setCreatorUid(SerializerFactory.deserialize(map.get("creatorUid"), String.class));
        // Missing and false both give false.
        object.setDestroyed(Boolean.TRUE.equals(SerializerFactory.deserialize(map.get("destroyed"), Boolean.class)));
        object.setActualLocation(SerializerFactory.deserialize(map.get("location"), UPVector.class));
        SerializedDataList tags = SerializerFactory.deserialize(map.get("tags"), SerializedDataList.class);
        // Without a tags entry the object keeps the empty set it was constructed with.
        if (tags != null)
            object.setTags(new LinkedHashSet<>(Arrays.asList(tags.deserializeConsistentData(String.class))));
        object.setRunningEvents(SerializerFactory.deserialize(map.get("runningEvents"), SerializedDataList.class));
        object.setEventSubscriptions(SerializerFactory.deserialize(map.get("eventSubscriptions"), SerializedDataMap.class));

        // Aspects go in through putAspect, so none count as added and getAddedAspectNames stays
        // null on the result.
        SerializedDataMap<?, ?> aspects = SerializerFactory.deserialize(map.get("aspects"), SerializedDataMap.class);
        if (aspects != null) {
            Map<String, Object> aspectMap = aspects.deserializeDataChecked(String.class, Object.class);
            for (Map.Entry<String, Object> e : aspectMap.entrySet()) {
                object.putAspect(deserializeAspect(e.getKey(), e.getValue()));
            }
        }
        return object;
    }

    private UPGameAspect deserializeAspect(String name, Object data) {
        Map<String, Object> map = SerializerFactory.deserialize(data, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
        // A missing version entry gives a null version.
        UPGameAspect aspect = new UPGameAspect(name, SerializerFactory.deserialize(map.get("version"), Integer.class));
        SerializedDataMap<?, ?> properties = SerializerFactory.deserialize(map.get("properties"), SerializedDataMap.class);
        if (properties != null) {
            for (Map.Entry<String, Object> e : properties.deserializeDataChecked(String.class, Object.class).entrySet())
                aspect.initProperty(e.getKey(), e.getValue());
        }
        SerializedDataMap<?, ?> single = SerializerFactory.deserialize(map.get("single"), SerializedDataMap.class);
        if (single != null) {
            for (Map.Entry<String, Object> e : single.deserializeDataChecked(String.class, Object.class).entrySet())
                aspect.setSubObjectSingle(e.getKey(), deserializeObject(e.getValue()));
        }
        SerializedDataMap<?, ?> lists = SerializerFactory.deserialize(map.get("list"), SerializedDataMap.class);
        if (lists != null) {
            for (Map.Entry<String, SerializedDataList> e : lists.deserializeDataChecked(String.class, SerializedDataList.class).entrySet()) {
                List<GameObject<String>> children = new ArrayList<>();
                // List order is kept, matching the order the children were written in.
                for (Object child : e.getValue().deserializeConsistentData(Object.class))
                    children.add(deserializeObject(child));
                aspect.setSubObjectList(e.getKey(), children);
            }
        }
        SerializedDataMap<?, ?> maps = SerializerFactory.deserialize(map.get("map"), SerializedDataMap.class);
        if (maps != null) {
            for (Map.Entry<String, SerializedDataList> e : maps.deserializeDataChecked(String.class, SerializedDataList.class).entrySet()) {
                Map<Object, GameObject<String>> children = new LinkedHashMap<>();
                for (SerializedDataList pair : e.getValue().deserializeConsistentData(SerializedDataList.class)) {
                    // Element 0 is the map key and element 1 the serialized child, the order
                    // serializeAspect writes them in.
                    Object[] keyAndObject = pair.deserializeData(Object.class, Object.class);
                    // A key that appears twice keeps only the last child, as a later put replaces
                    // the earlier one.
                    children.put(keyAndObject[0], deserializeObject(keyAndObject[1]));
                }
                aspect.setSubObjectMap(e.getKey(), children);
            }
        }
        return aspect;
    }
}
