/*
 * Builds one- or two-predicate queries on a kind and hands them to CachedDatastoreService, so
 * every result comes straight from a datastore query, never from memcache. The list overloads that
 * take no limit use DEFAULT_LIMIT, the key overloads return keys from a keys-only query, and the
 * count overloads count with no limit. Two-field overloads join their predicates with AND.
 */
package com.elvovel.cacheddatastore;

import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.Query;
import com.google.appengine.api.datastore.Query.CompositeFilterOperator;
import com.google.appengine.api.datastore.Query.FilterOperator;
import com.google.appengine.api.datastore.Query.FilterPredicate;

import java.util.List;

/**
 * Shorthands for the usual "entities of a kind where a field equals a value" queries.
 */
public class QueryHelper {

    /** The limit used when the caller gives none. */
    private static final int DEFAULT_LIMIT = 1000;

    /**
     * Every query built here runs on this service.
     */
    private final CachedDatastoreService ds;

    public QueryHelper(CachedDatastoreService ds) {
        this.ds = ds;
    }

    public List<CachedEntity> getFilteredList(String kind, int limit) {
        // There is no filter: up to limit entities of the kind, in the datastore's default order.
        return ds.fetchAsList(new Query(kind), limit);
    }

    public List<CachedEntity> getFilteredList(String kind, String fieldName, Object equalToValue) {
        // At most DEFAULT_LIMIT entities are returned; any further matches are silently left out.
        return ds.fetchAsList(query(kind, new FilterPredicate(fieldName, FilterOperator.EQUAL, equalToValue)), DEFAULT_LIMIT);
    }

    public List<CachedEntity> getFilteredList(String kind, String fieldName, Object equalToValue, String fieldName2, Object equalToValue2) {
        // Both equalities must hold for an entity to match.
        return ds.fetchAsList(query(kind, CompositeFilterOperator.and(
                new FilterPredicate(fieldName, FilterOperator.EQUAL, equalToValue),
                new FilterPredicate(fieldName2, FilterOperator.EQUAL, equalToValue2))), DEFAULT_LIMIT);
    }

    /**
     * @param sortFieldName when not null, the results are sorted ascending on this field
     */
    public List<CachedEntity> getFilteredList(String kind, int limit, String sortFieldName, String fieldName, FilterOperator operator, Object value) {
        // The operator is taken from the caller, unlike the equality-only overloads.
        Query q = query(kind, new FilterPredicate(fieldName, operator, value));
        if (sortFieldName != null)
            q.addSort(sortFieldName);
        return ds.fetchAsList(q, limit);
    }

    public List<Key> getFilteredList_Keys(String kind, String fieldName, Object equalToValue) {
        // Delegates with DEFAULT_LIMIT, so at most 1000 keys come back.
        return getFilteredList_Keys(kind, DEFAULT_LIMIT, fieldName, equalToValue);
    }

    public List<Key> getFilteredList_Keys(String kind, int limit, String fieldName, Object equalToValue) {
        return ds.fetchKeysAsList(query(kind, new FilterPredicate(fieldName, FilterOperator.EQUAL, equalToValue)), limit);
    }

    public long getFilteredList_Count(String kind, String fieldName, FilterOperator operator, Object value) {
        // The count is taken over every match, with no DEFAULT_LIMIT.
        return ds.countEntities(query(kind, new FilterPredicate(fieldName, operator, value)));
    }

    public long getFilteredList_Count(String kind, String fieldName, FilterOperator operator, Object value,
            String fieldName2, FilterOperator operator2, Object value2) {
        return ds.countEntities(query(kind, CompositeFilterOperator.and(
                new FilterPredicate(fieldName, operator, value),
                new FilterPredicate(fieldName2, operator2, value2))));
    }

    private static Query query(String kind, Query.Filter filter) {
        // setFilter returns the query itself, which allows the one-line build.
        return new Query(kind).setFilter(filter);
    }
}
