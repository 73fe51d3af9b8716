/*
 * Packet carrying a text message tagged with a MessageType and an Importance level; it also
 * implements the framework's InitializationPacket interface.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.InitializationPacket;
import com.elvovel.networking.framework.communication.packets.AbstractPacket;

public class MessagePacket extends AbstractPacket implements InitializationPacket {

    public enum MessageType {
        SYSTEM, GAME, SERVER_ERROR, CONNECTION_STATUS, NOTIFICATION
    }

    public MessageType messageType;
    public String message;
    public Importance importance;

    public enum Importance {
        LOW, MEDIUM, HIGH
    }

}
