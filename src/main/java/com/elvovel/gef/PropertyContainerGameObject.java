package com.elvovel.gef;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gefcommon.shared.elements.GameObject;

import java.util.Map;

/**
 * Adapts a GameObject. Field names may address an aspect's property as aspect:field.
 */
public class PropertyContainerGameObject extends PropertyContainerEntityBase {

	final GameObject gameObject;
	
	public PropertyContainerGameObject(GameObject gameObject) {
		this.gameObject = gameObject;
	}
	
	public GameObject getGameObject() {
		return gameObject;
	}
	
	@Override
	public Object getProperty(String fieldName) {
		Object fieldValue = null;
		if(fieldName.contains(":"))
		{
			// The field name is of the form aspectname:fieldname.
			// For example: if the field name was passed as PropertyBase:name then
			// the property name 'name' will be obtained from the 'PropertyBase' aspect.
			String[] parts = fieldName.split(":");
			// split drops trailing empty parts, so "a:" gives one part and is rejected, and
			// "a:b:c" gives three and is rejected.
			if(parts.length != 2) throw new IllegalArgumentException("Invalid field name '" + fieldName + "' - Only 1 colon should exist in the field name.");
			
			final String aspectName = parts[0];
			final String aspectFieldName = parts[1];
			
			// A missing aspect reads as null rather than throwing.
			if(gameObject.getAspect(aspectName) == null) {
				fieldValue = null;
			} else {
				fieldValue = gameObject.getAspect(aspectName).getProperty(aspectFieldName);
			}
			
		} else {
			fieldValue = gameObject.getProperty(fieldName);
		}
		return fieldValue;
	}

	@Override
	public void setProperty(String fieldName, Object value) {
		
		if(fieldName.contains(":"))
		{
			// The field name is of the form aspectname:fieldname.
			// For example: if the field name was passed as PropertyBase:name then
			// the property name 'name' will be set on the 'PropertyBase' aspect.
			String[] parts = fieldName.split(":");
			if(parts.length != 2) throw new IllegalArgumentException("Invalid field name '" + fieldName + "' - Only 1 colon should exist in the field name.");
			
			final String aspectName = parts[0];
			final String aspectFieldName = parts[1];
			
			// A write to a missing aspect is silently dropped.
			if(gameObject.getAspect(aspectName) != null)
				gameObject.getAspect(aspectName).setProperty(aspectFieldName, value);
			
		} else {
			gameObject.setProperty(fieldName, value);
		}
	}

	@Override
	public boolean containsKey(String fieldName) {
		
		if(fieldName.contains(":"))
		{
			// The field name is of the form aspectname:fieldname.
			// For example: if the field name was passed as PropertyBase:name then
			// the property name 'name' will be looked up in the 'PropertyBase' aspect.
			String[] parts = fieldName.split(":");
			if(parts.length != 2) throw new IllegalArgumentException("Invalid field name '" + fieldName + "' - Only 1 colon should exist in the field name.");
			
			final String aspectName = parts[0];
			final String aspectFieldName = parts[1];
			
			// A missing aspect means the field is absent.
			if(gameObject.getAspect(aspectName) == null) return false;
			
			return gameObject.getAspect(aspectName).getPropertyNames().contains(aspectFieldName);
		}

		return gameObject.getPropertyNames().contains(fieldName);
	}

	@Override
	public boolean isNull() {
		return gameObject == null;
	}

	@Override
	public Map<String, Object> getProperties() {
		throw new RuntimeException("Method not yet implemented");
	}
	
	@Override
	public void removeProperty(String fieldName) {
		throw new RuntimeException("Method not yet implemented");
	}

	public GameObject getRawEntity() {
		return gameObject;
	}
	
	/**
	 * GameObject containers have no datastore key or owner, so putEntities, deleteEntities and
	 * toString cannot be used with them.
	 */
	@Override
	public Key getOwningEntityKey() {
		throw new RuntimeException("GameObject property containers do not implement this method.");
	}

	@Override
	public CachedEntity getOwningEntity() {
		throw new RuntimeException("GameObject property containers do not implement this method.");
	}

	@Override
	public Object getUnwrappedEntity() {
		return gameObject;
	}

	@Override
	public GEFKey getKey() {
		throw new RuntimeException("GameObject property containers do not implement this method.");
	}

	@Override
	public String getKind() {
		return gameObject.getSchemaKind();
	}

	/**
	 * The manual setters go straight to the GameObject. They do not apply the aspect:field syntax,
	 * and no indexing distinction is made.
	 */
	@Override
	public void setUnindexedPropertyManually(String fieldName, Object value) {
		gameObject.setProperty(fieldName, value);
	}

    @Override
    public void setPropertyManually(String fieldName, Object value) {
        gameObject.setProperty(fieldName, value);
    }

}
