/*
 * Collects pending datastore changes (created objects, updated objects and keys to delete) and
 * writes them in one pass with commitToDatastore. Each collection is created on first use, so the
 * getters return null until something is recorded and otherwise return the live collection. A
 * commit puts created and updated entities by owning entity key and skips any whose key is also
 * marked for deletion. It then deletes the marked keys and clears all three collections.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GEFEntityTracker {


    /**
     * A list, so registering the same object twice keeps two entries; the commit collapses them by
     * key.
     */
    private List<PropertyContainerEntityBase> objectsCreated;
    private Set<Key> objectsDeleted;
    /**
     * A set, so repeated updates of one object are recorded once, as decided by the object's
     * equals.
     */
    private Set<PropertyContainerEntityBase> objectsUpdated;


    protected void addNewObject(PropertyContainerEntityBase obj) {
        if (objectsCreated == null)
            objectsCreated = new ArrayList<PropertyContainerEntityBase>();
        objectsCreated.add(obj);
    }

    public PropertyContainerEntityBase createNewObject(Class<? extends PropertyContainerEntityBase> clss) {
        PropertyContainerEntityBase newObj;
        try {
            // Needs a public no-argument constructor; any reflection failure is rethrown as a
            // RuntimeException carrying the cause.
            Constructor<? extends PropertyContainerEntityBase> constr = clss.getConstructor();
            newObj = constr.newInstance();
        } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException cause) {
            throw new RuntimeException("Unable to instantiate class: " + cause.getMessage(), cause);
        }


        if (objectsCreated == null)
            objectsCreated = new ArrayList<PropertyContainerEntityBase>();

        objectsCreated.add(newObj);

        return newObj;
    }

    public void putObjectUpdate(PropertyContainerEntityBase objectThatWasUpdated) {
        if (objectsUpdated == null)
            objectsUpdated = new HashSet<PropertyContainerEntityBase>();
        objectsUpdated.add(objectThatWasUpdated);
    }


    public void putObjectUpdate(Collection<? extends PropertyContainerEntityBase> objectsThatWereUpdated) {
        if (objectsUpdated == null)
            objectsUpdated = new HashSet<PropertyContainerEntityBase>();
        objectsUpdated.addAll(objectsThatWereUpdated);
    }

    public void deleteObject(Key ... objectsToDelete){
        if (objectsDeleted == null)
            objectsDeleted = new HashSet<Key>();
        for (Key key : objectsToDelete){
            // Incomplete keys are dropped, since those entities were never stored.
            if (key.isComplete())
                objectsDeleted.add(key);
        }
    }
    public void deleteObject(GEFKey ... objectsToDelete){
        if (objectsDeleted == null)
            objectsDeleted = new HashSet<Key>();
        for (GEFKey key : objectsToDelete){
            // Only the owning entity key is recorded, so passing an embedded entity's key marks
            // its whole owner.
            if (key.owningEntityKey.isComplete())
                objectsDeleted.add(key.owningEntityKey);
        }
    }

    public List<PropertyContainerEntityBase> getNewObjectsCreated() {
        return objectsCreated;
    }

    public Set<PropertyContainerEntityBase> getObjectsUpdated() {
        return objectsUpdated;
    }

    public Set<Key> getObjectsDeleted() {
        return objectsDeleted;
    }

    public void commitToDatastore(CachedDatastoreService ds) {
        // Keyed by owning entity key, so an object listed as both created and updated, or several
        // embedded objects sharing one owner, become a single put.
        Map<Key, CachedEntity> putList = new HashMap<>();
        if (objectsCreated != null) {
            for (PropertyContainerEntityBase entity: objectsCreated) {
                // For example, a construct created with a preallocated ID and then deleted in the
                // same batch is not put; only its delete is sent.
                if (objectsDeleted!=null && objectsDeleted.contains(entity.getOwningEntityKey())) continue;
                putList.put(entity.getKey().getOwningEntityKey(),entity.getOwningEntity());
            }
        }
        if (objectsUpdated != null) {
            for (PropertyContainerEntityBase entity: objectsUpdated) {
                if (objectsDeleted!=null && objectsDeleted.contains(entity.getOwningEntityKey())) continue;
                putList.put(entity.getKey().getOwningEntityKey(),entity.getOwningEntity());
            }
        }
        // Puts run before deletes. The collections are cleared only after both calls return, so an
        // exception leaves the pending changes in place.
        ds.put(putList.values());
        ds.delete(objectsDeleted);

        // Now that we're done, clear the lists
        if(objectsCreated != null)
            objectsCreated.clear();
        if (objectsUpdated != null)
            objectsUpdated.clear();
        if (objectsDeleted != null)
            objectsDeleted.clear();
    }

    public String getConstructKind(){
        // This is the kind GEFCore uses when it builds construct entities.
        return "Construct";
    }

    /**
        Quick way to register already created entities as new objects
    */
    public void addNewObjectDirectly(PropertyContainerCachedEntity ... createdEntities){
        // A null array is ignored; elements are added without a null check.
        if (createdEntities == null) return;
        for (PropertyContainerCachedEntity e: createdEntities){
            addNewObject(e);
        }
    }

    public void addNewObjectDirectly(Collection<PropertyContainerCachedEntity> createdEntities){
        if (createdEntities == null) return;
        for (PropertyContainerCachedEntity e: createdEntities){
            addNewObject(e);
        }
    }
}
