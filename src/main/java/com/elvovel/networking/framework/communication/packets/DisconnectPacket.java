/*
 * Text packet plus a primitive temporary flag, which is false unless set.
 */
package com.elvovel.networking.framework.communication.packets;

public class DisconnectPacket extends TextPacket {

    private boolean temporary;

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }
}
