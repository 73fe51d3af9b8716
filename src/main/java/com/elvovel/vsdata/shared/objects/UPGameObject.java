/*
 * Keeps a game object's uid, name and aspects in insertion order, together with mass, volume and
 * durability and the snapshot fields. The static factories share copyFrom, which reads every
 * source aspect's properties as originals and, when asked, recurses through copyChild into every
 * child on single, list and map links; copySnapshotFrom then adds the snapshot data. Object-level
 * property reads and writes go through findAspectWithProperty, which checks the core aspect before
 * the rest. putAspect is the one place that links an aspect back to its object, so copying,
 * deserializing and addAspect all rely on it.
 */
package com.elvovel.vsdata.shared.objects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.vsdata.shared.SnapshotGameObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * A detached game object: a copy of a live object (or of a stored one) that can be read, changed
 * and sent without a simulator. Object-level properties live on the core aspect; a property no
 * aspect holds yet is set there. Quantity is the FIELD_Quantity of the aspect that holds one.
 * Aspects added with addAspect are remembered, so an update can send their whole data.
 */
public class UPGameObject implements SnapshotGameObject<String> {

    /**
     * findAspectWithProperty checks this aspect first and setProperty falls back to it for new
     * properties; getPropertyNames lists only its properties.
     */
    public static final String CORE_ASPECT_NAME = "UPPhysicalCoreAspect";
    public static final String CLASS_FIELD_NAME = "FIELD_Class";
    public static final String QUANTITY_FIELD_NAME = "FIELD_Quantity";

    private String uid;
    private String name;
    private final Map<String, UPGameAspect> aspects = new LinkedHashMap<>();
    /**
     * Stays null until the first addAspect creates an aspect, so "none added" shows as null rather
     * than as an empty set.
     */
    private Set<String> addedAspectNames;

    /**
     * Mass, volume and durability are plain fields, not aspect properties, so getProperty and
     * setProperty never reach them.
     */
    private Double mass;
    private Double volume;
    private Long durability;

    private Long creationTick;
    private String creatorUid;
    private boolean destroyed;
    private UPVector actualLocation;
    /**
     * Never null: it starts empty, and both setTags and copySnapshotFrom replace a null set with
     * an empty one.
     */
    private Set<String> tags = new LinkedHashSet<>();
    private SerializedDataList runningEvents;
    private SerializedDataMap<String, SerializedDataList> eventSubscriptions;

    public UPGameObject() {
    }

    public UPGameObject(String uid) {
        this.uid = uid;
        // The name starts equal to the uid; setName can change it later.
        this.name = uid;
    }

    // region >> Conversions

    /**
     * Copies the object and its aspects' properties; children on links are left out.
     */
    public static UPGameObject fromGameObjectWithoutLinks(GameObject<String> source) {
        UPGameObject object = new UPGameObject();
        // With false, only properties are copied and every aspect's link maps stay empty.
        object.copyFrom(source, false);
        return object;
    }

    /**
     * Copies the object, its aspects' properties and its snapshot data; children on links are left
     * out.
     */
    public static UPGameObject fromSnapshotGameObject(SnapshotGameObject<String> source) {
        UPGameObject object = new UPGameObject();
        object.copyFrom(source, false);
        // Order matters only in that copyFrom fills uid, name and aspects and copySnapshotFrom the
        // remaining snapshot fields; neither overwrites the other's fields.
        object.copySnapshotFrom(source);
        return object;
    }

    /**
     * Copies the whole tree: the object with its snapshot data and, recursively, every child on
     * its aspects' links.
     */
    public static UPGameObject fromSnapshotGameObjectWithLinks(SnapshotGameObject<String> source) {
        UPGameObject object = new UPGameObject();
        object.copyFrom(source, true);
        object.copySnapshotFrom(source);
        return object;
    }

    static UPGameObject copyChild(GameObject<String> child) {
        // A snapshot child keeps its snapshot data and links; any other child gets only aspects
        // and links, so its tags stay empty, destroyed stays false and its other snapshot fields
        // stay null.
        if (child instanceof SnapshotGameObject)
            return fromSnapshotGameObjectWithLinks((SnapshotGameObject<String>) child);
        UPGameObject object = new UPGameObject();
        object.copyFrom(child, true);
        return object;
    }

