package com.elvovel.json.shared.serialization;

import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONAware;
import com.elvovel.json.shared.JSONStreamAware;
import com.elvovel.json.shared.JSONValue;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * A list of serialized values (JSON values), read back with the classes the reader expects. It is
 * built from any of: the JSON text, the serialized values, or the parsed JSONArray; the text is
 * parsed only when the values are needed.
 */
public class SerializedDataList implements JSONAware, JSONStreamAware {

	private String json;
	private JSONArray array;

	/**
	 * @param json the JSON text of the list, or null
	 * @param data the already serialized values, or null
	 * @param array the parsed JSON array, or null
	 */
	public SerializedDataList(String json, Object[] data, JSONArray array) {
		this.json = json;
		if (array != null) {
			this.array = array;
		} else if (data != null) {
			this.array = new JSONArray(Arrays.asList(data));
		} else if (json == null) {
			this.array = new JSONArray();
		}
	}

	JSONArray getJSONArray() {
		if (array == null) {
			try {
				array = (JSONArray) JSONParserFactory.getParser().parse(json);
			} catch (ParseException | ClassCastException e) {
				throw new SerializationException("Error parsing list " + json, e);
			}
		}
		return array;
	}

	/** Parses the text now, so malformed text fails here. */
	SerializedDataList checkParsed() {
		getJSONArray();
		return this;
	}

	public boolean isEmpty() {
		return getJSONArray().isEmpty();
	}

	/**
	 * The serialized value at index, or null past the end.
	 */
	Object get(int index) {
		JSONArray values = getJSONArray();
		return index < values.size() ? values.get(index) : null;
	}

	/**
	 * The serialized values as they are (JSON values), without conversion.
	 */
	public Object[] getDeserializedData() {
		return getJSONArray().toArray();
	}

	/**
	 * The JSON text of the list.
	 */
	public String getSerializedData() {
		return toJSONString();
	}

	/**
	 * Element i is deserialized as classes[i]. The result has one entry per class; entries the
	 * data lacks are null, and values past the last class are ignored.
	 */
	public Object[] deserializeData(Class... classes) {
		Object[] result = new Object[classes.length];
		for (int i = 0; i < classes.length; i++) {
			result[i] = SerializerFactory.deserialize(get(i), classes[i]);
		}
		return result;
	}

	/**
	 * Every element is deserialized as clazz.
	 */
	@SuppressWarnings("unchecked")
	public <T> T[] deserializeConsistentData(Class<T> clazz) {
		JSONArray values = getJSONArray();
		T[] result = (T[]) Array.newInstance(clazz, values.size());
		for (int i = 0; i < result.length; i++) {
			result[i] = SerializerFactory.deserialize(values.get(i), clazz);
		}
		return result;
	}

	@Override
	public String toJSONString() {
		// Text given at construction is kept as it came; otherwise it is written from the values.
		return json != null ? json : JSONValue.toJSONString(array);
	}

	@Override
	public void writeJSONString(Writer out, String indent) throws IOException {
		if (indent == null)
			out.write(toJSONString());
		else
			getJSONArray().writeJSONString(out, indent);
	}

	@Override
	public String toString() {
		return toJSONString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SerializedDataList && getJSONArray().equals(((SerializedDataList) o).getJSONArray());
	}

	@Override
	public int hashCode() {
		return getJSONArray().hashCode();
	}
}
