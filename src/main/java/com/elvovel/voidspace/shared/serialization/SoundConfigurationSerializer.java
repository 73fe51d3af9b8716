/*
 * Converts SoundConfiguration to and from JSON for SerializerFactory, registered once by
 * initialize. serialize copies name, key, volume, pitch, pitch variance, loop flag, three fade
 * times and the alternate key list into a JSONObject under fixed keys; deserialize accepts a JSON
 * string or map, converts each value to its Java type and passes them to the SoundConfiguration
 * constructor.
 */
package com.elvovel.voidspace.shared.serialization;

import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.Serializer;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.voidspace.shared.SoundConfiguration;

import java.util.List;
import java.util.Map;

public class SoundConfigurationSerializer implements Serializer {
    private static boolean initialized=false;
    /**
     * Registration happens once even if several threads call this.
     */
    public synchronized static void initialize() {
        if (initialized) return;

        var c = SoundConfiguration.class;
        var serializer = new SoundConfigurationSerializer();
        SerializerFactory.registerSerializer(c, serializer);

        initialized=true;
    }
    @SuppressWarnings({"unchecked"})
    @Override
    public Object serialize(Object element) {
    	if (element == null) return null;
        if (!(element instanceof SoundConfiguration))
            throw new SerializationException("Unable to serialize object "+element+" with class "+element.getClass());

        var soundConfig = (SoundConfiguration) element;
        var json = new JSONObject();
        json.put("soundName", soundConfig.getName());
        json.put("soundKey", soundConfig.getKey());
        json.put("soundVolume", soundConfig.getVolume());
        json.put("soundPitch", soundConfig.getPitch());
        json.put("pitchVariance", soundConfig.getPitchVariance());
        json.put("soundLoop", soundConfig.getLoop());
        
        json.put("fadeInTime", soundConfig.getFadeInTime());
        json.put("fadeOutTime", soundConfig.getFadeOutTime());
        // The amplitude fade time is stored under ampFadeOutTime, the key deserialize reads back.
        json.put("ampFadeOutTime", soundConfig.getAmpFadeTime());
        
        // The alternate key list is put into the JSON as the getter returns it, without
        // per-element conversion.
        json.put("alternateKeys", soundConfig.getAlternateKeys());

        return json;
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public <T> T deserialize(Object element, Class<T> type) {
    	if (element == null) return null;
        if (type!=SoundConfiguration.class)
            throw new SerializationException("Unrecognized class for deserialization: "+type.getName());

        Map<String,Object> map = null;
        if (element instanceof String) {
            try {
                // Any failure while parsing the string, checked or not, becomes a
                // SerializationException.
                map = SerializerFactory.deserializeMap((String) element, String.class, Object.class);
            } catch (Throwable e) {
                throw new SerializationException(e);
            }
        } else if (element instanceof Map) {
            map = (Map) element;
        } else
            throw new SerializationException("Unrecognized element class: "+element.getClass());

        var soundName = (String)map.get("soundName");
        var soundKey = (String)map.get("soundKey");
        // Volume, pitch and variance are converted to Float, the loop flag to Boolean and the fade
        // times below to Integer, all through SerializerFactory.
        var soundVolume = SerializerFactory.deserialize(map.get("soundVolume"),Float.class);
        var soundPitch = SerializerFactory.deserialize(map.get("soundPitch"),Float.class);
        var pitchVariance = SerializerFactory.deserialize(map.get("pitchVariance"),Float.class);
        var soundLoop = SerializerFactory.deserialize(map.get("soundLoop"),Boolean.class);
        
        var fadeIn = SerializerFactory.deserialize(map.get("fadeInTime"),Integer.class);
        var fadeOut = SerializerFactory.deserialize(map.get("fadeOutTime"),Integer.class);
        var ampFadeOut = SerializerFactory.deserialize(map.get("ampFadeOutTime"),Integer.class);
        // The cast does not check element types, so a list holding non-strings fails only where an
        // element is later used as a String.
        var alternateKeysList = (List<String>)map.get("alternateKeys");

        // Key comes before name in the constructor, the reverse of the read order above; the three
        // fade values follow in in, out, amplitude order.
        return (T) new SoundConfiguration(soundKey, soundName, soundVolume, soundPitch, pitchVariance, soundLoop, fadeIn, fadeOut, ampFadeOut,alternateKeysList);
    }
}