    private void copyFrom(GameObject<String> source, boolean withLinks) {
        uid = source.getKey();
        name = source.getName();
        for (String aspectName : source.getAspectNames()) {
            GameAspect<String> sourceAspect = source.getAspect(aspectName);
            // The source version is kept; properties go in through initProperty, so the copy's
            // getChangedProperties starts empty and every value reads back from getPropertyRaw.
            UPGameAspect aspect = new UPGameAspect(aspectName, sourceAspect.getVersion());
            for (String propertyName : sourceAspect.getPropertyNames()) {
                aspect.initProperty(propertyName, sourceAspect.getProperty(propertyName));
            }
            if (withLinks) {
                for (Map.Entry<String, GameObject<String>> e : sourceAspect.getSubObjectsSingle().entrySet()) {
                    // Each child goes through copyChild, which recurses, so the whole tree below
                    // is duplicated, not shared with the source.
                    aspect.setSubObjectSingle(e.getKey(), copyChild(e.getValue()));
                }
                for (Map.Entry<String, List<GameObject<String>>> e : sourceAspect.getSubObjectsList().entrySet()) {
                    List<GameObject<String>> children = new ArrayList<>();
                    for (GameObject<String> child : e.getValue())
                        children.add(copyChild(child));
                    aspect.setSubObjectList(e.getKey(), children);
                }
                for (Map.Entry<String, Map<?, GameObject<String>>> e : sourceAspect.getSubObjectsMap().entrySet()) {
                    // Keys are put into the new map as they are; only the child objects are
                    // copied.
                    Map<Object, GameObject<String>> children = new LinkedHashMap<>();
                    for (Map.Entry<?, GameObject<String>> child : e.getValue().entrySet())
                        children.put(child.getKey(), copyChild(child.getValue()));
                    aspect.setSubObjectMap(e.getKey(), children);
                }
            }
            // putAspect rather than addAspect, so copied aspects never show up in
            // getAddedAspectNames.
            putAspect(aspect);
        }
    }

    private void copySnapshotFrom(SnapshotGameObject<String> source) {
        runningEvents = source.getRunningEvents();
        eventSubscriptions = source.getEventSubscriptions();
        creationTick = source.getCreationTick();
        creatorUid = source.getCreatorUid();
        destroyed = source.isDestroyed();
        actualLocation = source.getActualLocation();
        // Tags go into a new LinkedHashSet, so adding to or removing from this object's tags
        // leaves the source's set untouched; null source tags give an empty set.
        tags = source.getTags() == null ? new LinkedHashSet<>() : new LinkedHashSet<>(source.getTags());
    }

    // endregion

    /**
     * Adds an aspect as it was loaded; unlike addAspect it is not recorded as added.
     */
    public void putAspect(UPGameAspect aspect) {
        // Setting the back reference here is what makes the aspect's getGameObject return this
        // object; an aspect with a name already present replaces the old one.
        aspect.gameObject = this;
        aspects.put(aspect.getName(), aspect);
    }

