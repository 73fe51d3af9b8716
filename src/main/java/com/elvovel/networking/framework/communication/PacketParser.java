/*
 * Converts packets to and from a two-element serialized list holding the packet's simple class
 * name and its serialized body, looking the class up by that name when parsing. Serialization can
 * shift the tick of timelined packets on a copy, leaving the original untouched, and packets
 * marked non-serializable travel as their name with a null body.
 */
package com.elvovel.networking.framework.communication;

import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.communication.packets.NonSerializablePacket;

public class PacketParser {
    public static PacketParser INSTANCE = new PacketParser();

    /**
     * Order matters: it matches the list layout of simple class name then body that parsePacket
     * reads back as data[0] and data[1].
     */
    public Class[] packetSerializationClasses = new Class[]{String.class, SerializedDataList.class};

    public Packet parsePacket(String rawPacket) {
        return parsePacket(SerializerFactory.deserialize(rawPacket, SerializedDataList.class));
    }

    public Packet parsePacket(SerializedDataList packetDataList) {
        Object[] data = packetDataList.deserializeData(packetSerializationClasses);
        final String simpleClassName = (String) data[0];
        final Object packetData = data[1];

        Class packetClass = (Class) SerializerFactory.getCompatibleClassForSimpleName(simpleClassName);
        return (Packet) SerializerFactory.deserialize(packetData, packetClass);
    }

    public SerializedDataList serializePacket(Packet packet, int tickShift) {
        if (packet instanceof NonSerializablePacket)
            return SerializerFactory.createSerializedDataList(new Object[] { UPUtils.getSimpleClassName(packet), null });

        // Shifting a clone keeps the caller's packet unchanged; a shift of 0 skips the clone
        // entirely.
        if (tickShift != 0 && packet instanceof TimelinedPacket)
            packet = createTickShiftedPacket(packet, tickShift);

        final String simpleName = UPUtils.getSimpleClassName(packet);
        return SerializerFactory.createSerializedDataList(simpleName, packet);
    }

    public SerializedDataList serializePacket(Packet packet) {
        return serializePacket(packet, 0);
    }

    public static <P extends Packet> P createTickShiftedPacket(P packet, final int tickShift) {
        P copy = clonePacket(packet);
        if (packet instanceof TimelinedPacket) {
            ((TimelinedPacket) copy).adjustTick(tickShift);
        }
        return copy;
    }

    public static <T extends Packet> T clonePacket(T packet) {
        // Deep copy by serializing and deserializing into the same runtime class; the handler and
        // local flag are then set on the copy from the source.
        T copy = (T) SerializerFactory.deserialize(SerializerFactory.serialize(packet), packet.getClass());
        copy.setPacketHandler(packet.getPacketHandler());
        copy.setLocal(packet.isLocal());
        return copy;
    }
}
