package com.elvovel.json.shared.parser;

/**
 * Holds the JSONParser the code uses. The server-side parser (json-simple underneath) is the
 * default on the JVM; initServerParser() installs it explicitly at start-up.
 */
public class JSONParserFactory {

	private static JSONParser parser;
	private static JSONParser serverParser;

	public static synchronized void initServerParser() {
		serverParser = new ServerJSONParser();
		parser = serverParser;
	}

	public static synchronized JSONParser getParser() {
		if (parser == null)
			initServerParser();
		return parser;
	}

	public static synchronized JSONParser getServerParser() {
		if (serverParser == null)
			initServerParser();
		return serverParser;
	}

	public static synchronized void setParser(JSONParser jsonParser) {
		parser = jsonParser;
	}
}
