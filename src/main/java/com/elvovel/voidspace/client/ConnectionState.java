/*
 * Defines four client connection states, and their declaration order sets their ordinal values.
 */
package com.elvovel.voidspace.client;

public enum ConnectionState {
	Disconnecting,
	Disconnected,
	Connecting,
	Connected
}
