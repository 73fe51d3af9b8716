package com.elvovel.json.shared.parser;

/**
 * Malformed JSON text; the position is the character offset where parsing failed.
 */
public class ParseException extends Exception {

	private final int position;

	public ParseException(String message, int position) {
		super(message + " at position " + position);
		this.position = position;
	}

	public ParseException(String message, int position, Throwable cause) {
		super(message + " at position " + position, cause);
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}
