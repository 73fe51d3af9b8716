/*
 * Gathers the changes for one tick: per-object change data and the objects created, loaded,
 * unloaded with a cell, destroyed and moved. The tree collections keep each group in the natural
 * order of UPObjectReference, which must therefore be comparable.
 */
package com.elvovel.networking.framework.types;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CollectedFieldChangeData {
    public int tick;

    public final Map<UPObjectReference, ObjectChangeData> objectChanges = new TreeMap<>();
    public final Set<UPObjectReference> createdObjects = new TreeSet<>();
    public final Set<UPObjectReference> loadedObjects = new TreeSet<>();
    public final Set<UPObjectReference> cellUnloadedObjects = new TreeSet<>();
    public final Map<UPObjectReference, DestructionCause> destroyedNewObjects = new TreeMap<>();
    public final Map<UPObjectReference, DestructionCause> destroyedGeneratedObjects = new TreeMap<>();
    public final Set<UPObjectReference> movedObjects = new TreeSet<>();
}
