package com.elvovel.json.shared.parser;

/**
 * The result is an untyped Object; failures surface as ParseException.
 */
public interface JSONParser {
	
	/**
	 * Parse JSON text into java object from the input source.
	 */
	public Object parse(String in) throws ParseException;
	
}
