/*
 * Adapts the java_websocket client callbacks to the owning JavaWebSocket: open, text message and
 * error are forwarded as they are, while a close forwards only its reason, dropping the code and
 * whether the remote side closed.
 */
package com.elvovel.voidspace.nogwt.communication;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

class JavaWebSocketClient extends WebSocketClient {
    private final JavaWebSocket socket;

    JavaWebSocketClient(URI serverUri, Map<String, String> headers, JavaWebSocket socket) {
        super(serverUri, headers);
        this.socket = socket;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        this.socket.onWebSocketConnected(handshakedata);
    }

    @Override
    public void onMessage(String message) {
        this.socket.onWebsocketMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        this.socket.onDisconnected(reason);
    }

    @Override
    public void onError(Exception ex) {
        this.socket.onError(ex);
    }
}
