/*
 * Packet pairing a string id with a ClientCommandSimpleCommandRequest, both public fields that
 * start null until assigned directly.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.packets.AbstractPacket;
import com.elvovel.voidspace.shared.commands.ClientCommandSimpleCommandRequest;

public class CommandRequestPacket extends AbstractPacket {

    public String id;
    public ClientCommandSimpleCommandRequest request;


}
