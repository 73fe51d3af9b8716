/*
 * Callbacks for connection events and incoming text, plus connection info.
 */
package com.elvovel.voidspace.client.communication;

public interface MessageHandler {
    String getConnectionInfo();
    void onConnected();
    void onDisconnected(String reason);
    void onMessage(String message);
}
