/*
 * Timelined packet describing a network event: target and source references, event type,
 * serialized arguments, a sync index and a flag about starting a running event. Its base order
 * number, 900, sorts it after creation (0), field updates (50) and removal (100), and before
 * ServerEventPacket (1000).
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.networking.framework.types.NetworkEventType;
import com.elvovel.networking.framework.types.UPObjectReference;

public class EventPacket extends AbstractTimelinedPacket {

    /**
     * Public so other code can read the ordering value; compareTo reaches it through
     * getBaseOrderNumber.
     */
    public static final int BASE_ORDER_NUMBER = 900;

    private UPObjectReference target;
    private NetworkEventType eventType;
    private SerializedDataList arguments;
    /**
     * syncIndex and startRunningEvent are boxed, so they are null when the sender never set them.
     */
    private Integer syncIndex;
    private UPObjectReference source;
    private Boolean startRunningEvent;

    public UPObjectReference getTarget() {
        return target;
    }

    @Override
    public int getBaseOrderNumber() {
        return BASE_ORDER_NUMBER;
    }

    public void setTarget(UPObjectReference target) {
        this.target = target;
    }

    public NetworkEventType getEventType() {
        return eventType;
    }

    public void setEventType(NetworkEventType eventType) {
        this.eventType = eventType;
    }

    public SerializedDataList getArguments() {
        return arguments;
    }

    public void setArguments(SerializedDataList arguments) {
        this.arguments = arguments;
    }

    public Integer getSyncIndex() {
        return syncIndex;
    }

    public void setSyncIndex(Integer syncIndex) {
        this.syncIndex = syncIndex;
    }

    public UPObjectReference getSource() {
        return source;
    }

    public void setSource(UPObjectReference source) {
        this.source = source;
    }

    public Boolean getStartRunningEvent() {
        return startRunningEvent;
    }

    public void setStartRunningEvent(Boolean startRunningEvent) {
        this.startRunningEvent = startRunningEvent;
    }
}
