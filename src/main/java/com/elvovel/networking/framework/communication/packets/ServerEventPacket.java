/*
 * Timelined packet for a server event with target, source, event type and arguments. Its base
 * order number, 1000, places it after EventPacket (900) and before TimelinedLambdaPacket.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.networking.framework.types.ServerEventType;
import com.elvovel.networking.framework.types.UPObjectReference;

public class ServerEventPacket extends AbstractTimelinedPacket {

    public static final int BASE_ORDER_NUMBER = 1000;

    private UPObjectReference target;
    private ServerEventType eventType;
    /**
     * A plain Object array rather than the SerializedDataList used by EventPacket. The getter and
     * setter pass the same array, so later changes to it show in the packet.
     */
    private Object[] arguments;
    private UPObjectReference source;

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

    public ServerEventType getEventType() {
        return eventType;
    }

    public void setEventType(ServerEventType eventType) {
        this.eventType = eventType;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public UPObjectReference getSource() {
        return source;
    }

    public void setSource(UPObjectReference source) {
        this.source = source;
    }
}
