/*
 * Map-backed entity container with no datastore entity behind it: key, owner and unwrapped entity
 * are all null, indexed and unindexed writes both go into the same map, and isNull is always
 * false.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;

import java.util.HashMap;
import java.util.Map;

public class PropertyContainerEntityTest extends PropertyContainerEntityBase {

	/**
	 * getProperties returns this map itself, so changes made through it are seen by the container.
	 */
	Map<String, Object> properties = new HashMap<String, Object>();
	
	/**
	 * Stays null with the no-argument constructor, in which case getKindFor and getSchemaEntity
	 * pass null as the kind.
	 */
	String kind = null;
	
	public PropertyContainerEntityTest() {
	}

	public PropertyContainerEntityTest(String kind) {
		this.kind = kind;
	}

	@Override
	public Key getOwningEntityKey() {
		return null;
	}

	@Override
	public CachedEntity getOwningEntity() {
		return null;
	}

	@Override
	public Object getUnwrappedEntity() {
		return null;
	}

	@Override
	public GEFKey getKey() {
		return null;
	}

	@Override
	public String getKind() {
		return kind;
	}

	@Override
	public Object getProperty(String fieldName) {
		return properties.get(fieldName);
	}

	@Override
	public void setProperty(String fieldName, Object value) {
		properties.put(fieldName, value);
	}

	@Override
	public boolean containsKey(String fieldName) {
		return properties.containsKey(fieldName);
	}

	@Override
	public boolean isNull() {
		return false;
	}

	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}
	
	@Override
	public void removeProperty(String fieldName) {
		properties.remove(fieldName);
	}

	@Override
	public void setUnindexedPropertyManually(String fieldName, Object value) {
		properties.put(fieldName, value);
	}

    @Override
    public void setPropertyManually(String fieldName, Object value) {
        properties.put(fieldName, value);
    }

}
