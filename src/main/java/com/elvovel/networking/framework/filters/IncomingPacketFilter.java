package com.elvovel.networking.framework.filters;

import com.elvovel.networking.framework.communication.Packet;

/**
 * Gate applied to each received packet; returning false means the packet is not accepted.
 */
public interface IncomingPacketFilter {

    /**
     * Decides whether the incoming packet should be accepted.
     *
     * @param packet the packet.
     * @return true if the packet should be accepted.
     */
    boolean shouldBeAccepted(Packet packet);
}
