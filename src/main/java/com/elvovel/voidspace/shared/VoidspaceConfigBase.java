/*
 * Configuration base that moves its string key-value map in and out of packet and JSON forms. The
 * loading methods merge incoming entries into the existing map with putAll, so keys missing from
 * the input keep their current values. The two export paths differ: toPacketString copies the raw
 * map, while serialize builds a fresh map from the value of every registered property.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.common.shared.config.ConfigProperty;
import com.elvovel.common.shared.config.SharedConfigurationBase;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.JSONValue;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class VoidspaceConfigBase extends SharedConfigurationBase {

    /**
     * Converts to the appropriate format ready for packet transmission
     *
     * @return a Map containing the data required to transmit to reconstruct the properties of this object
     */
    public SerializedDataMap<String, String> toPacketString() {
        // Exports dataMap as it is, so only entries present in the map are sent.
        return SerializerFactory.createSerializedDataMap(dataMap);
    }

    public VoidspaceConfigBase() {
        super();
    }

    public VoidspaceConfigBase(VoidspaceConfigBase generatorConfig) {
        super(generatorConfig);
    }

    public VoidspaceConfigBase(SerializedDataMap<String, String> propertiesString) {
        // Runs the no-arg constructor first, so the base setup happens before entries are merged
        // in.
        this();
        fromPacketString(propertiesString);
    }

    public void fromPacketString(SerializedDataMap<String, String> propertiesString) {
        // A null map leaves the configuration unchanged.
        if (propertiesString != null) {
            Map<String, String> newParams = propertiesString.deserializeData(String.class, String.class);
            dataMap.putAll(newParams);
        }
    }

    public String toJSONString(){
        // Writes the view of the map rather than the map itself.
        return JSONObject.toJSONString(dataMap_view);
    }

    public void fromJSONString(String jsonString) {
        Object val = JSONValue.parse(jsonString);
        // Input that does not parse to a JSON object is ignored, and the map stays as it was.
        if (val instanceof JSONObject){
            JSONObject o = (JSONObject) val;
            // The raw cast copies the entries without converting their values to strings.
            dataMap.putAll((Map<? extends String, ? extends String>) (Map) o);
        }
    }

    /** Calling this has the effect of loading EVERY property in the map from the SerializedDataMap. */
    public void deserialize(SerializedDataMap<String, String> map) {
        final Map<String, String> deserialized = map.deserializeData(String.class, String.class);
        // Keys in the incoming map overwrite existing ones; all other keys remain.
        dataMap.putAll(deserialized);
    }

    public SerializedDataMap<String, String> serialize() {
        Map<String, String> completeConfigMap = new LinkedHashMap<>();
        // String.valueOf turns a null value into "null", and the LinkedHashMap keeps the order in
        // which configProperties is iterated.
        for (ConfigProperty property : configProperties){
            completeConfigMap.put(property.getName(), String.valueOf(property.getValue()));
        }
        return SerializerFactory.createSerializedDataMap(completeConfigMap);
    }
}
