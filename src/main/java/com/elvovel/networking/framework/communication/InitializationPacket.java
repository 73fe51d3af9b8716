package com.elvovel.networking.framework.communication;

/**
 * This is a tagging interface to indicate that a packet is involved in the initialization process.
 */
public interface InitializationPacket {
}
