/*
 * Converts EffectPacket objects to and from a two-element JSON array: the effect's class first,
 * then the effect itself, so the effect can be rebuilt with its concrete type. initialize
 * registers one instance of this serializer with SerializerFactory for EffectPacket, after which
 * the factory routes those packets to serialize and deserialize. Deserialization accepts an
 * already-parsed JSONArray, a JSON string, or a SerializedDataList wrapper, all reduced to a
 * JSONArray by getJSONArray.
 */
package com.elvovel.voidspace.shared.communication;

import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.Serializer;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.voidspace.shared.communication.packets.EffectPacket;

/**
 * A specialized serializer class for handling the EffectPacket properly.
 */
public class EffectPacketSerializer implements Serializer{


    /**
     * Set once registration has happened, so repeated initialize calls register the serializer
     * only once.
     */
    private static boolean initialized = false;


    /**
     * Being synchronized lets concurrent first calls see the flag consistently, so only one of
     * them registers.
     */
    public static synchronized void initialize(){
        if ( initialized )
            return;

        Class<?> c = EffectPacket.class;
        Serializer serializer = new EffectPacketSerializer();

        SerializerFactory.registerSerializer(c,serializer);

        initialized = true;
    }


    @Override
    public Object serialize(Object element) {
        if ( element == null ) return null;

        if ( ! (element instanceof EffectPacket) ) {
            throw new IllegalArgumentException("Unable to serialize object "+element
                    +" with class "+element.getClass());
        }

        EffectPacket obj = (EffectPacket) element;
        JSONArray arr = new JSONArray();
        // Index 0 must hold the class and index 1 the effect, because deserialize reads them back
        // by those positions.
        arr.add(SerializerFactory.serialize(obj.effectClass));
        arr.add(SerializerFactory.serialize(obj.effect));
        return arr;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T deserialize(Object element, Class<T> type) {
        if ( element == null ) return null;

        if ( type != EffectPacket.class ){
            throw new IllegalArgumentException("Unable to deserialize object "+element
                    +" with class "+element.getClass()+" to class "+type);
        }

        JSONArray serialized = getJSONArray(element);

        EffectPacket obj = new EffectPacket();
        // The class is read first because it is the target type for decoding the effect: if index
        // 0 names class X, index 1 is deserialized as an X.
        obj.effectClass = SerializerFactory.deserialize(serialized.get(0),Class.class);
        obj.effect = SerializerFactory.deserialize(serialized.get(1),obj.effectClass);

        return (T) obj;
    }

    /**
     * Unwraps recursively: a SerializedDataList holding a string is unwrapped, then parsed. Parse
     * failures are rethrown as SerializationException, and any other input type yields null.
     */
    private JSONArray getJSONArray(Object element) {
        if ( element instanceof JSONArray){
            return (JSONArray) element;
        }else if ( element instanceof String){
            try {
                return (JSONArray) JSONParserFactory.getParser().parse((String) element);
            } catch (ParseException e) {
                throw new SerializationException(e);
            }
        }else if ( element instanceof SerializedDataList){
            return getJSONArray(((SerializedDataList)element).getSerializedData());
        }
        return null;
    }
}
