/*
 * Older thin wrapper pairing a CachedEntity with its key. The key is read once at construction and
 * never changes. The Key constructor makes a fresh CachedEntity for that key, and getId returns
 * the key's numeric ID.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;

/**
 * OBSOLETE: use PropertyContainerEntityBase
 */
@Deprecated
public class GEFEntity {

    protected final CachedEntity entity;
    protected final Key key;

    public GEFEntity(Key key) {
        this.entity = new CachedEntity(key);
        this.key = key;
    }

    public GEFEntity(CachedEntity entity) {
        this.entity = entity;
        this.key = entity.getKey();
    }

    public Long getId() {
        return this.key.getId();
    }

    public Key getKey() {
        return this.key;
    }

    public CachedEntity getRawEntity() {
        return this.entity;
    }

}
