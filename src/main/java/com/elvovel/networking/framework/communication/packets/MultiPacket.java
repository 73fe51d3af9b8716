/*
 * Packet wrapping one serialized data list through a getter and setter, adding no behaviour of its
 * own.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.json.shared.serialization.SerializedDataList;

public class MultiPacket extends AbstractPacket {
    private SerializedDataList data;

    public SerializedDataList getData() {
        return data;
    }

    public void setData(SerializedDataList data) {
        this.data = data;
    }
}
