package com.elvovel.json.shared.serialization;

/**
 * Data that cannot be turned into JSON values or back.
 */
public class SerializationException extends RuntimeException {

	public SerializationException(String message) {
		super(message);
	}

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}

	public SerializationException(Throwable cause) {
		super(cause);
	}
}
