/*
 * Converts SlotConfiguration to and from JSON for SerializerFactory, registered once by
 * initialize. serialize writes name, icon, description and the field matcher, which is itself
 * serialized through SerializerFactory; deserialize accepts a JSON string or a map and rebuilds
 * the slot, taking its matcher from one of two keys.
 */
package com.elvovel.voidspace.shared.serialization;

import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.Serializer;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.fieldmatcher.FieldMatcher;
import com.elvovel.voidspace.shared.SlotConfiguration;

import java.util.Map;

public class SlotConfigurationSerializer implements Serializer {
    private static boolean initialized=false;
    public synchronized static void initialize() {
        if (initialized) return;

        var c = SlotConfiguration.class;
        var serializer = new SlotConfigurationSerializer();
        SerializerFactory.registerSerializer(c, serializer);

        initialized=true;
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public Object serialize(Object element) {
    	if (element == null) return null;
        if (!(element instanceof SlotConfiguration))
            throw new SerializationException("Unable to serialize object "+element+" with class "+element.getClass());

        var slotConfig = (SlotConfiguration) element;
        var json = new JSONObject();
        json.put("name", slotConfig.getName());
        // The nested FieldMatcher is handed to whatever serializer SerializerFactory holds for it,
        // so its stored shape depends on that serializer.
        json.put("fieldMatcher", SerializerFactory.serialize(slotConfig.getFieldMatcher()));
        json.put("emptySlotIcon", slotConfig.getEmptySlotIcon());
        json.put("description", slotConfig.getDescription());
        return json;
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public <T> T deserialize(Object element, Class<T> clazz) {
    	if (element == null) return null;
        if (clazz!= SlotConfiguration.class)
            throw new SerializationException("Unrecognized class for deserialization: "+clazz.getName());

        Map<String,Object> map = null;
        if (element instanceof String) {
            try {
                // Strings are parsed directly with the shared JSON parser; only ParseException is
                // wrapped, so other runtime errors, including a non-object result failing the
                // JSONObject cast, propagate unchanged.
                map = (JSONObject) JSONParserFactory.getParser().parse((String) element);
            } catch (ParseException e) {
                throw new SerializationException(e);
            }
        } else if (element instanceof Map) {
            map = (Map) element;
        } else
            throw new SerializationException("Unrecognized element class: "+element.getClass());

        var name = (String) map.get("name");
        var fieldMatcherObj = map.get("fieldMatcher");
        var fieldMatcherExprObj = map.get("fieldMatcher|expression");

        // fieldMatcher|expression wins when present: a map holding both keys uses the expression
        // value and ignores fieldMatcher.
        var matcherValue = fieldMatcherExprObj!=null?fieldMatcherExprObj:fieldMatcherObj;

        // The chosen raw value is turned into a FieldMatcher by the deserializer SerializerFactory
        // holds for that class.
        var fieldMatcher = SerializerFactory.deserialize(matcherValue, FieldMatcher.class);
        var emptySlotIcon = (String)map.get("emptySlotIcon");
        var description = (String)map.get("description");

        // Constructor order is name, matcher, icon, description.
        return (T) new SlotConfiguration(name, fieldMatcher, emptySlotIcon, description);
    }
}
