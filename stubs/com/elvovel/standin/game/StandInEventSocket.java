package com.elvovel.standin.game;

import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.standin.StandInAccounts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in event server (not the game's real event server): the socket each client opens at
 * eventServerUrl with its user token. Chat a character sends to the game reaches every open event
 * socket (a whisper only those of the sender and the named character) as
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

    /** Sends a character's chat line to the event sockets that should see it. */
    void chat(String senderName, String destName, String text) {
        JSONObject message = new JSONObject();
        message.put("senderDisplayName", senderName);
        message.put("text", text);
        message.put("channel", "GLOBAL");
        JSONArray messages = new JSONArray();
        messages.add(message);
        JSONObject frame = new JSONObject();
        frame.put("messages", messages);
        for (Map.Entry<StandInSockJs.Link, Long> socket : sockets.entrySet()) {
            if (destName == null || server.playsAs(socket.getValue(), senderName) || server.playsAs(socket.getValue(), destName))
                socket.getKey().send(frame.toJSONString());
        }
    }
}
