/*
 * Base for sending and receiving packets over a transport that subclasses supply through send.
 * Outgoing packets pass every registered filter, in the order added, before PacketParser
 * serializes them; the first filter that rejects a packet drops it without error. Several packets
 * can be bundled into one MultiPacket so they pass the filters and the transport once.
 */
package com.elvovel.networking.framework.communication;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.communication.packets.EventPacket;
import com.elvovel.networking.framework.communication.packets.MultiPacket;
import com.elvovel.networking.framework.filters.OutgoingPacketFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PacketSystem {

    public static final char TOKEN_PACKET = 'p';

    private static final Logger log = Logger.getLogger(PacketSystem.class);

    private final List<OutgoingPacketFilter> packetFilters = new ArrayList<>();
    /**
     * Only incremented while event-packet logging is on, and pre-incremented so the first logged
     * send reads 1.
     */
    int numEventPackets = 0; //used for debug

    protected PacketHandler packetHandler;

    public PacketSystem(PacketHandler packetHandler) {
        this.packetHandler = packetHandler;
    }

    public void addPacketFilter(OutgoingPacketFilter filter) {
        packetFilters.add(filter);
    }

    public void removePacketFilter(OutgoingPacketFilter filter) {
        packetFilters.remove(filter);
    }

    public void sendPacket(Packet packet) {
        if (FrameworkSettings.logEventPacketHandling) {
            if (packet instanceof EventPacket)
                log.warn("Sending event packet " + ++numEventPackets);
        }

        //Process the outgoing filters:
        for (OutgoingPacketFilter filter : packetFilters) {
            if (!filter.shouldBeSent(packet))
                return;
        }

        SerializedDataList serialized = PacketParser.INSTANCE.serializePacket(packet);
        send(serialized);
    }

    public void sendAsMultiPacket(Packet... packets) {
        sendAsMultiPacket(Arrays.asList(packets));
    }

    public void sendAsMultiPacket(List<? extends Packet> packets) {
        // A single packet is sent unwrapped; an empty list still takes the else branch and sends a
        // MultiPacket with no entries.
        if (packets.size() == 1)
            sendPacket(packets.get(0));
        else {
            //Gather all of the serialized packets into an array
            final Object[] serializedPackets = new Object[packets.size()];
            for (int i = 0; i < packets.size(); i++) {
                Packet packet = packets.get(i);
                // Inner packets are serialized directly, so outgoing filters see only the wrapping
                // MultiPacket, not each inner packet.
                serializedPackets[i] = PacketParser.INSTANCE.serializePacket(packet);
            }

            MultiPacket multiPacket = new MultiPacket();
            multiPacket.setData(SerializerFactory.createSerializedDataList(serializedPackets));
            sendPacket(multiPacket);
        }
    }

    public boolean handlePacket(Packet packet) {
        // The handler is attached before dispatch so the packet carries it into handleNewPacket
        // and into any copy made by PacketParser.clonePacket.
        packet.setPacketHandler(packetHandler);
        return packetHandler.handleNewPacket(packet);
    }

    protected abstract void send(SerializedDataList serializedData);
}
