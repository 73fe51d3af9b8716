package com.elvovel.standin.game;

import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.standin.StandInAccounts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in event server (not the game's real event server): the socket each client opens at
 * eventServerUrl with its user token. Chat a character sends to the game reaches every open event
 * socket on channel GLOBAL (a whisper only those of the named character, on channel WHISPER) as
 * {@code {"messages":[{senderDisplayName,text,channel}]}}; a token the API stand-in never issued
 * gets {@code {"error":"invalid_token"}}.
 */
class StandInEventSocket {

    private final StandInAccounts accounts;
    private final StandInGameServer server;
    /** Open sockets and the account each belongs to. */
    private final Map<StandInSockJs.Link, Long> sockets = new ConcurrentHashMap<>();

    StandInEventSocket(StandInAccounts accounts, StandInGameServer server) {
        this.accounts = accounts;
        this.server = server;
    }

    StandInSockJs.Peer connect(String userToken) {
        Long accountId = userToken != null ? accounts.accountIdForToken(userToken) : null;
        return new StandInSockJs.Peer() {
            private StandInSockJs.Link link;

            @Override
            public void onOpen(StandInSockJs.Link link) {
                this.link = link;
                if (accountId == null) {
                    JSONObject error = new JSONObject();
                    error.put("error", "invalid_token");
                    link.send(error.toJSONString());
                    link.close("invalid_token");
                } else {
                    sockets.put(link, accountId);
                }
            }

            @Override
            public void onText(String message) {
                // the client only listens here
            }

            @Override
            public void onClose() {
                if (link != null)
                    sockets.remove(link);
            }
        };
    }

    /**
     * Sends a character's chat line to the event sockets that should see it: a line for everyone on
     * channel GLOBAL to all, a whisper on channel WHISPER to the named character's, or, when no one
     * plays as that name, a system line (no sender, channel SYSTEM) saying so to the sender's.
     */
    void chat(String senderName, String destName, String text) {
        if (destName != null && sockets.values().stream().noneMatch(accountId -> server.playsAs(accountId, destName))) {
            send(null, "No player called " + destName + " is in the game", "SYSTEM", senderName);
            return;
        }
        send(senderName, text, destName == null ? "GLOBAL" : "WHISPER", destName);
    }

    /** One message to every event socket, or to those of the named character only. */
    private void send(String senderName, String text, String channel, String toName) {
        JSONObject message = new JSONObject();
        if (senderName != null)
            message.put("senderDisplayName", senderName);
        message.put("text", text);
        message.put("channel", channel);
        JSONArray messages = new JSONArray();
        messages.add(message);
        JSONObject frame = new JSONObject();
        frame.put("messages", messages);
        for (Map.Entry<StandInSockJs.Link, Long> socket : sockets.entrySet()) {
            if (toName == null || server.playsAs(socket.getValue(), toName))
                socket.getKey().send(frame.toJSONString());
        }
    }
}
