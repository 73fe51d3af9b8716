/*
 * Base for property containers: subclasses supply the single-field get, set, contains and remove
 * operations, and bulk copying from a map is built on top of setProperty.
 */
package com.elvovel.gef;

import java.util.Map;

public abstract class PropertyContainerBase implements IPropertyContainer {

	@Override
	public abstract Object getProperty(String fieldName);

	@Override
	public abstract void setProperty(String fieldName, Object value);

	@Override
	public abstract boolean containsKey(String fieldName);

	@Override
	public abstract boolean isNull();
	
	@Override
	public abstract void removeProperty(String fieldName);

	@Override
	public void addAllMap(Map<String, Object> properties) {
		if(properties == null) return;
		for(String key : properties.keySet())
		{
			this.setProperty(key, properties.get(key));
		}
	}

	@Override
	public abstract Map<String, Object> getProperties();
}
