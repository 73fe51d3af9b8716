/*
 * Tests the JSON serialization helpers. A test-local Waypoint class gets its own serializer,
 * registered through a GeneratedClassInitializer subclass. A mixed list is then written to JSON
 * text and read back by giving deserializeList one target type per position; the list holds
 * numbers, an enum, a class, a wrapper and a map holding a Waypoint. A second test round-trips a
 * character and a class that has no registered serializer.
 */
package com.elvovel.json.shared.serialization;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.gefcommon.shared.elements.MatchType;
import com.elvovel.json.shared.GeneratedClassInitializer;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SerializerFactoryTest {

    /** A small class with its own serializer, registered the way generated initializers do. */
    static class Waypoint {
        String name;
        UPVector location;
    }

    static class WaypointInitializer extends GeneratedClassInitializer {
        /**
         * Static, so it counts initialize calls across all instances; the test asserts 1 after two
         * runInitialization calls on separate instances.
         */
        static int runs;

        @Override
        protected void initialize() {
            runs++;
            // Writes a Waypoint as the list [name, location]; deserialize below reads the same two
            // positions in the same order, so the two must be changed together.
            SerializerFactory.registerSerializer(Waypoint.class, new Serializer() {
                @Override
                public Object serialize(Object data) {
                    Waypoint waypoint = (Waypoint) data;
                    return SerializerFactory.createSerializedDataList(waypoint.name, waypoint.location);
                }

                @Override
                public <T> T deserialize(Object data, Class<T> targetClass) {
                    // Reads the list form first, then asks for each element by type; index 0 is
                    // the name and index 1 the location, matching the order serialize writes.
                    Object[] values = SerializerFactory.deserialize(data, SerializedDataList.class).deserializeData(String.class, UPVector.class);
                    Waypoint waypoint = new Waypoint();
                    waypoint.name = (String) values[0];
                    waypoint.location = (UPVector) values[1];
                    return targetClass.cast(waypoint);
                }
            });
        }
    }

    @Test
    public void roundTripThroughJsonText() {
        new WaypointInitializer().runInitialization();
        new WaypointInitializer().runInitialization();
        assertEquals(1, WaypointInitializer.runs);

        Waypoint waypoint = new Waypoint();
        waypoint.name = "home";
        waypoint.location = new UPVector(1.5f, -2f);
        Map<Long, Waypoint> byId = new LinkedHashMap<>();
        byId.put(7L, waypoint);

        String text = SerializerFactory.createSerializedDataList(
                42, 0.25f, MatchType.MATCH_INSUFFICIENT_QUANTITY, Waypoint.class,
                new SerializationWrapper<>(3), SerializerFactory.createSerializedDataMap(byId)).toJSONString();
        // Expected shape: numbers as JSON numbers, the enum by constant name and the class by
        // simple name. The wrapper becomes [type name, value], and the map is keyed by the Long's
        // text with the Waypoint as its serializer's two-element list.
        assertEquals("[42,0.25,\"MATCH_INSUFFICIENT_QUANTITY\",\"Waypoint\",[\"Integer\",3],{\"7\":[\"home\",[1.5,-2.0]]}]", text);

        // Six target types for six values, in the same order as written; position 5 stays a
        // SerializedDataMap until its entries are read below.
        Object[] data = SerializerFactory.deserializeList(text, Integer.class, Float.class, MatchType.class,
                Class.class, SerializationWrapper.class, SerializedDataMap.class);
        assertArrayEquals(new Object[]{42, 0.25f, MatchType.MATCH_INSUFFICIENT_QUANTITY, Waypoint.class},
                new Object[]{data[0], data[1], data[2], data[3]});
        assertEquals(3, ((SerializationWrapper<?>) data[4]).getValue());
        // Turns the "7" key back into a Long and each value into a Waypoint through the serializer
        // registered above.
        Map<Long, Waypoint> back = ((SerializedDataMap<?, ?>) data[5]).deserializeDataChecked(Long.class, Waypoint.class);
        assertEquals("home", back.get(7L).name);
        assertEquals(new UPVector(1.5f, -2f), back.get(7L).location);
    }

    @Test
    public void characterAndUnregisteredClassRoundTrip() {
        // LinkedHashMap has no serializer registered in this test, yet its Class value still
        // round-trips.
        String text = SerializerFactory.createSerializedDataList('x', LinkedHashMap.class).toJSONString();
        Object[] data = SerializerFactory.deserializeList(text, Character.class, Class.class);
        assertArrayEquals(new Object[]{'x', LinkedHashMap.class}, data);
    }
}
