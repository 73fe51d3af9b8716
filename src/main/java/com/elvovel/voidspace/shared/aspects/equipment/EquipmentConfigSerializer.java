/*
 * Converts the four equipment config classes to and from JSON objects through one serializer
 * shared by all of them and registered with SerializerFactory. initialize must run before these
 * types pass through the factory; any later call returns at once. serialize picks its branch by
 * instanceof and writes each public field under its own name, handing the values to the factory.
 * deserialize picks its branch by exact class, reads the same keys back and throws
 * SerializationException for any other type. Helpers cover an absent rate and the alternative
 * expression form of a field matcher.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.Serializer;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.fieldmatcher.FieldMatcher;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.Map;

public class EquipmentConfigSerializer implements Serializer {

    /**
     * The flag, guarded by the synchronized method, keeps the four registrations from repeating on
     * later or concurrent calls.
     */
    private static boolean initialized = false;
    public static synchronized void initialize() {
        if (initialized) return;
        
        // One instance serves all four types because serialize and deserialize dispatch on the
        // type themselves.
        EquipmentConfigSerializer serializer = new EquipmentConfigSerializer();
        SerializerFactory.registerSerializer(EquipmentConfigItemConsumption.class, serializer);
        SerializerFactory.registerSerializer(EquipmentConfigItemGeneration.class, serializer);
        SerializerFactory.registerSerializer(EquipmentConfigFluidConsumption.class, serializer);
        SerializerFactory.registerSerializer(EquipmentConfigFluidGeneration.class, serializer);
        
        initialized = true;
    }
    
    @Override
    public Object serialize(Object object) {
        // Item consumption writes the keys fieldMatcher, name and rate, and these key names must
        // match the ones read back in deserialize.
        if (object instanceof EquipmentConfigItemConsumption) {
            EquipmentConfigItemConsumption config = (EquipmentConfigItemConsumption) object;
            JSONObject jo = new JSONObject();
            jo.put("fieldMatcher", SerializerFactory.serialize(config.fieldMatcher));
            jo.put("name", SerializerFactory.serialize(config.name));
            jo.put("rate", SerializerFactory.serialize(config.rate));
            return jo;
        }
        
        if (object instanceof EquipmentConfigItemGeneration) {
            EquipmentConfigItemGeneration config = (EquipmentConfigItemGeneration) object;
            JSONObject jo = new JSONObject();
            jo.put("object", SerializerFactory.serialize(config.object));
            jo.put("rate", SerializerFactory.serialize(config.rate));
            return jo;
        }
        
        if (object instanceof EquipmentConfigFluidConsumption) {
            EquipmentConfigFluidConsumption config = (EquipmentConfigFluidConsumption) object;
            JSONObject jo = new JSONObject();
            jo.put("fluidType", SerializerFactory.serialize(config.fluidType));
            jo.put("rate", SerializerFactory.serialize(config.rate));
            return jo;
        }
        
        if (object instanceof EquipmentConfigFluidGeneration) {
            EquipmentConfigFluidGeneration config = (EquipmentConfigFluidGeneration) object;
            JSONObject jo = new JSONObject();
            jo.put("fluidType", SerializerFactory.serialize(config.fluidType));
            jo.put("rate", SerializerFactory.serialize(config.rate));
            return jo;
        }
        
        // Any type other than the four config classes reaches this throw.
        throw new SerializationException("Unable to serialize type " + object.getClass());
    }

    @Override
    public <T> T deserialize(Object source, Class<T> type) {
        // Matching uses exact class equality, so a subclass of a config class falls through to the
        // exception, and the source must be a JSONObject or the cast throws ClassCastException.
        if (type == EquipmentConfigItemConsumption.class) {
            JSONObject jo = (JSONObject)source;

            EquipmentConfigItemConsumption config = new EquipmentConfigItemConsumption();

            config.fieldMatcher = parseFieldMatcher(jo, "fieldMatcher");
            config.name = SerializerFactory.deserialize(jo.get("name"), String.class);
            // A missing rate key yields 0, not the value the class field is initialised with.
            config.rate = deserializeFloatOrZero(jo.get("rate"));

            return type.cast(config);
        }
        
        if (type == EquipmentConfigItemGeneration.class) {
            JSONObject jo = (JSONObject)source;

            EquipmentConfigItemGeneration config = new EquipmentConfigItemGeneration();

            config.object = SerializerFactory.deserialize(jo.get("object"), UPGameObject.class);
            config.rate = deserializeFloatOrZero(jo.get("rate"));

            return type.cast(config);
        }
        
        if (type == EquipmentConfigFluidConsumption.class) {
            JSONObject jo = (JSONObject)source;

            EquipmentConfigFluidConsumption config = new EquipmentConfigFluidConsumption();

            config.fluidType = SerializerFactory.deserialize(jo.get("fluidType"), String.class);
            config.rate = deserializeFloatOrZero(jo.get("rate"));

            return type.cast(config);
        }
        
        if (type == EquipmentConfigFluidGeneration.class) {
            JSONObject jo = (JSONObject)source;

            EquipmentConfigFluidGeneration config = new EquipmentConfigFluidGeneration();

            config.fluidType = SerializerFactory.deserialize(jo.get("fluidType"), String.class);
            config.rate = deserializeFloatOrZero(jo.get("rate"));

            return type.cast(config);
        }
        
        throw new SerializationException("Unable to parse type " + type);
    }
    
    /**
     * Fixes the default at 0 for rate values that are absent.
     */
    private float deserializeFloatOrZero(Object source) {
        return deserializeFloatOrDefault(source, 0f);
    }

    private float deserializeFloatOrDefault(Object source, float defaultValue) {
        // Only a null value, such as an absent key, takes the default, and any present value is
        // handed to the factory as a Float.
        if (source == null) return defaultValue;
        return SerializerFactory.deserialize(source, Float.class);
    }

    /**
     * Reads either the plain key or the key with "|expression" appended, and the expression form
     * wins when both are present. With the key fieldMatcher, an entry under
     * fieldMatcher|expression therefore replaces the one under fieldMatcher. The chosen raw value
     * goes to the factory as a FieldMatcher.
     */
    private FieldMatcher parseFieldMatcher(Map<String, ?> jo, String key) {
        Object rawFieldMatcherMapObj = jo.get(key);
        Object rawFieldMatcherExpressionObj = jo.get(key + "|expression");
        Object resultObject;
        if (rawFieldMatcherExpressionObj != null) {
            resultObject = rawFieldMatcherExpressionObj;
        } else {
            resultObject = rawFieldMatcherMapObj;
        }
        return SerializerFactory.deserialize(resultObject, FieldMatcher.class);
    }

}
