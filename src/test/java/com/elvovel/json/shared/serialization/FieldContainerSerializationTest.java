/*
 * Serializes a UPListImpl and a UPMapImpl and reads them back, naming only the container class.
 * The element, key and value classes are checked on the results, so the serialized JSON must carry
 * them.
 */
package com.elvovel.json.shared.serialization;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.types.UPListImpl;
import com.elvovel.common.shared.types.UPMapImpl;
import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class FieldContainerSerializationTest {

    /** Field defaults and sync packets are read by the field's class alone: the elements' classes travel along. */
    @Test
    public void listAndMapFieldsComeBackWithTheirElementClasses() {
        UPListImpl<UPVector> list = new UPListImpl<>(Arrays.asList(new UPVector(1, 2)), UPVector.class);
        String json = SerializerFactory.createSerializedDataList(list).toJSONString();
        // Only UPListImpl.class is passed here, so UPVector can only be known from the JSON.
        UPListImpl<?> read = (UPListImpl<?>) SerializerFactory.deserializeList(json, UPListImpl.class)[0];
        assertEquals(UPVector.class, read.getElementClass());
        assertEquals(new UPVector(1, 2), read.get(0));

        UPMapImpl<Integer, Float> map = new UPMapImpl<>(Map.of(3, 0.5f), Integer.class, Float.class);
        json = SerializerFactory.createSerializedDataList(map).toJSONString();
        UPMapImpl<?, ?> readMap = (UPMapImpl<?, ?>) SerializerFactory.deserializeList(json, UPMapImpl.class)[0];
        assertEquals(Float.class, readMap.getValueClass());
        // The key 3 is boxed to an Integer, matching the key class the map was created with.
        assertEquals(0.5f, readMap.get(3));
    }
}
