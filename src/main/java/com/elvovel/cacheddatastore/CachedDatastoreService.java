/*
 * Every cache entry is addressed by cacheKey, so single and batch gets, puts and deletes all reach
 * the same memcache entries for a given datastore key. Gets try memcache, fall back to the
 * datastore and store what they find; the batch get splits the keys into hits and misses and
 * fetches all misses in one datastore call. Puts write the datastore first and then cache the
 * entity; deletes clear the cache first. fetchAsIterable has a cached mode, which runs a keys-only
 * copy of the query and reads each entity through getIfExists; copyAsKeysOnly also serves the key
 * and count queries.
 */
package com.elvovel.cacheddatastore;

import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.FetchOptions;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.PreparedQuery;
import com.google.appengine.api.datastore.Query;
import com.google.appengine.api.memcache.MemcacheService;
import com.google.appengine.api.memcache.MemcacheServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The App Engine datastore with memcache in front of it. Gets by key read memcache first and fill
 * it on a miss; puts and deletes write through to both. Queries always run on the datastore.
 */
public class CachedDatastoreService {

    /**
     * Changing this prefix leaves existing cache entries unreachable, because every lookup goes
     * through cacheKey.
     */
    private static final String CACHE_PREFIX = "CE:";

    private final DatastoreService ds;
    private final MemcacheService mc;

    public CachedDatastoreService() {
        this(DatastoreServiceFactory.getDatastoreService(), MemcacheServiceFactory.getMemcacheService());
    }

    public CachedDatastoreService(DatastoreService ds, MemcacheService mc) {
        this.ds = ds;
        this.mc = mc;
    }

    public MemcacheService getMC() {
        return mc;
    }

    /**
     * Package-private access to the uncached datastore; ShardedCounterService writes through it,
     * and such writes never touch memcache.
     */
    DatastoreService getRawDatastore() {
        return ds;
    }

    private static String cacheKey(Key key) {
        // keyToString gives a string unique to each key, so equal keys share one cache entry.
        return CACHE_PREFIX + KeyFactory.keyToString(key);
    }

    // ***** Gets *****

    public CachedEntity get(Key key) throws EntityNotFoundException {
        // A null key also ends here, since getIfExists answers null for it.
        CachedEntity result = getIfExists(key);
        if (result == null)
            throw new EntityNotFoundException(key);
        return result;
    }

    /**
     * @return null when no entity has the key
     */
    public CachedEntity getIfExists(Key key) {
        if (key == null)
            return null;
        Entity cached = (Entity) mc.get(cacheKey(key));
        if (cached != null)
            return CachedEntity.wrap(cached);
        try {
            // Only entities that exist are cached; a missing key goes to the datastore on every
            // call.
            Entity entity = ds.get(key);
            mc.put(cacheKey(key), entity);
            return CachedEntity.wrap(entity);
        } catch (EntityNotFoundException e) {
            return null;
        }
    }

    /**
     * @return one element per key, in the keys' order; null where no entity has the key
     */
    public List<CachedEntity> get(Collection<Key> keys) {
        List<CachedEntity> result = new ArrayList<>();
        if (keys == null || keys.isEmpty())
            return result;

        // The map drops duplicate keys, so each distinct key is looked up once; null keys are
        // skipped here and reappear as null results below.
        Map<String, Key> cacheKeys = new HashMap<>();
        for (Key key : keys)
            if (key != null)
                cacheKeys.put(cacheKey(key), key);
        // getAll returns entries only for the keys it holds, so a missing entry counts as a cache
        // miss.
        Map<String, Object> cached = mc.getAll(cacheKeys.keySet());

        Map<Key, Entity> found = new HashMap<>();
        Set<Key> missing = new LinkedHashSet<>();
        for (Map.Entry<String, Key> e : cacheKeys.entrySet()) {
            Object value = cached.get(e.getKey());
            if (value != null)
                found.put(e.getValue(), (Entity) value);
            else
                missing.add(e.getValue());
        }
        if (!missing.isEmpty()) {
            // The returned map has entries only for keys that exist; absent keys stay unmapped, so
            // found.get gives null for them later.
            Map<Key, Entity> fetched = ds.get(missing);
            Map<String, Entity> toCache = new HashMap<>();
            for (Entity entity : fetched.values())
                toCache.put(cacheKey(entity.getKey()), entity);
            mc.putAll(toCache);
            found.putAll(fetched);
        }

        // The loop walks the caller's collection, not the deduplicated map, so order and
        // duplicates survive: keys [A, null, A] with A stored give [A, null, A].
        for (Key key : keys)
            result.add(key == null ? null : CachedEntity.wrap(found.get(key)));
        return result;
    }

    /**
     * Like get(Collection) but leaves out the keys that have no entity.
     */
    public List<CachedEntity> fetchEntitiesFromKeys(Collection<Key> keys) {
        List<CachedEntity> result = new ArrayList<>();
        for (CachedEntity entity : get(keys))
            if (entity != null)
                result.add(entity);
        return result;
    }

    /**
     * An id the datastore will not hand out to another entity of this kind.
     */
    public Long getPreallocatedIdFor(String kind) {
        // One id is allocated, and the start of the one-id range is that id.
        return ds.allocateIds(kind, 1).getStart().getId();
    }

    // ***** Puts and deletes *****

