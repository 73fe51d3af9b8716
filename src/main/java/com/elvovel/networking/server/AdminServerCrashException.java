/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.elvovel.networking.server;

@SuppressWarnings("serial")
public class AdminServerCrashException extends RuntimeException {

	public AdminServerCrashException(String message) {
		super(message);
	}
}
