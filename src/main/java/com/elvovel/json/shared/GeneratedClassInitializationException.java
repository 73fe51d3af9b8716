package com.elvovel.json.shared;

/**
 * Thrown when a generated class (serializer, reflection data) cannot be loaded or set up.
 */
public class GeneratedClassInitializationException extends Exception {

	public GeneratedClassInitializationException(String message) {
		super(message);
	}

	public GeneratedClassInitializationException(Throwable cause) {
		super(cause);
	}
}
