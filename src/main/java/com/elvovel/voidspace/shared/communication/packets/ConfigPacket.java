/*
 * Wraps a SerializedDataMap as the packet payload, with a getter, a setter and a String-typed view
 * of the same map.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.networking.framework.communication.Packet;
import com.elvovel.networking.framework.communication.packets.AbstractPacket;

public class ConfigPacket extends AbstractPacket implements Packet {

	private SerializedDataMap data;

	public SerializedDataMap getData() {
		return data;
	}

	public void setData(SerializedDataMap data) {
		this.data = data;
	}
	
	/**
	 * Returns the same stored map as getData, typed with String keys and values; its contents are
	 * not examined here.
	 */
	public SerializedDataMap<String, String> getDataChecked() {
		return data;
	}

}
