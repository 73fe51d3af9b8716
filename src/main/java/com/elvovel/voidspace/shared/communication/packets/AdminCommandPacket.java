package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.packets.AbstractPacket;

/**
 * An admin console command the client could not run itself, sent to the server with the sending
 * user and the uid of the selected object (null when nothing is selected).
 */
public class AdminCommandPacket extends AbstractPacket {

    private String userName;
    private String objectId;
    private String command;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
