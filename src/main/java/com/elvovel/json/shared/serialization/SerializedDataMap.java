package com.elvovel.json.shared.serialization;

import com.elvovel.json.shared.JSONAware;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.JSONStreamAware;
import com.elvovel.json.shared.JSONValue;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of serialized entries held as a JSON object. Keys that serialize to a string are used as
 * they are; any other key is stored as the JSON text of its serialized form, and is read back by
 * deserializing that text as the key class.
 */
public class SerializedDataMap<K, V> implements JSONAware, JSONStreamAware {

	private String json;
	private JSONObject object;
	/** The entries before serialization, when the map was made from them; read and written by reference. */
	private Map<K, V> data;

	/**
	 * @param json the JSON text of the map, or null
	 * @param data entries whose keys are already key strings and whose values are serialized, or null
	 * @param object the parsed JSON object, or null
	 */
	public SerializedDataMap(String json, Map<String, ?> data, JSONObject object) {
		this.json = json;
		if (object != null) {
			this.object = object;
		} else if (data != null) {
			this.object = new JSONObject(data);
		} else if (json == null) {
			this.object = new JSONObject();
		}
	}

	/**
	 * Keeps the given entries as they are: they are serialized each time the map is read or
	 * written, so entries put into them later are carried too.
	 */
	SerializedDataMap(Map<K, V> data) {
		this.data = data;
	}

	/**
	 * The entries as a JSON object: key strings to serialized values.
	 */
	public JSONObject getSerializedJsonObject() {
		if (data != null) {
			Map<String, Object> serialized = new LinkedHashMap<>();
			for (Map.Entry<K, V> entry : data.entrySet()) {
				serialized.put(toKeyString(entry.getKey()), SerializerFactory.serialize(entry.getValue()));
			}
			return new JSONObject(serialized);
		}
		if (object == null) {
			try {
				object = (JSONObject) JSONParserFactory.getParser().parse(json);
			} catch (ParseException | ClassCastException e) {
				throw new SerializationException("Error parsing map " + json, e);
			}
		}
		return object;
	}

	/** Parses the text now, so malformed text fails here. */
	SerializedDataMap<K, V> checkParsed() {
		getSerializedJsonObject();
		return this;
	}

	public boolean isEmpty() {
		return getSerializedJsonObject().isEmpty();
	}

	/**
	 * The key string a key is stored under.
	 */
	static String toKeyString(Object key) {
		Object serialized = SerializerFactory.serialize(key);
		if (serialized instanceof String)
			return (String) serialized;
		if (serialized instanceof Number || serialized instanceof Boolean)
			return serialized.toString();
		return JSONValue.toJSONString(serialized);
	}

	/**
	 * The entries the map was made from (the same map, open to further puts); for a map read from
	 * JSON, its key strings and serialized values.
	 */
	@SuppressWarnings("unchecked")
	public Map<K, V> getDeserializedData() {
		if (data != null)
			return data;
		return (Map<K, V>) new LinkedHashMap<String, Object>(getSerializedJsonObject());
	}

	/**
	 * Deserializes all entries into a new insertion-ordered map.
	 */
	public Map deserializeData(Class keyClass, Class valueClass) {
		return deserializeDataChecked(keyClass, valueClass);
	}

	public <K2, V2> Map<K2, V2> deserializeDataChecked(Class<K2> keyClass, Class<V2> valueClass) {
		Map<K2, V2> result = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : getSerializedJsonObject().entrySet()) {
			K2 key = SerializerFactory.deserialize(entry.getKey(), keyClass);
			result.put(key, SerializerFactory.deserialize(entry.getValue(), valueClass));
		}
		return result;
	}

	@Override
	public String toJSONString() {
		// Text given at construction is kept as it came; otherwise it is written from the entries.
		return json != null ? json : JSONValue.toJSONString(getSerializedJsonObject());
	}

	@Override
	public void writeJSONString(Writer out, String indent) throws IOException {
		if (indent == null)
			out.write(toJSONString());
		else
			getSerializedJsonObject().writeJSONString(out, indent);
	}

	@Override
	public String toString() {
		return toJSONString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SerializedDataMap && getSerializedJsonObject().equals(((SerializedDataMap<?, ?>) o).getSerializedJsonObject());
	}

	@Override
	public int hashCode() {
		return getSerializedJsonObject().hashCode();
	}
}
