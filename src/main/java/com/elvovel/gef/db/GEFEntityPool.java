/*
 * Adds a typed layer over the cached datastore EntityPool. Keys are queued with addToQueue and
 * fetched with loadEntities. get reads raw entities from the pool and wraps each one through the
 * core's query helper. The wrappedEntities map, keyed by datastore key, holds those wrappers, so
 * repeated reads of one key return the same object and edits to it are shared. Keys known to be
 * missing can be recorded with a null wrapper.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.EntityPool;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GEFEntityPool {
    
    private final EntityPool pool;
    private final GEFCore core;

    public GEFEntityPool(CachedDatastoreService ds, GEFCore core) {
        pool = new EntityPool(ds);
        this.core = core;
    }


    public void addEntityDirectly(Collection<PropertyContainerCachedEntity> entities) {
        for (PropertyContainerCachedEntity e: entities) {
            addEntityDirectly(e);
        }
    }

    /**
     * Registers an entity that is already loaded in both caches, storing the wrapper under its
     * owning entity key, the key type that wrap and contains use.
     */
    public void addEntityDirectly(PropertyContainerCachedEntity entity) {
        if (entity == null) return;
        if (wrappedEntities == null) wrappedEntities = new HashMap<>();

        wrappedEntities.put(entity.getKey().owningEntityKey, entity);

        pool.addEntityDirectly(entity.getOwningEntity());
    }


    /**
     * Marks a key as known missing, so contains returns true for it.
     */
    public void addNullEntityDirectly(Key key) {
        if (key == null) return;
        if (wrappedEntities == null) wrappedEntities =  new HashMap<>();

        wrappedEntities.put(key, null);

        pool.addNullEntityDirectly(key);
    }


    private Map<Key, PropertyContainerCachedEntity> wrappedEntities;
    /**
     * A cached null from addNullEntityDirectly does not block wrapping when the pool later returns
     * a real entity for that key.
     */
    private PropertyContainerCachedEntity wrap(CachedEntity entity){
        if (entity == null){
            return null;
        }

        // check pool
        PropertyContainerCachedEntity result = null;
        if (wrappedEntities == null) wrappedEntities = new HashMap<>();
        else result = wrappedEntities.get(entity.getKey());

        // if empty pool wrap and put in pool
        if (result==null){
            result = core.getQuery().wrap(entity);
            wrappedEntities.put(entity.getKey(), result);
        }
        return result;
    }

    private List<PropertyContainerCachedEntity> wrap(List<CachedEntity> entities){
        // Null or empty input yields null, not an empty list; null entries stay null in the
        // result.
        if ((entities==null)||(entities.isEmpty())) return null;
        List<PropertyContainerCachedEntity> result = new ArrayList<>();
        for (CachedEntity entity:entities){
            result.add(wrap(entity));
        }
        return result;
    }

    /**
        listOrKey: Key, or GEFKey, or List of Keys (such as result of query.x.listKeys())
    */
    public void addToQueue(Object listOrKey){
        if (listOrKey == null) return;
        // Only complete keys are queued, since an incomplete key names an entity not yet stored.
        // Lists are walked recursively, so nested lists work, and any other type throws
        // IllegalArgumentException.
        if (listOrKey instanceof GEFKey){
            Key key = ((GEFKey)listOrKey).owningEntityKey;
            if (!key.isComplete()) return;
            pool.addToQueue((Object)key);
        } else if (listOrKey instanceof java.util.List){
            for (Object o: (java.util.List) listOrKey){
                addToQueue(o);
            }
        } else if (listOrKey instanceof Key){
            Key key = (Key)listOrKey;
            if (!key.isComplete()) return;
            pool.addToQueue((Object)key);
        } else {
            throw new IllegalArgumentException(" Unhandled type: " + listOrKey.getClass().getSimpleName());
        }
    }

    /**
        Each argument may be a Key, a GEFKey or a List of them
    */
    public void addToQueue(Object ... keyList) {
        // A single non-array argument binds to the one-argument overload instead. Here each
        // element is dispatched, and an empty or null array goes to the pool unchanged.
        if ((keyList != null) && (keyList.length>0)){
            for (Object keyOrListOfKeys:keyList){
                addToQueue(keyOrListOfKeys);
            }
        } else {
            pool.addToQueue(keyList);
        }
    }

    public Map<Key, PropertyContainerCachedEntity> loadEntities(Object ... keyList) {
        Map<Key, PropertyContainerCachedEntity> result = new HashMap<>();

        Map<Key, CachedEntity> loadEntities = pool.loadEntities(keyList);
        // Each key the pool returns gets an entry, and a null raw entity maps to a null wrapper.
        for (Key key: loadEntities.keySet()){
            CachedEntity e = loadEntities.get(key);
            PropertyContainerCachedEntity wrapped = wrap(e);
            result.put(key, wrapped);
        }


        return result;
    }

    public List<PropertyContainerCachedEntity> getOrPool(List<Key> keyList) {
        loadEntities(keyList);
        // The keys are loaded first so get finds them in the pool. wrap returns null when there
        // are no results, so that case becomes an empty list.
        List<PropertyContainerCachedEntity> list = (List<PropertyContainerCachedEntity>) get(keyList);
        if (list==null) return Collections.emptyList();
        else return list;
    }


    public PropertyContainerCachedEntity get(Key entityKey) {
        return wrap(pool.get(entityKey));
    }
/**
	Also works with Embedded Entities
*/
    public PropertyContainerEntityBase get(GEFKey entityKey) {
        // Embedded entities are rebuilt from their owning entity with the core's schema on every
        // call and are never stored in wrappedEntities. Plain keys use the cached wrapper path.
        if (entityKey.isEmbeddedEntity()){
            CachedEntity owningEntity = pool.get(entityKey.getOwningEntityKey());
            return entityKey.getEntity(core.schema, owningEntity);
        } else {
            return get(entityKey.getOwningEntityKey());
        }
    }

    public List<? extends PropertyContainerCachedEntity> get(List<Key> entityKeys) {
        return wrap(pool.get(entityKeys));
    }


    /**
     Returns cached entities. Entities will be null if entity was looked up earlier and did not exist.
     Not suggested to keep entity list like this.
     */
    public  List<? extends PropertyContainerEntityBase> getByGEFKeys(List<GEFKey> entityKeys){
        List<PropertyContainerEntityBase> result = new ArrayList<>();
        for (GEFKey key:entityKeys) {
            result.add(get(key));
        }
        return result;
    }


    /**
     * Reflects only keys wrapped or registered here, not keys the inner pool holds without a
     * wrapper.
     */
    public boolean contains(Key key) {
        if (key == null) return false;
        if (wrappedEntities==null) return false;
        return wrappedEntities.containsKey(key);
    }
}
