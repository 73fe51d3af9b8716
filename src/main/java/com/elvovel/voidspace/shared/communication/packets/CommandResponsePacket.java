/*
 * Packet pairing a string id with a ClientCommandResponseWrapper, both public fields that start
 * null until assigned directly.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.packets.AbstractPacket;
import com.elvovel.voidspace.shared.commands.ClientCommandResponseWrapper;

public class CommandResponsePacket extends AbstractPacket {

    public String id;
    public ClientCommandResponseWrapper response;

}
