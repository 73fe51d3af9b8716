package com.elvovel.json.shared.serialization;

public interface Serializer {

	/**
	 * Deserializes a data Map/List structure into the desired object type
	 */
	public <T> T deserialize(Object data, Class<T> targetClass);
	
	/**
	 * The counterpart of deserialize: turns an object into data.
	 */
	public Object serialize(Object data);

}
