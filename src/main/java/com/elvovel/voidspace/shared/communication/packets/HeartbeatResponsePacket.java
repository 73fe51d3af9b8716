/*
 * Packet carrying two long universe ticks, one for the client and one for the server.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.packets.AbstractPacket;

public class HeartbeatResponsePacket extends AbstractPacket {

    public long clientUniverseTick;
	public long serverUniverseTick;

}
