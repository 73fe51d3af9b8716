/*
 * Collects the game objects created, updated and deleted so that callers can read the three groups
 * later. Each collection is created lazily on first use, so every getter returns null until
 * something has been recorded in its group.
 */
package com.elvovel.gef.db;

import com.elvovel.gefcommon.shared.elements.GameObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks game objects that were created, updated or deleted.
 */
public class GameObjectTracker {

    /**
     * A List, so creation order and duplicates are kept.
     */
    protected List<GameObject> objectsCreated;

    /**
     * A HashSet, so repeated updates of an object collapse to one entry according to GameObject's
     * equals and hashCode.
     */
    protected Set<GameObject> objectsUpdated;

    protected Set<GameObject> objectsDeleted;

    /**
     * Protected, and it returns its argument so a subclass can record and use the new object in
     * one expression.
     */
    protected GameObject addNewObject(GameObject newlyCreatedObject) {
        if (objectsCreated == null)
            objectsCreated = new ArrayList<GameObject>();
        objectsCreated.add(newlyCreatedObject);
        return newlyCreatedObject;
    }

    public void putObjectUpdate(GameObject objectThatWasUpdated) {
        if (objectsUpdated == null)
            objectsUpdated = new HashSet<GameObject>();
        objectsUpdated.add(objectThatWasUpdated);
    }

    public void putObjectUpdate(Collection<? extends GameObject> objectThatWasUpdated) {
        if (objectsUpdated == null)
            objectsUpdated = new HashSet<GameObject>();
        objectsUpdated.addAll(objectThatWasUpdated);
    }

    public void deleteObject(GameObject objectToDelete) {
        if (objectsDeleted == null)
            objectsDeleted = new HashSet<GameObject>();
        objectsDeleted.add(objectToDelete);
    }

    public List<GameObject> getNewObjectsCreated() {
        // Returns the live collection rather than a copy, so changes made by the caller alter the
        // tracker's own state.
        return objectsCreated;
    }

    public Set<GameObject> getObjectsUpdated() {
        return objectsUpdated;
    }

    public Set<GameObject> getObjectsDeleted() {
        return objectsDeleted;
    }


}
