/*
 * Builds a typed socket from a config and its message handler.
 */
package com.elvovel.voidspace.client.communication;

public interface SocketFactory<S extends Socket> {
    S createSocket(SocketConfig socketConfig, MessageHandler messageHandler);
}
