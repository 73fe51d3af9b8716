package com.elvovel.vsdata.shared.objects;

import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A detached aspect of a {@link UPGameObject}. It keeps the property values it was created or
 * loaded with, and records later setProperty calls apart from them, so the changes can be sent as
 * an update (see getChangedProperties and getPropertyRaw). Sub-objects are the children on the
 * aspect's links.
 */
public class UPGameAspect implements GameAspect<String> {

    private final String name;
    private final Integer version;
    UPGameObject gameObject;

    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final Map<String, Object> changedProperties = new LinkedHashMap<>();

    private final Map<String, GameObject<String>> subObjectsSingle = new LinkedHashMap<>();
    private final Map<String, List<GameObject<String>>> subObjectsList = new LinkedHashMap<>();
    private final Map<String, Map<?, GameObject<String>>> subObjectsMap = new LinkedHashMap<>();

    public UPGameAspect(String name, Integer version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Sets an original value, as loaded; unlike setProperty this is not recorded as a change.
     */
    public void initProperty(String propertyName, Object value) {
        properties.put(propertyName, value);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Integer getVersion() {
        return version;
    }

    @Override
    public UPGameObject getGameObject() {
        return gameObject;
    }

    /**
     * The current value: the changed value if there is one, else the original.
     */
    @Override
    public Object getProperty(String propertyName) {
        if (changedProperties.containsKey(propertyName))
            return changedProperties.get(propertyName);
        return properties.get(propertyName);
    }

    /**
     * The value before any setProperty call.
     */
    public Object getPropertyRaw(String propertyName) {
        return properties.get(propertyName);
    }

    @Override
    public void setProperty(String propertyName, Object value) {
        changedProperties.put(propertyName, value);
    }

    public boolean hasProperty(String propertyName) {
        return properties.containsKey(propertyName) || changedProperties.containsKey(propertyName);
    }

    @Override
    public Collection<String> getPropertyNames() {
        Set<String> names = new LinkedHashSet<>(properties.keySet());
        names.addAll(changedProperties.keySet());
        return names;
    }

    /**
     * All current values, original ones overridden by changes.
     */
    public Map<String, Object> getPropertyMap() {
        Map<String, Object> map = new LinkedHashMap<>(properties);
        map.putAll(changedProperties);
        return map;
    }

    public Map<String, Object> getChangedProperties() {
        return changedProperties;
    }

    @Override
    public void setSubObjectSingle(String linkName, GameObject<String> object) {
        subObjectsSingle.put(linkName, object);
    }

    @Override
    public void setSubObjectList(String linkName, List<GameObject<String>> objects) {
        subObjectsList.put(linkName, objects);
    }

    @Override
    public void setSubObjectMap(String linkName, Map<?, GameObject<String>> objects) {
        subObjectsMap.put(linkName, objects);
    }

    @Override
    public Map<String, GameObject<String>> getSubObjectsSingle() {
        return subObjectsSingle;
    }

    @Override
    public Map<String, List<GameObject<String>>> getSubObjectsList() {
        return subObjectsList;
    }

    @Override
    public Map<String, Map<?, GameObject<String>>> getSubObjectsMap() {
        return subObjectsMap;
    }

    /**
     * Every sub-object on every link, singles first, then lists, then maps.
     */
    public List<GameObject<String>> getAllSubObjects() {
        List<GameObject<String>> all = new ArrayList<>(subObjectsSingle.values());
        for (List<GameObject<String>> list : subObjectsList.values())
            all.addAll(list);
        for (Map<?, GameObject<String>> map : subObjectsMap.values())
            all.addAll(map.values());
        return all;
    }

    @Override
    public String toString() {
        return "UPGameAspect[" + name + " v" + version + " " + getPropertyMap() + "]";
    }
}
