package com.elvovel.networking.framework.filters;

import com.elvovel.networking.framework.communication.Packet;

import java.util.HashSet;
import java.util.Set;

/**
 * Matches the exact runtime class only, so a subclass of a registered packet class is not allowed
 * unless it is registered itself.
 */
public class WhitelistPacketFilter implements IncomingPacketFilter, OutgoingPacketFilter {

    /**
     * The incoming and outgoing sets are independent; while a set is empty, every packet in that
     * direction is rejected.
     */
    private final Set<Class<? extends Packet>> allowedInPackets = new HashSet<>();
    private final Set<Class<? extends Packet>> allowedOutPacket = new HashSet<>();

    /**
     * Adds the specified class to the allowed incoming packet classes.
     */
    public void addAllowedInPacket(Class<? extends Packet> clazz) {
        allowedInPackets.add(clazz);
    }

    /**
     * Adds the specified class to the allowed outgoing packet classes.
     */
    public void addAllowedOutPacket(Class<? extends Packet> clazz) {
        allowedOutPacket.add(clazz);
    }

    @Override
    public boolean shouldBeAccepted(Packet packet) {
        return allowedInPackets.contains(packet.getClass());
    }

    @Override
    public boolean shouldBeSent(Packet packet) {
        return allowedOutPacket.contains(packet.getClass());
    }
}
