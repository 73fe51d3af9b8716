/*
 * Map-shaped child link that uses the caller's map as its own storage.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.networking.framework.constructs.ChildConstruct;
import com.elvovel.networking.framework.constructs.MapChildLinkConstruct;

import java.util.Map;

public class SimpleMapChildLinkConstruct implements MapChildLinkConstruct
{
    private final String linkName;
    private final Map<Object, ChildConstruct> childConstructs;

    /**
     * The map is stored without copying. ConstructLinks passes a fresh LinkedHashMap, so keys
     * iterate in the order they were given.
     */
    public SimpleMapChildLinkConstruct(String linkName, Map<Object, ChildConstruct> childConstructs) {
        this.linkName = linkName;
        this.childConstructs = childConstructs;
    }

    @Override
    public String getLinkName() {
        return linkName;
    }

    @Override
    public Map<Object, ChildConstruct> getChildConstructs() {
        return childConstructs;
    }

    @Override
    public void addChildConstruct(Object key, ChildConstruct child) {
        // Writes straight into the stored map, so an existing key gets its child replaced. The map
        // must be modifiable, or put throws.
        childConstructs.put(key, child);
    }
}
