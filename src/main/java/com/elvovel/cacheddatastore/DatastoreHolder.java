package com.elvovel.cacheddatastore;

/**
 * The one CachedDatastoreService of the application. The App Engine services it wraps pick up the
 * API environment of the calling thread on each call, so one instance serves every request.
 */
public class DatastoreHolder {

    private static volatile CachedDatastoreService datastore;

    public static CachedDatastoreService getDatastore() {
        CachedDatastoreService ds = datastore;
        if (ds == null) {
            synchronized (DatastoreHolder.class) {
                if (datastore == null)
                    datastore = new CachedDatastoreService();
                ds = datastore;
            }
        }
        return ds;
    }

    public static CachedDatastoreService getDs() {
        return getDatastore();
    }
}
