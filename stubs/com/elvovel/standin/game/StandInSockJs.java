package com.elvovel.standin.game;

import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.JSONValue;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import java.io.IOException;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in servers (not the game's real servers): the SockJS-shaped socket JavaWebSocket opens, for
 * the game server and the event socket. GET {@code <base>/socket/info} answers 200; the websocket
 * at {@code <base>/socket/<n>/<id>/websocket?token=...} gets an {@code o} frame, then each message
 * as {@code a["..."]}; the client's frames are a JSON array of one string.
 */
class StandInSockJs extends WebSocketServlet {

    /** One open socket: what the server side of a connection sees. */
    interface Peer {
        void onOpen(StandInSockJs.Link link);

        void onText(String message);

        void onClose();
    }

    /** The sending side of one open socket. */
    static class Link {
        private final Session session;

        Link(Session session) {
            this.session = session;
        }

        /** Sends one message in an {@code a} frame; a closed socket drops it. */
        synchronized void send(String message) {
            JSONArray frame = new JSONArray();
            frame.add(message);
            try {
                if (session.isOpen())
                    session.getRemote().sendString("a" + frame.toJSONString());
            } catch (IOException ignored) {
                // the peer's close ends the connection
            }
        }

        void close(String reason) {
            session.close(1000, reason);
        }
    }

    /** Makes the peer for a socket from its token parameter. */
    private final Function<String, Peer> peers;

    StandInSockJs(Function<String, Peer> peers) {
        this.peers = peers;
    }

    @Override
    public void configure(WebSocketServletFactory factory) {
        factory.getPolicy().setMaxTextMessageSize(16 * 1024 * 1024);
        factory.setCreator((request, response) -> new Listener(peers.apply(request.getHttpServletRequest().getParameter("token"))));
    }

    /** The SockJS info request the client makes before the websocket. */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (!request.getRequestURI().endsWith("/info")) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        JSONObject info = new JSONObject();
        info.put("websocket", true);
        info.put("cookie_needed", false);
        response.setContentType("application/json");
        response.getWriter().write(info.toJSONString());
    }

    private static class Listener implements WebSocketListener {
        private final Peer peer;

        Listener(Peer peer) {
            this.peer = peer;
        }

        @Override
        public void onWebSocketConnect(Session session) {
            try {
                session.getRemote().sendString("o");
            } catch (IOException ex) {
                return;
            }
            peer.onOpen(new Link(session));
        }

        @Override
        public void onWebSocketText(String text) {
            Object frame = JSONValue.parse(text);
            if (frame instanceof JSONArray)
                for (Object message : (JSONArray) frame)
                    peer.onText(String.valueOf(message));
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            peer.onClose();
        }

        @Override
        public void onWebSocketError(Throwable cause) {
        }
    }
}
