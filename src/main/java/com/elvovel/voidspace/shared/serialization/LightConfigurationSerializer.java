/*
 * Converts LightConfiguration to and from JSON for SerializerFactory: initialize registers one
 * instance once, serialize writes type, distance, colour and degrees into a JSONObject, and
 * deserialize rebuilds the object from either a JSON string or an already parsed map.
 */
package com.elvovel.voidspace.shared.serialization;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.Serializer;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.voidspace.shared.LightConfiguration;

import java.util.Map;

public class LightConfigurationSerializer implements Serializer {
    private static boolean initialized=false;
    /**
     * Synchronized with the initialized flag so repeated or concurrent calls register the
     * serializer only once.
     */
    public synchronized static void initialize() {
        if (initialized) return;

        var c = LightConfiguration.class;
        var serializer = new LightConfigurationSerializer();
        SerializerFactory.registerSerializer(c, serializer);

        initialized=true;
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public Object serialize(Object element) {
    	if (element == null) return null;
        if (!(element instanceof LightConfiguration))
            throw new SerializationException("Unable to serialize object "+element+" with class "+element.getClass());

        var lightConfig = (LightConfiguration) element;
        var json = new JSONObject();
        json.put("lightType", lightConfig.getType());
        json.put("distance", lightConfig.getDistance());
        // Stored as the Color's text form so Color.valueOf can parse it back on read.
        json.put("colour", lightConfig.getColour().toString());
        json.put("degrees", lightConfig.getDegrees());
        return json;
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public <T> T deserialize(Object element, Class<T> type) {
    	if (element == null) return null;
        // Only the exact LightConfiguration class is accepted; subclasses are rejected.
        if (type!=LightConfiguration.class)
            throw new SerializationException("Unrecognized class for deserialization: "+type.getName());

        Map<String,Object> map = null;
        if (element instanceof String) {
            try {
                // A string is parsed into a map first; any failure, unchecked ones included, is
                // rethrown as SerializationException.
                map = SerializerFactory.deserializeMap((String) element, String.class, Object.class);
            } catch (Throwable e) {
                throw new SerializationException(e);
            }
        } else if (element instanceof Map) {
            map = (Map) element;
        } else
            throw new SerializationException("Unrecognized element class: "+element.getClass());

        var lightType = (String)map.get("lightType");
        // Distance and degrees go through SerializerFactory to get Float values.
        var lightDist = SerializerFactory.deserialize(map.get("distance"),Float.class);
        var lightColour = (String)map.get("colour");
        var lightDegrees = SerializerFactory.deserialize(map.get("degrees"),Float.class);

        // A missing colour key falls back to LightConfiguration.DEFAULT_COLOUR.
        if (lightColour==null) {
            lightColour = LightConfiguration.DEFAULT_COLOUR.toString();
        }

        // The constructor takes distance before degrees, unlike the JSON key order.
        return (T) new LightConfiguration(lightType, lightDist, lightDegrees, Color.valueOf(lightColour));
    }
}
