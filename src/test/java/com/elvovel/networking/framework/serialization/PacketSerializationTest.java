/*
 * Round-trips a SyncClientPacket through JSON text once the networking class initializer has run.
 * The packet carries start and end ticks and a SyncData holding a serialized field-change map.
 * That map is filled after createSerializedDataMap wraps it, and the test expects both later
 * entries back. So the wrapper's content is taken when the packet is serialized, not when the
 * wrapper is made.
 */
package com.elvovel.networking.framework.serialization;

import com.elvovel.common.shared.reflection.SimpleInstantiationHelper;
import com.elvovel.json.shared.JSONValue;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.communication.SyncData;
import com.elvovel.networking.framework.communication.packets.SyncClientPacket;
import com.elvovel.networking.framework.reflection.NetworkingFrameworkClassInitializer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A SyncClientPacket through the generated networking serializer, as JSON text, and back.
 */
public class PacketSerializationTest {

    @BeforeClass
    public static void initialize() {
        SimpleInstantiationHelper.initialize();
        // Runs once before the tests, which serialize and read packets through SerializerFactory.
        new NetworkingFrameworkClassInitializer(false).runInitialization();
    }

    @Test
    public void syncClientPacketRoundTrip() {
        // Filled after the serialized map is made, the way ObjectChangeSerializer fills its field maps
        Map<Integer, Object> fieldMap = new TreeMap<>();
        SerializedDataMap<Integer, Object> changes = SerializerFactory.createSerializedDataMap(fieldMap);
        fieldMap.put(3, 125);
        fieldMap.put(7, "Mover");

        SyncData data = new SyncData();
        data.changeDataSerialized = changes;
        SyncClientPacket packet = new SyncClientPacket();
        packet.setStartTick(40);
        packet.setEndTick(44);
        packet.setData(data);

        String json = JSONValue.toJSONString(SerializerFactory.serialize(packet));
        SyncClientPacket read = SerializerFactory.deserialize(json, SyncClientPacket.class);

        assertEquals(Integer.valueOf(40), read.getStartTick());
        assertEquals(Integer.valueOf(44), read.getEndTick());
        // The change map comes back still serialized; reading it with Object values leaves each
        // value's type to what the JSON held.
        Map<Integer, Object> readChanges = read.getData().changeDataSerialized.deserializeDataChecked(Integer.class, Object.class);
        assertEquals(2, readChanges.size());
        // Compared through Number, because reading with Object.class does not fix the numeric type
        // to Integer.
        assertEquals(125, ((Number) readChanges.get(3)).intValue());
        assertEquals("Mover", readChanges.get(7));
        // A SyncData field never set on the written packet reads back as null.
        assertNull(read.getData().destroyedObjectMapSerialized);
    }
}
