package com.elvovel.networking.framework.communication;

/**
 * Common contract for every packet: its handler, local-or-network origin and received tick.
 */
public interface Packet {

	PacketHandler getPacketHandler();

	void setPacketHandler(PacketHandler packetHandler);

	boolean processNow();

	/**
	 * Returns true if this packet was generated locally, false if this packet was received from the network.
	 */
	boolean isLocal();

	void setLocal(boolean local);

	/**
	 * The tick at which the packet was received.
	 */
	int getReceivedTick();

	void setReceivedTick(int receivedTick);
}
