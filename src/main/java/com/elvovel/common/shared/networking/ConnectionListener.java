/*
 * Callbacks for a connection opening, closing, and receiving a text message.
 */
package com.elvovel.common.shared.networking;

public interface ConnectionListener
{
    public void onConnect();

    public void onDisconnect();

    public void onPacketMessage(String message);
}
