/*
 * Text packet carrying a tick, a checksum and a serialized data map.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.json.shared.serialization.SerializedDataMap;

public class ActionDebuggerPacket extends TextPacket {

    private Integer tick;
    private String checksum;
    private SerializedDataMap dataMap;

    public Integer getTick() {
        return tick;
    }

    public void setTick(Integer tick) {
        this.tick = tick;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public SerializedDataMap getDataMap() {
        return dataMap;
    }

    /**
     * Returns the same raw map as getDataMap, only typed as String to String; nothing converts or
     * checks the entries.
     */
    public SerializedDataMap<String, String> getDataMapChecked(){
        return this.dataMap;
    }

    public void setDataMap(SerializedDataMap dataMap) {
        this.dataMap = dataMap;
    }
}
