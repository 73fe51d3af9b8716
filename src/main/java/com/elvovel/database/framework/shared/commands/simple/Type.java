/*
 * Converts values between Java objects and their serialized form through SerializerFactory, in
 * three shapes chosen by the static factories: a single value, a List of one element class, or a
 * Map with given key and value classes. Each shape keeps the classes it was built with and passes
 * them to the deserializer, so results come back typed. Single values hand the whole job to
 * SerializerFactory, while lists and maps accept a serialized container, a String or a raw JSON
 * value and reject anything else. getDeserializationClass reports Object for single values and the
 * container class for lists and maps.
 */
package com.elvovel.database.framework.shared.commands.simple;

import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class Type<T> {

    public static <C> Type<C> single(Class<C> clazz) {
        return new SingleType<>(clazz);
    }

    public static <C> Type<List<C>> list(Class<C> clazz) {
        return new ListType<>(clazz);
    }

    public static <K,V> Type<Map<K,V>> map(Class<K> keyClass, Class<V> valueClass) {
        return new MapType<>(keyClass, valueClass);
    }

    /**
     * Takes whatever form the value arrived in; each subclass decides which forms it can read.
     */
    public abstract T deserialize(Object serialized);
    @SuppressWarnings("rawtypes")
    public abstract Class getDeserializationClass();
    public abstract Object serialize(T object);

    public static class SingleType<T> extends Type<T> {
        private final Class<T> clazz;

        public SingleType(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public T deserialize(Object object) {
            // Null short-circuits here; the list and map types have no such check, so for them
            // null fails every instanceof test and ends in the SerializationException.
            if(object == null) {
                return null;
            }

            return SerializerFactory.deserialize(object, clazz);
        }

        @Override
        public Object serialize(T object) {
            return SerializerFactory.serialize(object);
        }

        @Override
        public Class getDeserializationClass() {
            // Reports Object rather than a container class, because a single value is passed
            // straight to SerializerFactory whatever its form.
            return Object.class;
        }
    }

    public static class ListType<T> extends Type<List<T>> {
        private final Class<T> clazz;

        public ListType(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public List<T> deserialize(Object object) {
            T[] objects;
            // Three inputs are read: an existing SerializedDataList, a String parsed as a whole
            // list, or a bare JSONArray that is first wrapped in a SerializedDataList.
            if(object instanceof SerializedDataList) {
                objects = ((SerializedDataList) object).deserializeConsistentData(clazz);
            } else if(object instanceof String) {
                objects = SerializerFactory.deserializeConsistentList((String) object, clazz);
            } else if( object instanceof JSONArray) {
                objects = new SerializedDataList(null, null, (JSONArray) object).deserializeConsistentData(clazz);
            } else {
                throw new SerializationException("Error parsing " + object + " for type List<" + clazz.getSimpleName() + ">");
            }

            // Arrays.asList gives a fixed-size list backed by the array, so callers that add or
            // remove elements get UnsupportedOperationException.
            return Arrays.asList(objects);
        }

        @Override
        public Object serialize(List<T> object) {
            // A null list throws NullPointerException at toArray.
            return SerializerFactory.createSerializedDataList(object.toArray());
        }

        @Override
        public Class getDeserializationClass() {
            return SerializedDataList.class;
        }
    }

    public static class MapType<K, V> extends Type<Map<K,V>> {
        private final Class<K> keyClass;
        private final Class<V> valueClass;

        public MapType(Class<K> keyClass, Class<V> valueClass) {
            this.keyClass = keyClass;
            this.valueClass = valueClass;
        }

        @Override
        public Map<K,V> deserialize(Object object) {
            Map<K,V> mapData;

            // Same three-way dispatch as the list type, with a JSONObject wrapped in a
            // SerializedDataMap as the raw form.
            if(object instanceof SerializedDataMap) {
                mapData = ((SerializedDataMap) object).deserializeDataChecked(keyClass, valueClass);
            } else if(object instanceof String) {
                mapData = SerializerFactory.deserializeMap((String) object, keyClass, valueClass);
            } else if( object instanceof JSONObject) {
                mapData = new SerializedDataMap<K,V>(null, null, (JSONObject) object).deserializeDataChecked(keyClass, valueClass);
            } else {
                throw new SerializationException("Error parsing " + object + " for type Map<" + keyClass.getSimpleName() + ", " + valueClass.getSimpleName() + ">");
            }

            return mapData;
        }

        @Override
        public Object serialize(Map<K, V> object) {
            return SerializerFactory.createSerializedDataMap(object);
        }

        @Override
        public Class getDeserializationClass() {
            return SerializedDataMap.class;
        }
    }
}
