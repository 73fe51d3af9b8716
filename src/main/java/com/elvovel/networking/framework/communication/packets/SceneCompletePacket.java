/*
 * Packet gathering a universe tick, a user reference, a client type string, serialized timelined
 * packets and a map of system events. It extends AbstractPacket directly, so it is not ordered on
 * the timeline itself, even though it carries timelined packets in serialized form.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.networking.framework.types.UPObjectReference;

public class SceneCompletePacket extends AbstractPacket {

    /**
     * A Long, unlike the Integer ticks of timelined packets, and null when unset.
     */
    private Long universeTick;
    private UPObjectReference user;
    private String clientType;
    private SerializedDataList timelinedPackets;
    private SerializedDataMap systemEvents;

    public Long getUniverseTick() {
        return universeTick;
    }

    public void setUniverseTick(Long universeTick) {
        this.universeTick = universeTick;
    }

    public UPObjectReference getUser() {
        return user;
    }

    public void setUser(UPObjectReference user) {
        this.user = user;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public SerializedDataList getTimelinedPackets() {
        return timelinedPackets;
    }

    public void setTimelinedPackets(SerializedDataList timelinedPackets) {
        this.timelinedPackets = timelinedPackets;
    }

    public SerializedDataMap getSystemEvents() {
        return systemEvents;
    }

    public void setSystemEvents(SerializedDataMap systemEvents) {
        this.systemEvents = systemEvents;
    }
}
