/*
 * Wraps a CachedEntity so it can be read and written through the property container interface;
 * every accessor forwards to the wrapped entity, which serves as both the container and its own
 * owning entity.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;

import java.util.Map;

public class PropertyContainerCachedEntity extends PropertyContainerEntityBase {

	final protected CachedEntity entity;
	final protected GEFKey key;
	
	public PropertyContainerCachedEntity(CachedEntity entity) {
		this.entity = entity;
		// The GEFKey is built once from the entity's datastore key with a null second argument,
		// where embedded containers pass a field path instead; the entity must be non-null because
		// it is dereferenced here.
		this.key =  new GEFKey(entity.getKey(),null);
	}

	@Override
	public Object getProperty(String fieldName) {
		return entity.getProperty(fieldName);
	}

	@Override
	public void setProperty(String fieldName, Object value) {
		entity.setProperty(fieldName, value);
	}

	@Override
	public boolean containsKey(String fieldName) {
		return entity.getProperties().containsKey(fieldName);
	}

	@Override
	public boolean isNull() {
		return entity == null;
	}

	@Override
	public String getKind() {
		return entity.getKind();
	}

	@Override
	public GEFKey getKey() {
		return key;
	}

	public Key getEntityKey() {
		return entity.getKey();
	}

    @Override
    public Key getOwningEntityKey() {
        return entity.getKey();
    }

    @Override
    public CachedEntity getOwningEntity() {
        return entity;
    }

    @Override
    public void setUnindexedPropertyManually(String fieldName, Object value) {
        entity.setUnindexedPropertyManually(fieldName, value);
    }

    @Override
    public void setPropertyManually(String fieldName, Object value) {
        entity.setPropertyManually(fieldName, value);
    }

	@Override
	public Object getUnwrappedEntity() {
		return entity;
	}

	@Override
	public Map<String, Object> getProperties() {
		return entity.getProperties();
	}
	
	@Override
	public void removeProperty(String fieldName) {
		entity.removeProperty(fieldName);
	}
}
