/*
 * A LinkedHashMap from names to JSON values that serialises through JSONValue and converts values
 * on read. Strict getters go through require and throw IllegalArgumentException for a missing or
 * null value. Getters with a default, or with OrNull in their name, check for null first and only
 * then call the strict form. Numeric getters accept both Number values and numeric strings.
 */
package com.elvovel.json.shared;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object: a HashMap (insertion-ordered) from names to JSON values, with typed getters. The getters without a
 * default throw IllegalArgumentException when the key is missing or null.
 */
public class JSONObject extends LinkedHashMap<String, Object> implements JSONAware, JSONStreamAware {

	public JSONObject() {
		super();
	}

	public JSONObject(Map<String, ?> map) {
		super(map);
	}

	public static String toJSONString(Map<?, ?> map) {
		return JSONValue.toJSONString(map);
	}

	@Override
	public String toJSONString() {
		return JSONValue.toJSONString(this);
	}

	@Override
	public void writeJSONString(Writer out, String indent) throws IOException {
		JSONValue.writeMap(this, out, indent, 0);
	}

	@Override
	public String toString() {
		return toJSONString();
	}

	/**
	 * An absent key and a key stored with null both count as missing.
	 */
	private Object require(String key) {
		Object value = get(key);
		if (value == null)
			throw new IllegalArgumentException("Missing JSON value for key '" + key + "'");
		return value;
	}

	private Number number(String key) {
		Object value = require(key);
		if (value instanceof Number)
			return (Number) value;
		// Reached only through getFloat, because getLong and getInt parse strings themselves:
		// "2.5" becomes 2.5.
		if (value instanceof String)
			return Double.valueOf((String) value);
		throw new IllegalArgumentException("JSON value for key '" + key + "' is not a number: " + value);
	}

	/**
	 * The value under the key, typed as the caller expects (a ClassCastException at the assignment if it is not).
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		// The unchecked cast hides the ClassCastException until the result is assigned, so a
		// mismatch fails at the call site.
		return (T) super.get(key);
	}

	/**
	 * Puts the value unless it is null or the empty string.
	 */
	public void putIfNotEmpty(String key, String value) {
		if (value != null && !value.isEmpty())
			put(key, value);
	}

	public String getString(String key) {
		return String.valueOf(require(key));
	}

	public String getString(String key, String defaultValue) {
		Object value = get(key);
		return value == null ? defaultValue : String.valueOf(value);
	}

	public String getStringOrNull(String key) {
		return getString(key, null);
	}

	public long getLong(String key) {
		Object value = require(key);
		// Long.parseLong takes only whole numbers: "42" gives 42, while "4.2" throws
		// NumberFormatException.
		if (value instanceof String)
			return Long.parseLong((String) value);
		return number(key).longValue();
	}

	public int getInt(String key) {
		Object value = require(key);
		if (value instanceof String)
			return Integer.parseInt((String) value);
		return number(key).intValue();
	}

	public int getInt(String key, int defaultValue) {
		// Only a null value falls back to the default; a value that is present but not a number
		// still throws.
		return get(key) == null ? defaultValue : getInt(key);
	}

	public Integer getIntOrNull(String key) {
		return get(key) == null ? null : getInt(key);
	}

	public Long getLongOrNull(String key) {
		return get(key) == null ? null : getLong(key);
	}

	public float getFloat(String key) {
		return number(key).floatValue();
	}

	public float getFloat(String key, float defaultValue) {
		return get(key) == null ? defaultValue : getFloat(key);
	}

	public boolean getBoolean(String key) {
		Object value = require(key);
		if (value instanceof Boolean)
			return (Boolean) value;
		// Anything that is not a Boolean goes through parseBoolean, so only "true" in any case
		// gives true; "yes" and 1 give false.
		return Boolean.parseBoolean(String.valueOf(value));
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return get(key) == null ? defaultValue : getBoolean(key);
	}

	public JSONArray getJSONArray(String key) {
		// The cast throws ClassCastException if the value is not a JSONArray; a missing key
		// returns null.
		return (JSONArray) get(key);
	}
}
