/*
 * An ArrayList of JSON values that serialises through JSONValue, so toString gives JSON text
 * rather than the usual list format.
 */
package com.elvovel.json.shared;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A JSON array: an ArrayList whose elements are JSON values.
 */
public class JSONArray extends ArrayList<Object> implements JSONAware, JSONStreamAware {

	public JSONArray() {
		super();
	}

	public JSONArray(Collection<?> c) {
		super(c);
	}

	@Override
	public String toJSONString() {
		return JSONValue.toJSONString(this);
	}

	@Override
	public void writeJSONString(Writer out, String indent) throws IOException {
		// Starts at nesting depth 0, the top level.
		JSONValue.writeCollection(this, out, indent, 0);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
