/*
 * Identifies a simulator object by its fixed uid and caches the resolved UPObject with the clear
 * counters of the object and its simulator. getObject reuses the cache only while hasValidCache
 * holds and otherwise looks the uid up again; equality, hashing and ordering use the uid alone.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.util.Dev;

/**
 * Represents a reference to a UPObject in the simulator.
 *
 */
public class UPObjectReference implements Comparable<UPObjectReference> {
    private UPObject object              = null;
    private Integer  numSimulatorClears  = null;
    private Integer  numObjectClears     = null;
    private final String uid;

    public UPObjectReference(UPObject object) {
        super();

        Dev.checkNotNull(object);

        this.uid = object.getUid();

        setObject(object);
    }

    /**
     * Built from a uid only, the cache starts empty, so the first getObject call always performs a
     * lookup.
     */
    public UPObjectReference(String uid) {
        super();

        Dev.checkNotEmpty(uid);

        this.uid = uid;
    }

    private void setObject(UPObject object) {
        this.object = object;
        // A null object also nulls both counters, leaving the cache invalid.
        this.numSimulatorClears = (object != null) ? object.getSimulator().getNumClears() : null;
        this.numObjectClears    = (object != null) ? object.getNumClears() : null;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    boolean isObjectInSimulator(Simulator simulator) {
        // Looks the uid up again regardless of the cache and stores the result, so a miss also
        // empties the cache.
        setObject(simulator.getObjectById(uid));
        return object != null;
    }

    UPObject getObject(Simulator simulator) {
        return getObject(simulator, true);
    }

    UPObject getObject(Simulator simulator, boolean exceptionOnNull) {
        if (!hasValidCache(simulator)) {
            setObject(simulator.getObjectById(uid));

            if (object == null && exceptionOnNull) {
                throw new ObjectNotFoundException("The object for uid '"+uid+"' could not be found in the simulator.");
            }
        }

        return object;
    }

    public boolean hasValidCache(Simulator simulator) {
        // For example, an object cached while the simulator count was 5 fails here once a clear
        // moves the count to 6.
        return object != null &&
               simulator == object.getSimulator() &&
               simulator.getNumClears() == numSimulatorClears &&
               object.getNumClears() == numObjectClears &&
               !object.isDestroyed();
    }

    @Override
    public String toString() {
        String str = "Ref[";
        // Falls back to the uid when the object is unresolved, destroyed or invalid.
        if (object == null || object.isDestroyed() || !object.isValid())
            str += uid;
        else
            str += object.toString();
        return str + "]";
    }

    @Override
    public int compareTo(UPObjectReference o) {
        return this.uid.compareTo(o.uid);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((uid == null) ? 0 : uid.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (getClass() != obj.getClass())
            return false;

        UPObjectReference other = (UPObjectReference) obj;
        if (uid == null) {
            return !(other.uid != null);
        }

        return uid.equals(other.uid);
    }

}
