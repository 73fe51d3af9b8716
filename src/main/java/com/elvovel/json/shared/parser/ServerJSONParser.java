package com.elvovel.json.shared.parser;

import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * JSONParser over json-simple. Objects come back as JSONObject, arrays as JSONArray, integers as
 * Long and decimals as Double (or the containers of the given ContainerFactory).
 */
public class ServerJSONParser implements JSONParser {

	private static final ContainerFactory JSON_CONTAINERS = new ContainerFactory() {
		@Override
		public Map createObjectContainer() {
			return new JSONObject();
		}

		@Override
		public List creatArrayContainer() {
			return new JSONArray();
		}
	};

	@Override
	public Object parse(String in) throws ParseException {
		return parse(in, JSON_CONTAINERS);
	}

	public Object parse(String in, final ContainerFactory containerFactory) throws ParseException {
		if (in == null)
			throw new ParseException("No JSON text", 0);
		try {
			return new org.json.simple.parser.JSONParser().parse(in, new org.json.simple.parser.ContainerFactory() {
				@Override
				public Map createObjectContainer() {
					return containerFactory.createObjectContainer();
				}

				@Override
				public List creatArrayContainer() {
					return containerFactory.creatArrayContainer();
				}
			});
		} catch (org.json.simple.parser.ParseException e) {
			throw new ParseException("Unable to parse JSON: " + e, e.getPosition(), e);
		} catch (RuntimeException e) {
			// json-simple lets some malformed input escape as runtime errors
			throw new ParseException("Unable to parse JSON: " + e, 0, e);
		}
	}
}
