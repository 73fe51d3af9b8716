/*
 * Timelined counterpart of RecordingPacket: the same command string and SerializedDataList payload
 * behind getters and setters, but extending AbstractTimelinedPacket.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.networking.framework.communication.packets.AbstractTimelinedPacket;

public class TimelinedRecordingPacket extends AbstractTimelinedPacket {

    private String command;
    private SerializedDataList data;

    public String getCommand() {
        return command;
    }

    /**
     * Fixed base order number of 800, lower than the 1000 used by HeartbeatRequestPacket.
     */
    @Override
    public int getBaseOrderNumber() {
        return 800;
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