    public Key put(CachedEntity entity) {
        // The datastore completes an incomplete key during put, so the returned key, not the one
        // before the call, names the cache entry.
        Key key = ds.put(entity.getEntity());
        mc.put(cacheKey(key), entity.getEntity());
        return key;
    }

    public List<Key> put(Collection<CachedEntity> entities) {
        List<Key> keys = new ArrayList<>();
        // Null entities are skipped, so the returned keys match the non-null entries in order and
        // may be fewer than the input.
        if (entities == null || entities.isEmpty())
            return keys;
        List<Entity> raw = new ArrayList<>();
        for (CachedEntity entity : entities)
            if (entity != null)
                raw.add(entity.getEntity());
        // The batch put completes each entity's key, so entity.getKey() below already holds the
        // assigned id.
        keys = ds.put(raw);
        Map<String, Entity> toCache = new HashMap<>();
        for (Entity entity : raw)
            toCache.put(cacheKey(entity.getKey()), entity);
        mc.putAll(toCache);
        return keys;
    }

    public void delete(Key key) {
        // The cache entry is removed before the datastore delete; if that delete fails, the next
        // get simply reloads the entity.
        mc.delete(cacheKey(key));
        ds.delete(key);
    }

    public void delete(Collection<Key> keys) {
        if (keys == null || keys.isEmpty())
            return;
        List<String> cacheKeys = new ArrayList<>();
        for (Key key : keys)
            cacheKeys.add(cacheKey(key));
        mc.deleteAll(cacheKeys);
        ds.delete(keys);
    }

    // ***** Queries *****

    public List<CachedEntity> fetchAsList(Query query, int limit) {
        List<CachedEntity> result = new ArrayList<>();
        // The entities come straight from the query and are not written to memcache.
        for (Entity entity : ds.prepare(query).asIterable(FetchOptions.Builder.withLimit(limit)))
            result.add(CachedEntity.wrap(entity));
        return result;
    }

    /**
     * @return the only entity the query finds, or null when it finds none
     * @throws IllegalStateException when it finds more than one
     */
    public CachedEntity fetchSingleEntity(Query query) {
        // Fetching two is enough to tell "one" from "more than one" without reading further
        // results.
        List<CachedEntity> result = fetchAsList(query, 2);
        if (result.isEmpty())
            return null;
        if (result.size() > 1)
            throw new IllegalStateException("More than one entity was found for a query that expects one: " + query);
        return result.get(0);
    }

    /**
     * With noCache the entities come straight from the query; otherwise the query fetches keys
     * only and the entities are read through the cache as the iteration reaches them.
     */
    public Iterable<CachedEntity> fetchAsIterable(Query query, boolean noCache) {
        if (noCache) {
            final Iterable<Entity> entities = ds.prepare(query).asIterable();
            // Each iterator() call creates a new iterator over the prepared query's results.
            return () -> {
                final Iterator<Entity> it = entities.iterator();
                return new Iterator<CachedEntity>() {
                    @Override public boolean hasNext() { return it.hasNext(); }
                    @Override public CachedEntity next() { return CachedEntity.wrap(it.next()); }
                };
            };
        }
        // Only keys come back from the query; each entity body is read through the cache.
        Query keysQuery = copyAsKeysOnly(query);
        final Iterable<Entity> keyEntities = ds.prepare(keysQuery).asIterable();
        return () -> {
            final Iterator<Entity> it = keyEntities.iterator();
            return new Iterator<CachedEntity>() {
                // This holds one entity read ahead; null means nothing is buffered.
                private CachedEntity next;

                @Override
                public boolean hasNext() {
                    // An entity deleted between the key query and its get is skipped.
                    while (next == null && it.hasNext())
                        next = getIfExists(it.next().getKey());
                    return next != null;
                }

                @Override
                public CachedEntity next() {
                    // Calling hasNext here lets next() work without a prior hasNext and ends the
                    // iteration with NoSuchElementException.
                    if (!hasNext())
                        throw new java.util.NoSuchElementException();
                    CachedEntity result = next;
                    // Clearing the buffer makes the following hasNext read the next key.
                    next = null;
                    return result;
                }
            };
        };
    }

    public List<Key> fetchKeysAsList(Query query, int limit) {
        List<Key> result = new ArrayList<>();
        // The keys-only copy means no entity bodies are transferred; at most limit keys are
        // returned.
        for (Entity entity : ds.prepare(copyAsKeysOnly(query)).asIterable(FetchOptions.Builder.withLimit(limit)))
            result.add(entity.getKey());
        return result;
    }

    public long countEntities(Query query) {
        PreparedQuery pq = ds.prepare(copyAsKeysOnly(query));
        // The count runs on a keys-only copy with default fetch options, so no limit is applied.
        return pq.countEntities(FetchOptions.Builder.withDefaults());
    }

    private static Query copyAsKeysOnly(Query query) {
        // Only the kind, ancestor, filter and sort order are carried over; any other setting of
        // the original query is dropped.
        Query copy = query.getAncestor() == null ? new Query(query.getKind()) : new Query(query.getKind(), query.getAncestor());
        copy.setFilter(query.getFilter());
        for (Query.SortPredicate sort : query.getSortPredicates())
            copy.addSort(sort.getPropertyName(), sort.getDirection());
        return copy.setKeysOnly();
    }
}
