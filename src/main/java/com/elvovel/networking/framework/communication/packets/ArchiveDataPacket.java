/*
 * Packet that carries one serialized data map through a plain getter and setter, with no
 * processing of its own.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.json.shared.serialization.SerializedDataMap;

public class ArchiveDataPacket extends AbstractPacket {

    private SerializedDataMap data;

    public SerializedDataMap getData() {
        return data;
    }

    public void setData(SerializedDataMap data) {
        this.data = data;
    }
}
