/*
 * A Serializer that adds a no-argument initializeSerializer setup call.
 */
package com.elvovel.json.shared.serialization;

public interface AutoSerializer extends Serializer {
	
	public void initializeSerializer();
	
}
