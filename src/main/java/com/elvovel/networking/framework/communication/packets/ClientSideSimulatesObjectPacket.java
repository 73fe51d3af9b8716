/*
 * Timelined packet naming an object and a Boolean state, sorted with base order number 10.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.networking.framework.types.UPObjectReference;

public class ClientSideSimulatesObjectPacket extends AbstractTimelinedPacket {

    private UPObjectReference objectReference;
    private Boolean state;

    public UPObjectReference getObjectReference() {
        return objectReference;
    }

    @Override
    public int getBaseOrderNumber() {
        // In compareTo, 10 places this packet after CreateObjectPacket (0) and before
        // UpdateFieldPacket (50).
        return 10;
    }

    public void setObjectReference(UPObjectReference objectReference) {
        this.objectReference = objectReference;
    }

    public Boolean getState() {
        return state;
    }

    public void setState(Boolean state) {
        this.state = state;
    }
}
