/*
 * Exposes a plain map as a property container; a null map reads as empty and reports isNull, and
 * the first setProperty replaces it with a new HashMap.
 */
package com.elvovel.gef;

import java.util.HashMap;
import java.util.Map;

public class PropertyContainerMap extends PropertyContainerBase {

	/**
	 * Used as given rather than copied, so writes reach the caller's map, except after a null map
	 * has been replaced on the first write.
	 */
	Map<String, Object> map;
	
	public PropertyContainerMap(Map<String, Object> map) {
		this.map = map;
	}
	
	@Override
	public Object getProperty(String fieldName) {
		if(map == null) return null;
		return map.get(fieldName);
	}

	@Override
	public void setProperty(String fieldName, Object value) {
		if(map == null) map = new HashMap<String, Object>();
		map.put(fieldName, value);
	}

	@Override
	public boolean containsKey(String fieldName) {
		if(map == null) return false;
		return map.containsKey(fieldName);
	}

	@Override
	public boolean isNull() {
		return map == null;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	@Override
	public Map<String, Object> getProperties() {
		// Returns null while no map exists yet.
		return map;
	}
	
	@Override
	public void removeProperty(String fieldName) {
		if(map == null) return;
		map.remove(fieldName);
	}

}
