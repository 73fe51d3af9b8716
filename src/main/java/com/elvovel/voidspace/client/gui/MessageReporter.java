/*
 * Receives user-facing text through two channels: informational and error messages.
 */
package com.elvovel.voidspace.client.gui;

public interface MessageReporter {
	void info(String message);
	void error(String message);
}
