package com.elvovel.cacheddatastore;

import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.FetchOptions;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.Query;
import com.google.appengine.api.datastore.Query.FilterOperator;
import com.google.appengine.api.datastore.Query.FilterPredicate;
import com.google.appengine.api.datastore.Transaction;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Random;

/**
 * A counter on a field of an entity, spread over several shard entities so that many writers do
 * not contend on one entity group. The value is the sum of the shards; a counter with no shards
 * has no value (null).
 */
public class ShardedCounterService {

    private static final String SHARD_KIND = "_ShardedCounterShard";
    private static final int DEFAULT_SHARD_COUNT = 5;
    private static final int RETRIES = 5;

    private final CachedDatastoreService ds;
    private final Random random = new Random();

    private ShardedCounterService(CachedDatastoreService ds) {
        this.ds = ds;
    }

    public static ShardedCounterService getInstance(CachedDatastoreService ds) {
        return new ShardedCounterService(ds);
    }

    private static String counterName(Key entityKey, String fieldName) {
        return KeyFactory.keyToString(entityKey) + "|" + fieldName;
    }

    private List<Entity> fetchShards(Key entityKey, String fieldName) {
        Query q = new Query(SHARD_KIND).setFilter(new FilterPredicate("counter", FilterOperator.EQUAL, counterName(entityKey, fieldName)));
        List<Entity> shards = new ArrayList<>();
        for (Entity e : ds.getRawDatastore().prepare(q).asIterable(FetchOptions.Builder.withDefaults()))
            shards.add(e);
        return shards;
    }

    /**
     * @return the sum of the shards, or null when the counter has never been set
     */
    public Long readCounter(Key entityKey, String fieldName) {
        List<Entity> shards = fetchShards(entityKey, fieldName);
        if (shards.isEmpty())
            return null;
        long sum = 0;
        for (Entity shard : shards)
            sum += (Long) shard.getProperty("count");
        return sum;
    }

    /**
     * Adds value to one shard picked at random among shardCount shards (5 when null).
     */
    public void incrementCounter(Key entityKey, String fieldName, long value, Integer shardCount) {
        int shards = shardCount == null || shardCount < 1 ? DEFAULT_SHARD_COUNT : shardCount;
        String counter = counterName(entityKey, fieldName);
        Key shardKey = KeyFactory.createKey(SHARD_KIND, counter + "|" + random.nextInt(shards));
        DatastoreService raw = ds.getRawDatastore();
        for (int attempt = 0; ; attempt++) {
            Transaction tx = raw.beginTransaction();
            try {
                Entity shard;
                try {
                    shard = raw.get(tx, shardKey);
                } catch (EntityNotFoundException e) {
                    shard = new Entity(shardKey);
                    shard.setProperty("counter", counter);
                    shard.setUnindexedProperty("count", 0L);
                }
                shard.setUnindexedProperty("count", (Long) shard.getProperty("count") + value);
                raw.put(tx, shard);
                tx.commit();
                return;
            } catch (ConcurrentModificationException e) {
                if (attempt >= RETRIES)
                    throw e;
            } finally {
                if (tx.isActive())
                    tx.rollback();
            }
        }
    }

    /**
     * Sets the counter to zero: its shards are removed and one shard holding 0 stays.
     */
    public void resetCounter(Key entityKey, String fieldName) {
        nullifyCounter(entityKey, fieldName);
        String counter = counterName(entityKey, fieldName);
        Entity shard = new Entity(KeyFactory.createKey(SHARD_KIND, counter + "|0"));
        shard.setProperty("counter", counter);
        shard.setUnindexedProperty("count", 0L);
        ds.getRawDatastore().put(shard);
    }

    /**
     * Removes every shard, so the counter reads null again.
     */
    public void nullifyCounter(Key entityKey, String fieldName) {
        List<Key> keys = new ArrayList<>();
        for (Entity shard : fetchShards(entityKey, fieldName))
            keys.add(shard.getKey());
        ds.getRawDatastore().delete(keys);
    }
}
