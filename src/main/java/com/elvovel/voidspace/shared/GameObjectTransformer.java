/*
 * Converts between the game-data model (UPGameObject with its named UPGameAspect property maps)
 * and the simulator's networked objects, in both directions. Outgoing, gameObjectToConstruct
 * recursively turns a game object and its linked sub-objects into an ObjectConstruct tree, which
 * the simulator's object constructor turns into create packets or live objects. Changed or added
 * aspect properties are encoded as UpdateFieldPacket data keyed by field index. Incoming, a stored
 * game object is injected either as a whole tree or one object at a time, restoring field
 * defaults, tags, event subscriptions and running events. Aspects saved at an older version are
 * collected as AspectToMigrate entries that the caller later runs.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.types.UPList;
import com.elvovel.common.shared.types.UPListImpl;
import com.elvovel.common.shared.types.UPMap;
import com.elvovel.common.shared.types.UPMapImpl;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.aspects.NullAspect;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.communication.packets.UpdateFieldPacket;
import com.elvovel.networking.framework.constructs.AspectConstruct;
import com.elvovel.networking.framework.constructs.ChildConstruct;
import com.elvovel.networking.framework.constructs.ChildLinkConstruct;
import com.elvovel.networking.framework.constructs.FieldConstruct;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleChildConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleFieldConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleMapChildLinkConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleMultiChildLinkConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleSingleChildLinkConstruct;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.reflection.MetaClassField;
import com.elvovel.networking.framework.reflection.MetaClassLinkField;
import com.elvovel.networking.framework.reflection.MetaClassListField;
import com.elvovel.networking.framework.reflection.MetaClassMapField;
import com.elvovel.networking.framework.reflection.MetaClassSimpleField;
import com.elvovel.networking.framework.types.DelegateMode;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.Field;
import com.elvovel.networking.framework.types.ListField;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.SerializationHelper;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.vsdata.shared.SnapshotGameObject;
import com.elvovel.vsdata.shared.objects.UPGameAspect;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@SuppressWarnings({"rawtypes", "Convert2Lambda"})
public class GameObjectTransformer {
    // Logger named after this class's simple name; it records construction progress, skipped
    // aspects and fields, and injection or migration errors.
    private final Logger log = Logger.getLogger(SerializerFactory.getSimpleName(getClass()));

    // Shared by every conversion: it supplies the object constructor, object lookup by uid, the
    // universe start tick, new-object creation and the dynamic context used during migration.
    private final Simulator simulator;

    public GameObjectTransformer(Simulator simulator) {
        this.simulator = simulator;
    }

    /**
     * Convenience-method to transform a game-object (and its sub-objects) into a list of create-object packets.
     */
    public List<CreateObjectPacket> gameObjectToCreateObjectPacket(UPGameObject gameObject, String creatorUid, int tick) {
        // A fresh list is filled by the overload below, so the result holds packets for the root
        // and for all its sub-objects, in the order the object constructor adds them.
        List<CreateObjectPacket> packetList = new ArrayList<>();
        gameObjectToCreateObjectPacket(gameObject, creatorUid, tick, packetList);
        return packetList;
    }

    /**
     * Convenience-method to conver a GameObject into an "UpdateFieldPacket" - all changed fields will be added,
     * as well as the data of any added aspects.
     */
    public UpdateFieldPacket createUpdateFieldPacket(UPGameObject gameObject, int tick) {
        // Changed-field data for every aspect comes first; added-aspect data is built separately
        // and may be null when no aspects were added.
        Map<UPAspectReference, SerializedDataMap> data = createUpdateFieldPacketData(gameObject);
        Map<UPAspectReference, SerializedDataMap> addedAspectData = createAddedAspectData(gameObject);
        return createUpdateFieldPacket(gameObject.getUid(), tick, data, addedAspectData);
    }

    // The order string is filled with whatever the caller passes; the convenience overload above
    // passes the game object's uid. When addedAspectData is null the packet's added-aspect data is
    // left unset rather than set to an empty map, so a receiver can tell "no aspects added" from
    // an empty set of added aspects.
    public UpdateFieldPacket createUpdateFieldPacket(String orderString, int tick, Map<UPAspectReference, SerializedDataMap> data, Map<UPAspectReference, SerializedDataMap> addedAspectData) {
        UpdateFieldPacket packet = new UpdateFieldPacket();
        packet.setTick(tick);
        packet.setOrderString(orderString);
        packet.setData(SerializerFactory.createSerializedDataMap(data));
        if (addedAspectData != null) {
            packet.setAddedAspectData(SerializerFactory.createSerializedDataMap(addedAspectData));
        }
        return packet;
    }

    public Map<UPAspectReference, SerializedDataMap> createUpdateFieldPacketData(UPGameObject gameObject) {
        // Supplies a TreeMap, so the collected aspect references are kept in their natural key
        // order rather than insertion order.
        return createUpdateFieldPacketData(gameObject, new TreeMap<>());
    }

    // Builds the full initial field values for each aspect named as added, keyed by an aspect
    // reference of the object's uid and the aspect class resolved from the name.
    private Map<UPAspectReference, SerializedDataMap> createAddedAspectData(UPGameObject gameObject) {
        Set<String> addedAspectNames = gameObject.getAddedAspectNames();
        if (addedAspectNames == null || addedAspectNames.isEmpty())
            return null; // Note: Not the same as an empty map, this null value should be preserved

        Map<UPAspectReference, SerializedDataMap> map = new HashMap<>();
        for (String aspectName : addedAspectNames) {
            Class<? extends UPAspect> aspectClass = AspectReflectionManager.INSTANCE.getAspectClass(aspectName);
            UPAspectReference<? extends UPAspect> newAspectRef = new UPAspectReference<>(gameObject.getUid(), aspectClass);

            UPGameAspect gameAspect = gameObject.getAspect(aspectName);
            // Added aspects carry their complete property map as plain values, not the "="/"+"
            // change entries used for aspects that already exist.
            Map<Integer, Object> dataMap = createFieldSetDataMap(gameAspect, gameAspect.getPropertyMap());
            map.put(newAspectRef, SerializerFactory.createSerializedDataMap(dataMap));
        }
        return map;
    }

    // Fills the caller's map and returns that same map, so callers can collect data for several
    // objects into one map. Only aspects with at least one changed property get an entry.
    public Map<UPAspectReference, SerializedDataMap> createUpdateFieldPacketData(UPGameObject gameObject, Map<UPAspectReference, SerializedDataMap> map) {
        for (UPGameAspect gameAspect : gameObject.getAspects()) {
            Class<? extends UPAspect> aspectClass = AspectReflectionManager.INSTANCE.getAspectClass(gameAspect.getName());

            Map<Integer, SerializedDataList> dataMap = createFieldChangedDataMap(gameAspect, gameAspect.getChangedProperties());
            if (!dataMap.isEmpty()) {
                //noinspection unchecked
                UPAspectReference aspectReference = new UPAspectReference(gameObject.getUid(), aspectClass);
                map.put(aspectReference, SerializerFactory.createSerializedDataMap(dataMap));
            }
        }
        return map;
    }

    // Encodes each changed property as a serialized list of mode and value under the field's
    // meta-class index. Non-numeric values use mode "=" and are sent as is. Numeric values use
    // mode "+" and send the difference from the raw stored value: Integer 13 against stored 10
    // gives 3, Long works likewise, and mixed or other numbers fall back to doubles, treating a
    // missing stored value as 0, so 2.5 against null gives 2.5.
    private Map<Integer, SerializedDataList> createFieldChangedDataMap(UPGameAspect gameAspect, Map<String, Object> properties) {
        AspectMetaClass metaClass = AspectReflectionManager.INSTANCE.getMetaClass(gameAspect.getName());
        // A TreeMap keeps entries ordered by field index.
        Map<Integer, SerializedDataList> dataMap = new TreeMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            String fieldName = entry.getKey();
            MetaClassField metaClassField = metaClass.getFieldByName(fieldName);
            String mode = "=";
            Object value = entry.getValue();
            if (value instanceof Number) {
                mode = "+";
                Object originalValue = gameAspect.getPropertyRaw(fieldName);
                if (entry.getValue() == null)
                    // Note: The original value might be null, so further checks have to take this into account
                    value = null;
                else if (entry.getValue() instanceof Integer && originalValue instanceof Integer) {
                    // detect integers
                    value = ((Integer) entry.getValue()).intValue() - ((Integer) originalValue).intValue();
                } else if (entry.getValue() instanceof Long && originalValue instanceof Long) {
                    // detect longs
                    value = ((Long) entry.getValue()) - ((Long) originalValue);
                } else {
                    // resort to just converting everything to doubles
                    if (originalValue == null)
                        originalValue = 0;
                    value = ((Number) entry.getValue()).doubleValue() - ((Number) originalValue).doubleValue();
                }
            }
            // Map fields can arrive as a JSONArray. An empty array is sent as an empty object, so
            // that field is cleared on the receiver.
            if (value instanceof JSONArray && metaClassField instanceof MetaClassMapField) {
                JSONArray jsonArrayValue = (JSONArray) value;
                if (jsonArrayValue.isEmpty()) {
                    value = new JSONObject();
                }
                MetaClassMapField mapField = (MetaClassMapField) metaClassField;
                // For integer or long keyed maps, array positions become string keys: an array [a,
                // b] becomes {"0": a, "1": b}. For other key types a non-empty array is sent as
                // the JSONArray itself.
                if (mapField.keyElementClass == Integer.class || mapField.keyElementClass == Long.class) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < jsonArrayValue.size(); i++) {
                        Object v = jsonArrayValue.get(i);
                        jsonObject.put(Long.toString(i), v);
                    }
                    value = jsonObject;
                }
            }
            // Keyed by the meta-class field index, so the receiver resolves fields by position
            // rather than by name.
            dataMap.put(metaClassField.getIndex(), SerializerFactory.createSerializedDataList(mode, value));
        }
        return dataMap;
    }

    @SuppressWarnings("SameParameterValue")
    private Map<Integer, Object> createFieldSetDataMap(UPGameAspect gameAspect, Map<String, Object> properties) {
        AspectMetaClass metaClass = AspectReflectionManager.INSTANCE.getMetaClass(gameAspect.getName());
        Map<Integer, Object> dataMap = new TreeMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            String fieldName = entry.getKey();
            MetaClassField metaClassField = metaClass.getFieldByName(fieldName);
            Object value = entry.getValue();
            dataMap.put(metaClassField.getIndex(), value);
        }
        return dataMap;
    }

    /**
     * This will convert a game-object and all it's sub-objects into a object-tree via object-constructs.  If the game-object
     * uses the subclass UPGameObject, it's UID field will be used for the construct.
     * <p>
     * The UID of the parent object will always be returned.
     */
    public String gameObjectToCreateObjectPacket(UPGameObject gameObject, String creatorUid, int tick, List<? super CreateObjectPacket> packetList) {
        // The construct is built first so its uid can be returned after the object constructor has
        // appended the packets for the whole tree to packetList.
        ObjectConstruct construct = gameObjectToConstruct(gameObject);
        objectConstructToCreateObjectPacket(construct, creatorUid, tick, packetList);
        return construct.getUid();
    }

    @SuppressWarnings("unused")
    public UPObjectReference objectConstructToCreateObjectPacket(ObjectConstruct construct, String creatorUid, int tick, List<? super CreateObjectPacket> packetList) {
        // The construct's own uid is passed as the uid to create; the constructor writes its
        // packets into the caller's list and returns a reference to the created object.
        return simulator.getObjectConstructor().constructObjectAsPacket(tick, creatorUid, construct, construct.getUid(), packetList);
    }

    @SuppressWarnings("unchecked")
    public ObjectConstruct gameObjectToConstruct(UPGameObject gameObject) {

        Set<AspectConstruct<?>> aspectSet = new LinkedHashSet<>();
        log.info("[SPAWN-DEBUG] gameObjectToConstruct START for uid=" + gameObject.getUid() + ", aspectCount=" + gameObject.getAspects().size());
        for (UPGameAspect aspect : gameObject.getAspects()) {
            log.info("[SPAWN-DEBUG] gameObjectToConstruct processing aspect: " + aspect.getName());
            AspectMetaClass<?> metaClass = AspectReflectionManager.INSTANCE.getMetaClass(aspect.getName());
            // Aspects whose name resolves to no meta class are dropped from the construct with a
            // warning, and the rest of the object is still built.
            if (metaClass == null) {
                log.warn("No aspect-class fount for name " + aspect.getName());
                continue;
            }

            Set<FieldConstruct<?>> fieldConstructs = new LinkedHashSet<>();
            for (String fieldName : aspect.getPropertyNames()) {

                MetaClassField field = metaClass.getFieldByName(fieldName);
                if (field == null) {
                    // In case we are dealing with an deleted field, or otherwise missing field definition, we will simply not set that field
                    continue;
                }

                Object gameObjectValue = aspect.getProperty(fieldName);
                Object constructValue;
                // A null property yields a field construct with a null value rather than being
                // skipped.
                if (gameObjectValue == null) {
                    constructValue = null;
                } else if (field instanceof MetaClassSimpleField) {
                    // Simple fields deserialize the stored value into the field's declared element
                    // class.
                    constructValue = SerializerFactory.deserialize(gameObjectValue, ((MetaClassSimpleField) field).elementClass);
                } else if (field instanceof MetaClassListField) {
                    MetaClassListField listField = (MetaClassListField) field;
                    // List fields accept four shapes: a UPList whose element class matches exactly
                    // and is reused as is, a SerializedDataList decoded with the declared element
                    // class, a plain List decoded element by element, or anything else, which
                    // throws.
                    if (gameObjectValue instanceof UPList) {
                        Class elementClass = ((UPList<?>) gameObjectValue).getElementClass();
                        if (elementClass != listField.listElementClass) {
                            throw new IllegalArgumentException("UPList with element-class " + elementClass.getCanonicalName() + " is  not compatible with element-class " + listField.listElementClass.getCanonicalName());
                        }
                        constructValue = gameObjectValue;
                    } else if (gameObjectValue instanceof SerializedDataList) {
                        Object[] parsed = ((SerializedDataList) gameObjectValue).deserializeConsistentData(listField.listElementClass);
                        constructValue = new UPListImpl<>(Arrays.asList(parsed), listField.listElementClass);
                    } else if (gameObjectValue instanceof List) {
                        UPListImpl list = new UPListImpl<>(new ArrayList<>(), listField.listElementClass);
                        for (Object obj : (List<Object>) gameObjectValue) {
                            list.add(SerializerFactory.deserialize(obj, listField.listElementClass));
                        }
                        constructValue = list;
                    } else {
                        throw new IllegalArgumentException("Value class " + gameObjectValue.getClass().getCanonicalName() + " not compatible with UPList");
                    }
                } else if (field instanceof MetaClassMapField) {
                    MetaClassMapField mapField = (MetaClassMapField) field;
                    // Map fields accept an exact-typed UPMap as is, a SerializedDataMap, or a
                    // plain Map decoded key by key and value by value into a new UPMapImpl.
                    if (gameObjectValue instanceof UPMap) {
                        Class keyClass = ((UPMap<?, ?>) gameObjectValue).getKeyClass();
                        Class valueClass = ((UPMap<?, ?>) gameObjectValue).getValueClass();
                        if (keyClass != mapField.keyElementClass || valueClass != mapField.valueElementClass) {
                            throw new IllegalArgumentException("UPMap with key-class " + keyClass.getCanonicalName() + " and value class " + valueClass.getCanonicalName() + " is  not compatible with key-class " + mapField.keyElementClass.getCanonicalName() + " and value-class " + mapField.valueElementClass.getCanonicalName());
                        }
                        constructValue = gameObjectValue;
                    } else if (gameObjectValue instanceof SerializedDataMap) {
                        Map parsed = ((SerializedDataMap) gameObjectValue).deserializeData(mapField.keyElementClass, mapField.valueElementClass);
                        constructValue = new UPMapImpl<>(parsed, mapField.keyElementClass, mapField.valueElementClass);
                    } else if (gameObjectValue instanceof Map) {
                        UPMapImpl map = new UPMapImpl(mapField.keyElementClass, mapField.valueElementClass);
                        for (Map.Entry<?, ?> entry : ((Set<Map.Entry<?, ?>>) ((Map) gameObjectValue).entrySet())) {
                            Object key = SerializerFactory.deserialize(entry.getKey(), mapField.keyElementClass);
                            Object value = SerializerFactory.deserialize(entry.getValue(), mapField.valueElementClass);
                            //noinspection unchecked
                            map.put(key, value);
                        }
                        constructValue = map;
                    } else if (gameObjectValue instanceof List && mapField.keyElementClass == Integer.class) {
                        List list = (List) gameObjectValue;
                        UPMapImpl<Integer, Object> map = new UPMapImpl(mapField.keyElementClass, mapField.valueElementClass);
                        for (int i = 0; i < list.size(); i++) {
                            Object value = list.get(i);
                            Object deserialized = SerializerFactory.deserialize(value, mapField.valueElementClass);
                            map.put(i, deserialized);
                        }
                        constructValue = map;
                    } else {
                        throw new IllegalArgumentException("Value class " + gameObjectValue.getClass().getCanonicalName() + " not compatible with UPList");
                    }
                } else if (field instanceof MetaClassLinkField) {
                    // Link fields produce no field construct; linked children are taken from the
                    // aspect's sub-object maps in the loops below.
                    continue;
                } else {
                    throw new IllegalArgumentException("Unrecognized field-type: " + field.getClass().getCanonicalName());
                }

                SimpleFieldConstruct<?> fieldConstruct = new SimpleFieldConstruct<>(fieldName, constructValue);
                fieldConstructs.add(fieldConstruct);
            }

            // Any failure while converting a child, including one from deeper recursion, is
            // rethrown as BadChildException naming the link, aspect and parent key. Since each
            // level wraps again, the cause chain records the path from the root down to the
            // failing child.
            Set<ChildLinkConstruct> childLinkConstructs = new LinkedHashSet<>();
            for (Map.Entry<String, GameObject<String>> entry : aspect.getSubObjectsSingle().entrySet()) {
                String linkName = entry.getKey();
                try {
                    SimpleChildConstruct childConstruct = new SimpleChildConstruct(gameObjectToConstruct((UPGameObject) entry.getValue()));
                    SimpleSingleChildLinkConstruct childLinkConstruct = new SimpleSingleChildLinkConstruct(linkName, childConstruct);
                    childLinkConstructs.add(childLinkConstruct);
                } catch (Throwable ex) {
                    throw new BadChildException("Bad child on link " + linkName + " of " + aspect.getName() + " on uid " + gameObject.getKey(), ex);
                }
            }
            for (Map.Entry<String, List<GameObject<String>>> entry : aspect.getSubObjectsList().entrySet()) {
                String linkName = entry.getKey();
                try {
                    List<ChildConstruct> childConstructs = new ArrayList<>();
                    for (GameObject<String> obj : entry.getValue()) {
                        SimpleChildConstruct childConstruct = new SimpleChildConstruct(gameObjectToConstruct((UPGameObject) obj));
                        childConstructs.add(childConstruct);
                    }
                    SimpleMultiChildLinkConstruct childLinkConstruct = new SimpleMultiChildLinkConstruct(linkName, childConstructs);
                    childLinkConstructs.add(childLinkConstruct);
                } catch (Throwable ex) {
                    throw new BadChildException("Bad child on link " + linkName + " of " + aspect.getName() + " on uid " + gameObject.getKey(), ex);
                }
            }
            for (Map.Entry<String, Map<?, GameObject<String>>> entry : aspect.getSubObjectsMap().entrySet()) {
                String linkName = entry.getKey();
                try {
                    Map<Object, ChildConstruct> childConstructs = new LinkedHashMap<>();
                    for (Map.Entry<?, GameObject<String>> objEntry : entry.getValue().entrySet()) {
                        SimpleChildConstruct childConstruct = new SimpleChildConstruct(gameObjectToConstruct((UPGameObject) objEntry.getValue()));
                        childConstructs.put(objEntry.getKey(), childConstruct);
                    }
                    SimpleMapChildLinkConstruct childLinkConstruct = new SimpleMapChildLinkConstruct(linkName, childConstructs);
                    childLinkConstructs.add(childLinkConstruct);
                } catch (Throwable ex) {
                    throw new BadChildException("Bad child on link " + linkName + " of " + aspect.getName() + " on uid " + gameObject.getKey(), ex);
                }
            }
            // Aspects get no entries for the fourth construct argument, which is always an empty
            // set here.
            SimpleAspectConstruct<?> aspectConstruct = new SimpleAspectConstruct<>(metaClass.aspectClass, fieldConstructs, childLinkConstructs, Collections.emptySet());
            aspectSet.add(aspectConstruct);
        }

        // The uid comes from an overridable hook, so a subclass can choose a different uid for the
        // construct.
        String uid = extractUid(gameObject);
        {
            // Debug: list resulting aspect classes
            StringBuilder aspectNames = new StringBuilder();
            for (AspectConstruct<?> ac : aspectSet) {
                if (aspectNames.length() > 0) aspectNames.append(", ");
                aspectNames.append(ac.getAspectClass().getSimpleName());
            }
            log.info("[SPAWN-DEBUG] gameObjectToConstruct END for uid=" + uid + ", outputAspects=[" + aspectNames + "]");
        }
        // The resulting construct holds only aspects that resolved to a meta class; children are
        // nested inside the aspects' link constructs.
        return new SimpleObjectConstruct(uid, aspectSet);
    }

    protected String extractUid(UPGameObject gameObject) {
        return gameObject.getUid();
    }

    /**
     * Converts an UPObject including it's aspects into a UPGameObject, without links.
     *
     * @see #upObjectToSnapshotGameObject(UPObject)
     */
    public UPGameObject upObjectToGameObject(UPObject object) {
        // The simulator object is viewed as a GameObject and copied without its links.
        return UPGameObject.fromGameObjectWithoutLinks(TypeAccessHelper.asGameObject(object));
    }

    /**
     * Converts an UPObject into a UPGameObject based on a "SnapshotGameObject".
     *
     * @see #upObjectToGameObject(UPObject)
     */
    public UPGameObject upObjectToSnapshotGameObject(UPObject object) {
        // The viewed GameObject must be a SnapshotGameObject; any other kind fails the cast with a
        // ClassCastException.
        return UPGameObject.fromSnapshotGameObject((SnapshotGameObject) TypeAccessHelper.asGameObject(object));
    }

    // Same as the overload above, but the view is taken with the given delegate mode.
    public UPGameObject upObjectToSnapshotGameObject(UPObject object, DelegateMode delegateMode) {
        return UPGameObject.fromSnapshotGameObject((SnapshotGameObject) TypeAccessHelper.asGameObject(object, delegateMode));
    }

    // Like the delegate-mode overload, but the resulting game object keeps its links.
    public UPGameObject upObjectToSnapshotGameObjectWithLinks(UPObject object, DelegateMode delegateMode) {
        return UPGameObject.fromSnapshotGameObjectWithLinks((SnapshotGameObject) TypeAccessHelper.asGameObject(object, delegateMode));
    }

    /**
     * Conversion populating the {@link UPObject} using a complete "object-tree".  This will include the object itself,
     * and recursive all it's children.
     *
     * @see #injectUPObjectFromUPGameObject
     */
    public UPObject injectUPObjectFromUPGameObjectTree(UPGameObject gameObject) {
        // Uses the simulator's own universe start tick as the offset for creation and event ticks.
        return injectUPObjectFromUPGameObjectTree(simulator.getUniverseStartTick(), gameObject);
    }

    /**
     * Conversion populating the {@link UPObject} using a complete "object-tree".  This will include the object itself,
     * and recursive all it's children.
     * <p>
     * Returns null if the object could not be constructed.
     */
    public UPObject injectUPObjectFromUPGameObjectTree(long universeStartTick, UPGameObject gameObject) {
        // The whole tree, children included, is converted before anything is created in the
        // simulator.
        ObjectConstruct construct = gameObjectToConstruct(gameObject);
        int creationTick;
        // Stored creation ticks are absolute and are made relative to the universe start: a
        // creation tick of 1500 with a start of 1000 gives 500. A missing creation tick counts as
        // 0. The difference is narrowed to int.
        if (gameObject.getCreationTick() != null)
            creationTick = (int) (gameObject.getCreationTick() - universeStartTick);
        else
            creationTick = 0;
        UPObject object;
        try {
            // Construction failures do not propagate: a uid already present in the simulator, or
            // any other error, is logged and the method returns null.
            object = simulator.getObjectConstructor().constructObjectInSimulation(creationTick, gameObject.getCreatorUid(), construct);
        } catch (Simulator.UIDAlreadyExistsException ex) {
            log.error("Object with uid  " + ex.getUid() + " already in simulator: " + construct);
            return null;
        } catch (Throwable ex) {
            log.error("Error constructing object: " + construct, ex);
            return null;
        }

        // Construction only sets field data, so this pass walks the game object and its
        // descendants, finds each created object by uid, and applies tags, event subscriptions and
        // running events. Objects not found are warned about and skipped, leaving the rest of the
        // tree untouched.
        gameObject.applyRecursivelyToObjects(o -> {
            UPObject upObject = simulator.getObjectById(o.getUid());
            if (upObject == null) {
                log.warn("Unable to find uid " + o.getUid() + " in simulator after construction");
                return;
            }

            TypeAccessHelper.setTags(upObject, o.getTags());

            Map<EventType, SerializedDataList> eventSubscriptions = getEventSubscriptions(o);
            if (eventSubscriptions != null) {
                // Event ticks are deserialized with the negated universe start tick as offset,
                // matching the subtraction applied to the creation tick above.
                TypeAccessHelper.getEventSubscriptions(upObject).deserializeFromMap(eventSubscriptions, -universeStartTick);
            }

            SerializedDataList runningEvents = o.getRunningEvents();
            if (runningEvents != null) {
                TypeAccessHelper.getRunningEvents(upObject).deserialize(runningEvents, -universeStartTick);
            }
        });

        return object;
    }

    /**
     * Conversion populating a single {@link UPObject}, which is taken from the simulator if it already exists or
     * created otherwise.
     * <p>
     * The <i>AspectsToMigrate</i> list will be populated by this method, and must be processed and cleared by the caller.
     */
    public UPObject injectUPObjectFromUPGameObject(UPGameObject gameObject, List<AspectToMigrate> aspectsToMigrate) {
        return injectUPObjectFromUPGameObject(simulator.getUniverseStartTick(), gameObject, aspectsToMigrate);
    }

    /**
     * Conversion populating a single {@link UPObject}, which is taken from the simulator if it already exists or
     * created otherwise.
     * <p>
     * The <i>AspectsToMigrate</i> list will be populated by this method, and must be processed and cleared by the caller.
     */
    public UPObject injectUPObjectFromUPGameObject(long universeStartTick, UPGameObject gameObject, List<AspectToMigrate> aspectsToMigrate) {
        // Collects the aspect classes the object should have. Names without a meta class are
        // ignored, and NullAspect is excluded so it never reaches getOrCreateObject or object
        // creation.
        Set<Class<? extends UPAspect>> aspectClasses = new HashSet<>();
        AspectReflectionManager aspectReflectionManager = AspectReflectionManager.INSTANCE;
        for (String aspectName : gameObject.getAspectNames()) {
            AspectMetaClass<? extends UPAspect> metaAspect = aspectReflectionManager.getMetaClass(aspectName);
            if (metaAspect != null && metaAspect.aspectClass != NullAspect.class)
                aspectClasses.add(metaAspect.aspectClass);
        }

        // Reuses an existing simulator object with the same uid if present, otherwise creates one
        // with the collected aspect classes.
        UPObject object = getOrCreateObject(universeStartTick, gameObject, aspectClasses);

        // A null result means the stored object had no subscriptions, and the existing
        // subscriptions are then left as they are; an empty map is still applied.
        Map<EventType, SerializedDataList> eventSubscriptions = getEventSubscriptions(gameObject);
        if (eventSubscriptions != null) {
            TypeAccessHelper.getEventSubscriptions(object).deserializeFromMap(eventSubscriptions, -universeStartTick);
        }

        SerializedDataList runningEvents = gameObject.getRunningEvents();
        if (runningEvents != null) {
            TypeAccessHelper.getRunningEvents(object).deserialize(runningEvents, -universeStartTick);
        }

        TypeAccessHelper.setTags(object, gameObject.getTags());

        // Walks the live object's aspects rather than the stored ones, so stored aspects the
        // object lacks are ignored. Each live aspect is matched by its simple class name first,
        // then by each of its meta class's additional codes in order; the first match wins.
        for (UPAspect<?> aspect : object.getAspects().values()) {
            String aspectName = SerializerFactory.getSimpleClassName(aspect);
            UPGameAspect gameAspect = gameObject.getAspect(aspectName);
            if (gameAspect == null) {
                AspectMetaClass<UPAspect> metaClass = aspectReflectionManager.getMetaClass(aspectName);
                if (metaClass.getAdditionalCodes() != null) {
                    for (String additionalCode : metaClass.getAdditionalCodes()) {
                        gameAspect = gameObject.getAspect(additionalCode);
                        if (gameAspect != null)
                            break;
                    }
                }
                if (gameAspect == null) {
                    continue; // Nothing for us to do here
                }
            }
            // Only fields whose names appear in the stored aspect are injected; others keep their
            // current defaults. A value that fails to deserialize is logged and its field reset to
            // its default instead of aborting the object.
            for (MetaClassField metaField : aspect.getMetaClass().getFields()) {
                Field field = metaField.get(aspect);
                if (gameAspect.getPropertyNames().contains(metaField.getName())) {
                    Object serializedValue = gameAspect.getProperty(metaField.getName());
                    try {
                        injectFieldDefaultValue(field, serializedValue);
                    } catch (SerializationException ex) {
                        TypeAccessHelper.resetDefaultValue(field);
                        log.error("Error deserializing field value " + serializedValue + " for field " + field + " - resetting to default", ex);
                    }
                }
            }

            // Migration is queued only when the stored aspect has a version and it is older than
            // the live aspect's: stored 2 with live 3 queues one entry, while a missing stored
            // version queues nothing.
            if (gameAspect.getVersion() != null && aspect.getVersion() > gameAspect.getVersion()) {
                aspectsToMigrate.add(new AspectToMigrate(gameObject, gameAspect, aspect));
            }
        }

        return object;
    }

    // An existing object is accepted unless its aspect classes form a strict subset of the
    // expected set. For example, expected {A, B} with existing {A} throws
    // IncompatibleObjectException, while existing {A, B, C} or {A, C} is returned unchanged.
    protected UPObject getOrCreateObject(long universeStartTick, UPGameObject gameObject, Set<Class<? extends UPAspect>> aspectClasses) {
        UPObject object = simulator.getObjectById(gameObject.getUid());
        if (object != null) {
            // Rejects an existing object whose aspects are a strict subset of the expected aspects
            Set<Class<? extends UPAspect>> objectAspectClasses = object.getAspects().keySet();
            if (!objectAspectClasses.containsAll(aspectClasses) && aspectClasses.containsAll(objectAspectClasses)) {
                throw new IncompatibleObjectException();
            }
            return object;
        } else {
            // Same relative creation tick as in the tree injection: absolute tick minus universe
            // start, or 0 when unset.
            int creationTick;
            if (gameObject.getCreationTick() != null)
                creationTick = (int) (gameObject.getCreationTick() - universeStartTick);
            else
                creationTick = 0;
            return simulator.createNewObject(gameObject.getUid(), gameObject.getCreatorUid(), aspectClasses, creationTick);
        }
    }

    // Decodes a stored value according to the field's kind and installs it as the field's default
    // value. Simple fields are deserialized and passed through the field's validity check. List
    // and map fields are decoded with their declared element, key and value classes, but an empty
    // or null serialized collection yields null. Fields of any other kind get null.
    protected void injectFieldDefaultValue(Field field, Object serializedValue) {
        Object value = null;
        if (field instanceof SimpleField) {
            value = SerializerFactory.deserialize(serializedValue, field.getFieldClass());
            value = ((SimpleField) field).checkValidValue(value);
        } else if (field instanceof ListField) {
            ListField listField = (ListField) field;
            SerializedDataList serializedList = SerializerFactory.deserialize(serializedValue, SerializedDataList.class);
            if (serializedList != null && !serializedList.isEmpty()) {
                Object[] elements = serializedList.deserializeConsistentData(listField.getElementClass());
                value = new UPListImpl<>(Arrays.asList(elements), listField.getElementClass());
            }
        } else if (field instanceof MapField) {
            MapField mapField = (MapField) field;
            SerializedDataMap serializedMap = SerializerFactory.deserialize(serializedValue, SerializedDataMap.class);
            if (serializedMap != null && !serializedMap.isEmpty()) {
                Map map = serializedMap.deserializeData(mapField.getKeyClass(), mapField.getValueClass());
                value = new UPMapImpl<>(map, mapField.getKeyClass(), mapField.getValueClass());
            }
        }
        TypeAccessHelper.setDefaultValue(field, value);
    }

    // Decodes the stored subscription map from string keys to event types, keeping the stored
    // order in a LinkedHashMap. Keys that do not parse as an event type are logged and dropped,
    // and the remaining entries are still returned.
    private Map<EventType, SerializedDataList> getEventSubscriptions(UPGameObject gameObject) {
        SerializedDataMap<String, SerializedDataList> eventSubscriptionsSerialized = gameObject.getEventSubscriptions();

        if (eventSubscriptionsSerialized == null)
            return null; // Note: This null is used to determine if the hash-map should be updated and is NOT the same as an empty map

        Map<String, SerializedDataList> eventSubscriptionsRaw = eventSubscriptionsSerialized.deserializeDataChecked(String.class, SerializedDataList.class);
        Map<EventType, SerializedDataList> eventSubscriptions = new LinkedHashMap<>();
        for (Map.Entry<String, SerializedDataList> entry : eventSubscriptionsRaw.entrySet()) {
            EventType eventType;
            try {
                eventType = SerializationHelper.INSTANCE.stringToEventType(entry.getKey());
            } catch (IllegalArgumentException ex) {
                log.warn("Error parsing event-type " + entry.getKey() + ": " + ex);
                continue;
            }
            eventSubscriptions.put(eventType, entry.getValue());
        }
        return eventSubscriptions;
    }

    // Non-static inner class, so each entry uses this transformer's simulator and logger. It pairs
    // the stored game object and aspect with the live aspect whose version is newer; the list
    // filled by injectUPObjectFromUPGameObject is run and cleared by the caller.
    public class AspectToMigrate {
        UPGameObject gameObject;
        UPGameAspect gameAspect;
        UPAspect<?> aspect;

        public AspectToMigrate(UPGameObject gameObject, UPGameAspect gameAspect, UPAspect<?> aspect) {
            this.gameObject = gameObject;
            this.gameAspect = gameAspect;
            this.aspect = aspect;
        }

        @SuppressWarnings("unchecked")
        public void runMigration() {
            simulator.getContext().enterDynamic(aspect.getObject(), false);
            try {
                aspect.migrate(gameAspect.getVersion(), gameObject, gameAspect);
                log.info("Successfully migrated aspect " + aspect.getCode() + " from version " + gameAspect.getVersion() + " to " + aspect.getVersion() + " on game-object " + gameObject);
            } catch (Exception ex) {
                log.error("Error migrating aspect " + aspect.getCode() + " from version " + gameAspect.getVersion() + " to " + aspect.getVersion() + " on game-object " + gameObject, ex);
            } finally {
                simulator.getContext().leaveDynamic();
            }
        }
    }

    // Unchecked wrapper thrown by gameObjectToConstruct when any child conversion fails; its
    // message identifies the link, aspect and parent, and the original failure is kept as the
    // cause.
    public static class BadChildException extends RuntimeException {
        public BadChildException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
