package com.elvovel.cacheddatastore;

import com.google.appengine.api.datastore.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gathers the keys a page will need and fetches them in one batch. Each key is fetched at most
 * once; a key that has no entity is remembered as absent (get answers null for it).
 */
public class EntityPool {

    private final CachedDatastoreService ds;
    private final Map<Key, CachedEntity> pool = new HashMap<>();
    private final Set<Key> queue = new LinkedHashSet<>();

    public EntityPool(CachedDatastoreService ds) {
        this.ds = ds;
    }

    public void addEntityDirectly(CachedEntity entity) {
        if (entity == null)
            return;
        pool.put(entity.getKey(), entity);
        queue.remove(entity.getKey());
    }

    public void addNullEntityDirectly(Key key) {
        if (key == null)
            return;
        pool.put(key, null);
        queue.remove(key);
    }

    /**
     * Each argument may be a Key, or a collection or array of them (nested to any depth); nulls
     * are ignored.
     */
    public void addToQueue(Object... keyList) {
        if (keyList == null)
            return;
        for (Object o : keyList)
            collectKeys(o, queue);
    }

    /**
     * Queues the given keys, fetches everything still queued, and answers the entities of the
     * given keys (null values for those that have none). With no keys given, answers everything
     * the fetch loaded.
     */
    public Map<Key, CachedEntity> loadEntities(Object... keyList) {
        Set<Key> requested = new LinkedHashSet<>();
        if (keyList != null)
            for (Object o : keyList)
                collectKeys(o, requested);
        queue.addAll(requested);

        List<Key> toFetch = new ArrayList<>();
        for (Key key : queue)
            if (!pool.containsKey(key))
                toFetch.add(key);
        queue.clear();

        Map<Key, CachedEntity> result = new HashMap<>();
        if (!toFetch.isEmpty()) {
            List<CachedEntity> fetched = ds.get(toFetch);
            for (int i = 0; i < toFetch.size(); i++) {
                pool.put(toFetch.get(i), fetched.get(i));
                if (requested.isEmpty())
                    result.put(toFetch.get(i), fetched.get(i));
            }
        }
        for (Key key : requested)
            result.put(key, pool.get(key));
        return result;
    }

    public CachedEntity get(Key key) {
        if (key == null)
            return null;
        if (!pool.containsKey(key))
            loadEntities(key);
        return pool.get(key);
    }

    /**
     * @return one element per key, in order; null where there is no entity
     */
    public List<CachedEntity> get(List<Key> keys) {
        List<CachedEntity> result = new ArrayList<>();
        if (keys == null)
            return result;
        loadEntities(keys);
        for (Key key : keys)
            result.add(key == null ? null : pool.get(key));
        return result;
    }

    private static void collectKeys(Object o, Set<Key> into) {
        if (o == null)
            return;
        if (o instanceof Key) {
            into.add((Key) o);
        } else if (o instanceof Iterable) {
            for (Object element : (Iterable<?>) o)
                collectKeys(element, into);
        } else if (o instanceof Object[]) {
            for (Object element : (Object[]) o)
                collectKeys(element, into);
        } else {
            throw new IllegalArgumentException("Unhandled type: " + o.getClass().getSimpleName());
        }
    }
}
