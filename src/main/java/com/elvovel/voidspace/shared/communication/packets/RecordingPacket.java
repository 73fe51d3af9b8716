/*
 * Packet pairing a command string with a raw SerializedDataList, each held in a private field
 * behind a getter and setter; unlike TimelinedRecordingPacket it extends plain AbstractPacket and
 * has no order number.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.networking.framework.communication.Packet;
import com.elvovel.networking.framework.communication.packets.AbstractPacket;

public class RecordingPacket extends AbstractPacket implements Packet {

	private String command;
	private SerializedDataList data;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public SerializedDataList getData() {
		return data;
	}

	public void setData(SerializedDataList data) {
		this.data = data;
	}

}
