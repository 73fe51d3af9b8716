package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.packets.AbstractPacket;

/**
 * A chat message. destUserName names the receiver of a whisper and is null for a message to
 * everyone; objectId identifies the sender's object.
 */
public class ChatPacket extends AbstractPacket {

    private String objectId;
    private String destUserName;
    private String message;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getDestUserName() {
        return destUserName;
    }

    public void setDestUserName(String destUserName) {
        this.destUserName = destUserName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
