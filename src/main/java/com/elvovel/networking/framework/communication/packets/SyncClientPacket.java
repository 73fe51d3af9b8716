package com.elvovel.networking.framework.communication.packets;

import com.elvovel.networking.framework.communication.SyncData;

/**
 * The server's changes for the ticks from startTick to endTick (client ticks), sent to one
 * client.
 */
public class SyncClientPacket extends AbstractPacket {

    private Integer startTick;
    private Integer endTick;
    private SyncData data;

    public Integer getStartTick() {
        return startTick;
    }

    public void setStartTick(Integer startTick) {
        this.startTick = startTick;
    }

    public Integer getEndTick() {
        return endTick;
    }

    public void setEndTick(Integer endTick) {
        this.endTick = endTick;
    }

    public SyncData getData() {
        return data;
    }

    public void setData(SyncData data) {
        this.data = data;
    }
}
