package com.elvovel.gefcommon.shared.elements;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * One aspect of a GameObject: named properties, and sub-objects linked by single, list or map
 * links.
 *
 * @param <K> the type of the owning object's key
 */
public interface GameAspect<K> {

    String getName();

    Integer getVersion();

    GameObject<K> getGameObject();

    Object getProperty(String fieldName);

    void setProperty(String fieldName, Object value);

    Collection<String> getPropertyNames();

    void setSubObjectSingle(String linkName, GameObject<K> object);

    void setSubObjectList(String linkName, List<GameObject<K>> objects);

    void setSubObjectMap(String linkName, Map<?, GameObject<K>> objects);

    Map<String, GameObject<K>> getSubObjectsSingle();

    Map<String, List<GameObject<K>>> getSubObjectsList();

    Map<String, Map<?, GameObject<K>>> getSubObjectsMap();
}
