/*
 * Base for packets that hands processing to an attached PacketHandler and carries the tick at
 * which the packet was received and whether it is local. setPacketHandler must be called before
 * processNow, which passes the packet to the handler and returns the handler's boolean result.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.communication.Packet;
import com.elvovel.networking.framework.communication.PacketHandler;

public abstract class AbstractPacket implements Packet {

    protected PacketHandler packetHandler;
    protected int receivedTick;
    protected boolean local = false;

    @Override
    public boolean processNow() {
        // With no handler there is nothing to dispatch to, so processing fails with a
        // RuntimeException instead of returning false.
        if (packetHandler == null)
            throw new RuntimeException("Cannot handle packet " + this + " because the packetHandler is null");
        return packetHandler.handlePacketNow(this);
    }

    @Override
    public void setPacketHandler(PacketHandler packetHandler) {
        this.packetHandler = packetHandler;
    }

    @Override
    public PacketHandler getPacketHandler() {
        return packetHandler;
    }

    @Override
    public boolean isLocal() {
        return local;
    }

    @Override
    public void setLocal(boolean localPacket) {
        local = localPacket;
    }

    @Override
    public int getReceivedTick() {
        return receivedTick;
    }

    @Override
    public void setReceivedTick(int receivedTick) {
        this.receivedTick = receivedTick;
    }

    @Override
    public String toString() {
        // The text includes the packet serialized by SerializerFactory, so printing a packet
        // serializes it.
        return this.getClass().getCanonicalName() + ": {received:" + receivedTick + ", local:" + local + ", serialized=" + SerializerFactory.serialize(this) + "}";
    }

}
