package com.elvovel.json.shared;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON text to a Writer instead of returning a String.
 */
public interface JSONStreamAware {
	/**
	 * write JSON string to out.
	 */
	public void writeJSONString(Writer out, String indent) throws IOException;
}
