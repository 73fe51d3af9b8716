package com.elvovel.networking.framework.communication;

/**
 * A packet that carries debugging information.
 */
public interface DebugPacket extends Packet {

}
