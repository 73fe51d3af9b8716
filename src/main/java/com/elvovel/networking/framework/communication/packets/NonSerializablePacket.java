package com.elvovel.networking.framework.communication.packets;

/**
 * Marks a packet that isn't intended to be serialized.
 */
public interface NonSerializablePacket {
}
