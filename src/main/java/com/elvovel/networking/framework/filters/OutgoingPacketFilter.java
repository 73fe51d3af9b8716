package com.elvovel.networking.framework.filters;

import com.elvovel.networking.framework.communication.Packet;

/**
 * Gate applied before a packet goes out; returning false means it is not sent.
 */
public interface OutgoingPacketFilter {

    /**
     * Decides whether the outgoing packet should be allowed to be sent.
     *
     * @param packet the packet.
     * @return true if the packet should be allowed to be sent.
     */
    boolean shouldBeSent(Packet packet);
}
