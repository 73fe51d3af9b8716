/*
 * Creates a JavaWebSocket from a SocketConfig's base URL and params; a malformed base URL is
 * rethrown as IllegalStateException, so it fails when the socket is created rather than at
 * connect.
 */
package com.elvovel.voidspace.nogwt.communication;

import com.elvovel.voidspace.client.communication.MessageHandler;
import com.elvovel.voidspace.client.communication.SocketConfig;
import com.elvovel.voidspace.client.communication.SocketFactory;

import java.net.MalformedURLException;

public class JavaWebSocketFactory implements SocketFactory<JavaWebSocket> {

    @Override
    public JavaWebSocket createSocket(SocketConfig config, MessageHandler messageHandler) {
        try {
            return new JavaWebSocket(config.baseUrl, config.params, messageHandler);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
