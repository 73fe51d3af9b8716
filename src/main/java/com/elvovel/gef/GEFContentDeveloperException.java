/*
 * Unchecked exception carrying a message and an optional cause, so callers need not declare it.
 */
package com.elvovel.gef;

public class GEFContentDeveloperException extends RuntimeException {

	private static final long serialVersionUID = -7497204099834656469L;

	public GEFContentDeveloperException(String message) {
		super(message);
	}

	public GEFContentDeveloperException(String message, Exception e) {
		super(message, e);
	}
}
