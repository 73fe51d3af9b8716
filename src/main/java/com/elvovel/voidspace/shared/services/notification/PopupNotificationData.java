/*
 * Holds a notification's title and caption lines and turns them into JSON through the serializer.
 */
package com.elvovel.voidspace.shared.services.notification;

import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;

import java.util.List;

public class PopupNotificationData {

	public String title;
	public List<String> caption;

	// Exposed Methods
	public JSONObject toJSON() {
		// The serialized form of this object is cast to a string-keyed map, and that map's JSON
		// object is returned.
		final SerializedDataMap<String, Object> serializedDataMap = (SerializedDataMap<String, Object>) SerializerFactory.serialize(this);
		return serializedDataMap.getSerializedJsonObject();
	}
	
}