    /**
     * Runs the action on this object and then, depth first, on every UPGameObject child on its
     * aspects' links.
     */
    public void applyRecursivelyToObjects(Consumer<UPGameObject> action) {
        // Pre-order: the action sees a parent before its children. A child that is some other
        // GameObject type is skipped along with everything below it.
        action.accept(this);
        for (UPGameAspect aspect : aspects.values()) {
            for (GameObject<String> child : aspect.getAllSubObjects()) {
                if (child instanceof UPGameObject)
                    ((UPGameObject) child).applyRecursivelyToObjects(action);
            }
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getKey() {
        return uid;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getItemClass() {
        // Found through findAspectWithProperty, so the core aspect's value wins; a missing, null
        // or non-string value gives the empty string.
        Object itemClass = getProperty(CLASS_FIELD_NAME);
        return itemClass instanceof String ? (String) itemClass : "";
    }

    /**
     * The quantity field of the stackable aspect; an object without one counts as 1.
     */
    @Override
    public Long getQuantity() {
        // Example: a stackable aspect holding FIELD_Quantity as Integer 5 gives 5L; a value set to
        // null, or one that is not a Number, gives 1L like a missing field.
        UPGameAspect aspect = findAspectWithProperty(QUANTITY_FIELD_NAME);
        if (aspect == null)
            return 1L;
        Object quantity = aspect.getProperty(QUANTITY_FIELD_NAME);
        return quantity instanceof Number ? ((Number) quantity).longValue() : 1L;
    }

    @Override
    public void setQuantity(Long value) {
        UPGameAspect aspect = findAspectWithProperty(QUANTITY_FIELD_NAME);
        // With no aspect holding a quantity, only 1 is accepted, as a no-op that matches the 1
        // getQuantity reports; null or any other value throws.
        if (aspect == null) {
            if (value != null && value == 1L)
                return;
            throw new IllegalStateException("Can't set quantity " + value + " on " + uid + " without a stackable aspect");
        }
        // Stored as an Integer through intValue, so a Long outside the int range wraps, e.g.
        // 2147483648 becomes -2147483648; null stays null.
        aspect.setProperty(QUANTITY_FIELD_NAME, value == null ? null : value.intValue());
    }

    @Override
    public Double getMass() {
        return mass;
    }

    @Override
    public void setMass(Double value) {
        mass = value;
    }

    @Override
    public Double getVolume() {
        return volume;
    }

    @Override
    public void setVolume(Double value) {
        volume = value;
    }

    @Override
    public Long getDurability() {
        return durability;
    }

    @Override
    public void setDurability(Long value) {
        durability = value;
    }

    @Override
    public Object getProperty(String propertyName) {
        // Returns null both when no aspect holds the property and when the holding aspect's
        // current value is null.
        UPGameAspect aspect = findAspectWithProperty(propertyName);
        return aspect == null ? null : aspect.getProperty(propertyName);
    }

    @Override
    public void setProperty(String propertyName, Object value) {
        // A property held anywhere is changed on that aspect; a new one goes to the core aspect.
        // Either way it is recorded as a change on the aspect, visible through
        // getChangedProperties, not as an original.
        UPGameAspect aspect = findAspectWithProperty(propertyName);
        if (aspect == null)
            aspect = aspects.get(CORE_ASPECT_NAME);
        if (aspect == null)
            throw new IllegalStateException("No aspect of " + uid + " holds property " + propertyName + " and there is no core aspect");
        aspect.setProperty(propertyName, value);
    }

    /**
     * The core aspect if it holds the property, else the first aspect that does.
     */
    private UPGameAspect findAspectWithProperty(String propertyName) {
        // Example: if the core aspect and a later aspect both hold FIELD_Class, the core's value
        // is used; among non-core aspects the one put in first wins.
        UPGameAspect core = aspects.get(CORE_ASPECT_NAME);
        if (core != null && core.hasProperty(propertyName))
            return core;
        for (UPGameAspect aspect : aspects.values()) {
            if (aspect.hasProperty(propertyName))
                return aspect;
        }
        return null;
    }

    /**
     * The properties of the core aspect.
     */
    @Override
    public Collection<String> getPropertyNames() {
        UPGameAspect core = aspects.get(CORE_ASPECT_NAME);
        // Returns a new empty list without a core aspect; properties only on other aspects are
        // left out even though getProperty reaches them.
        return core == null ? new ArrayList<>() : core.getPropertyNames();
    }

    @Override
    public UPGameAspect addAspect(String aspectName) {
        // An existing aspect is returned as is and not marked as added, so calling this with a
        // loaded aspect's name leaves getAddedAspectNames unchanged.
        UPGameAspect aspect = aspects.get(aspectName);
        if (aspect != null)
            return aspect;
        // A newly added aspect has a null version and no properties.
        aspect = new UPGameAspect(aspectName, null);
        putAspect(aspect);
        if (addedAspectNames == null)
            addedAspectNames = new LinkedHashSet<>();
        addedAspectNames.add(aspectName);
        return aspect;
    }

    @Override
    public void removeAspect(String aspectName) {
        // Removing a name that is not present changes nothing.
        aspects.remove(aspectName);
        if (addedAspectNames != null)
            addedAspectNames.remove(aspectName);
    }

    @Override
    public Collection<String> getAspectNames() {
        // The map's live key view in insertion order, so it reflects later addAspect and
        // removeAspect calls.
        return aspects.keySet();
    }

    @Override
    public UPGameAspect getAspect(String aspectName) {
        return aspects.get(aspectName);
    }

    @Override
    public boolean hasAspect(String aspectName) {
        return aspects.containsKey(aspectName);
    }

    public Collection<UPGameAspect> getAspects() {
        return aspects.values();
    }

    /**
     * The names of aspects added with addAspect, or null when none were.
     */
    public Set<String> getAddedAspectNames() {
        // Returns the field itself, not a copy.
        return addedAspectNames;
    }

    @Override
    public String getSchemaKind() {
        return "GameObject";
    }

    @Override
    public SerializedDataList getRunningEvents() {
        return runningEvents;
    }

    public void setRunningEvents(SerializedDataList runningEvents) {
        this.runningEvents = runningEvents;
    }

    @Override
    public SerializedDataMap<String, SerializedDataList> getEventSubscriptions() {
        return eventSubscriptions;
    }

    public void setEventSubscriptions(SerializedDataMap<String, SerializedDataList> eventSubscriptions) {
        this.eventSubscriptions = eventSubscriptions;
    }

    @Override
    public Long getCreationTick() {
        return creationTick;
    }

    public void setCreationTick(Long creationTick) {
        this.creationTick = creationTick;
    }

    @Override
    public String getCreatorUid() {
        return creatorUid;
    }

    public void setCreatorUid(String creatorUid) {
        this.creatorUid = creatorUid;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    @Override
    public UPVector getActualLocation() {
        return actualLocation;
    }

    public void setActualLocation(UPVector actualLocation) {
        this.actualLocation = actualLocation;
    }

    @Override
    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        // Null becomes an empty set, keeping tags non-null; a non-null set is stored as given.
        this.tags = tags == null ? new LinkedHashSet<>() : tags;
    }

    @Override
    public String toString() {
        return "UPGameObject[" + uid + " " + aspects.keySet() + "]";
    }
}
