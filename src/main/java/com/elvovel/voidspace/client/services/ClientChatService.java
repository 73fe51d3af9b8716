/*
 * Receives chat from an event server over a socket and prints it to the in-game console. The
 * constructor asks the socket factory for a socket that reports back to this object as its
 * MessageHandler. connect, processInput and disconnect drive that socket, while the socket calls
 * onConnected, onDisconnected and onMessage. onMessage parses each payload as JSON, drops error
 * replies and malformed entries, filters global chat when it is switched off, records whisper
 * senders and formats each line before printing it. The connected flag is volatile, so a write
 * made in a socket callback is visible to a reader on another thread.
 */
package com.elvovel.voidspace.client.services;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.communication.MessageHandler;
import com.elvovel.voidspace.client.communication.Socket;
import com.elvovel.voidspace.client.communication.SocketConfig;
import com.elvovel.voidspace.client.communication.SocketFactory;

import java.io.IOException;

public class ClientChatService implements MessageHandler {

    public static final String KEY_ERROR = "error";
    public static final String KEY_MESSAGES = "messages";

    private final Logger log = Logger.getLogger(this.getClass());
    /**
     * When false, onMessage skips entries whose channel is GLOBAL; entries on other channels are
     * unaffected.
     */
    private boolean showGlobalMessages = true;
    private volatile boolean connected = false;
    private final Socket socket;
    private final GameClient gameClient;

    public ClientChatService(SocketFactory<?> socketFactory, SocketConfig eventServerSocketConfig, GameClient gameClient) {
        // Passing this as the handler is how the socket's callbacks reach onConnected,
        // onDisconnected and onMessage.
        this.socket = socketFactory.createSocket(eventServerSocketConfig, this);
        this.gameClient = gameClient;
    }

    public void connect() throws IOException {
        try {
            socket.connect();
        } catch (GdxRuntimeException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public void onConnected() {
        connected = true;
        log.info("Connected to EventServer");
    }

    @Override
    public void onDisconnected(String message) {
        connected = false;
        log.info("Disconnected from EventServer. Reason: " + message);
    }

    @Override
    public void onMessage(String message) {
        log.debug("Message from EventServer: " + message);
        JSONObject json;
        try {
            // The cast assumes the top-level value is a JSON object; a payload that is not valid
            // JSON is logged and dropped.
            json = (JSONObject) JSONParserFactory.getParser().parse(message);
        } catch (ParseException ex) {
            log.warn("Error parsing message " + message, ex);
            return;
        }
        // An error reply takes precedence: if error is a string, the whole message is discarded
        // even if it also carries messages. A non-string error value is ignored and processing
        // continues.
        if (json.get(KEY_ERROR) instanceof String) {
            String error = (String) json.get(KEY_ERROR);
            log.warn("Received error from event-server: " + error);
            return;
        }
        // Example: {"messages":[{...}]} passes this check; a messages value that is missing or is
        // not an array logs a warning, and nothing is printed.
        if (!(json.get(KEY_MESSAGES) instanceof JSONArray)) {
            log.warn("No messages json-array in event-server message: " + json.get(KEY_MESSAGES));
            return;
        }
        JSONArray messagesJson = (JSONArray) json.get(KEY_MESSAGES);
        for (Object messageObj : messagesJson) {
            // Bad entries are skipped one at a time, so one malformed entry does not drop the rest
            // of the batch.
            if (!(messageObj instanceof JSONObject)) {
                log.warn("Invalid message " + messageObj);
                continue;
            }
            JSONObject messageJson = (JSONObject) messageObj;
            String sender = (String) messageJson.get("senderDisplayName");
            String text = (String) messageJson.get("text");
            String channel = (String) messageJson.get("channel");
            // Global entries are dropped here, before the whisper bookkeeping and printing.
            if (!showGlobalMessages && channel.equals("GLOBAL"))
                continue;
            // A whisper's sender is the one /r answers
            if (channel.equals("WHISPER"))
                gameClient.getClientActions().setLastWhisperUsername(sender);
            String messageStr;
            // An entry without a sender is shown as a system line. Text "Docking done" becomes
            // "SYSTEM: Docking done"; with sender Pilot7 it becomes "FROM Pilot7: Docking done".
            if (sender == null) {
                messageStr = "SYSTEM: " + text;
            } else {
                messageStr = "FROM " + sender + ": " + text;
            }
            // Each entry becomes its own console line, and every chat line passes true as the
            // second argument.
            gameClient.getGameUI().gameConsole.print(messageStr, true);
        }
    }

    public void processInput() throws IOException {
        socket.processInput();
    }

    public void disconnect() {
        // connected is cleared here rather than left to onDisconnected, so isConnected returns
        // false as soon as this method returns.
        if (socket != null) {
            socket.disconnect();
            connected = false;
        }
    }

    public void setShowGlobalMessages(boolean showGlobalMessages) {
        log.info("Show global messages: " + showGlobalMessages);
        this.showGlobalMessages = showGlobalMessages;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public String getConnectionInfo() {
        // The connection is described by the socket's own string form.
        return socket.toString();
    }
}
