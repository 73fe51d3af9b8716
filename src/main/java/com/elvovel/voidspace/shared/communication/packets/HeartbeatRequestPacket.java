/*
 * Timelined packet carrying the client's universe tick, reporting a fixed base order number of
 * 1000 to AbstractTimelinedPacket.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.packets.AbstractTimelinedPacket;

public class HeartbeatRequestPacket extends AbstractTimelinedPacket {

	public long clientUniverseTick;

    @Override
    public int getBaseOrderNumber() {
        return 1000;
    }
}
