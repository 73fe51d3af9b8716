/*
 * Connects in two phases: an HTTP request to "/socket/info" that must return 200 and whose cookies
 * are captured, then a WebSocket to a path built from a random server number and session id.
 * Frames from JavaWebSocketClient arrive through onWebsocketMessage, and data frames are parsed
 * and queued in messageBuffer. processInput later hands them to the MessageHandler on the caller's
 * thread. Any failure during connect ends in onDisconnected, so the handler hears of it as a
 * disconnect.
 */
package com.elvovel.voidspace.nogwt.communication;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Log;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONValue;
import com.elvovel.voidspace.client.ConnectionManager;
import com.elvovel.voidspace.client.communication.MessageHandler;
import com.elvovel.voidspace.client.communication.Socket;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.handshake.Handshakedata;

public class JavaWebSocket implements Socket {
    /**
     * Alphabet and length for the random session id placed in the WebSocket path.
     */
    private static final String SESSION_ID_CHARS = "abcdefghijklmnopqrstuvwxyz012345";
    private static final int SESSION_ID_LENGTH = 8;
    /**
     * Shared by every instance and installed as the JVM-wide default handler in connect, so
     * cookies set by the info response are stored here.
     */
    private static final CookieManager cookieManager = new CookieManager();
    private final Logger log = Logger.getLogger(getClass());
    /**
     * Filled from the client's callbacks and drained by processInput; both sides lock on it.
     */
    private final LinkedList<String> messageBuffer = new LinkedList<>();
    private final URL url;
    private final String params;
    private final MessageHandler messageHandler;
    private final boolean ssl;
    private final int port;
    private JavaWebSocketClient client;
    private HttpURLConnection connection;

    JavaWebSocket(String urlString, String params, MessageHandler messageHandler) throws MalformedURLException {
        this.url = new URL(urlString);
        this.params = params;
        this.messageHandler = messageHandler;
        this.ssl = "https".equals(url.getProtocol());
        int port = url.getPort();
        // A URL without an explicit port gives -1, so the scheme's default is used: 443 for https,
        // 80 otherwise.
        if (port <=0) {
            port = ssl ? 443 : 80;
        }
        this.port = port;
    }

    @Override
    public void connect() {
        connection = null;
        CookieHandler.setDefault(cookieManager);
        try {
            // The current time makes each info request URL distinct.
            String request = url.toString() + "/socket/info?" + params + "&t=" + System.currentTimeMillis();
            URL url = new URL(request);
            connection = (HttpURLConnection) ConnectionManager.INSTANCE.openConnection(url);
            // Redirects are not followed, so a redirect status counts as a failure below.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            if (status != 200) {
                connection.disconnect();
                onError("Bad info http response " + status);
                return;
            }
        } catch (IOException e) {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e2) {
                    e.addSuppressed(e2);
                }
            }
            onError(e);
            return;
        }

        if (connection == null) {
            onError("Bad http connection.");
            return;
        }

        try {
            // Reads the response body; an IOException here aborts before any WebSocket is opened.
            connection.getContent();
        } catch (IOException e) {
            onError(e);
            connection.disconnect();
            return;
        }

        CookieStore store = cookieManager.getCookieStore();
        StringBuilder cookieBuilder = new StringBuilder();
        if (store != null) {
            List<HttpCookie> cookies = store.getCookies();
            // Joins every stored cookie's string form with newline separators, with none after the
            // last.
            for(int i = 0, len = cookies.size(); i < len; i++) {
                HttpCookie cookie = cookies.get(i);
                cookieBuilder.append(cookie.toString());
                if(i < len - 1) {
                    cookieBuilder.append('\n');
                }
            }
        }


        int serverId = RandomUtils.random(1000);
        String sessionId = RandomUtils.randomString(SESSION_ID_LENGTH, SESSION_ID_LENGTH, SESSION_ID_CHARS);

        // Normalizes the base path to end in "/" or be empty: "/game" becomes "/game/", giving
        // "/game/socket/<serverId>/<sessionId>/websocket", while null or "/" becomes "" and the
        // path then starts at "/".
        String urlPath = url.getPath();
        if (urlPath == null || urlPath.equals("/")) {
            urlPath = "";
        }
        if (!urlPath.isEmpty() && !urlPath.endsWith("/")) {
            urlPath += "/";
        }

        String baseURI = (urlPath.isEmpty() ? "/" : urlPath) + "socket/" + serverId + "/" + sessionId + "/websocket";
        // Builds a "?"-prefixed query from the base URL's own query and params; substring(1) below
        // strips the "?", so query "a=1" with params "b=2" becomes "a=1&b=2".
        String requestURI = addQueryParameters("", params);

        String webSocketProtocol = ssl ? "wss" : "ws";

        URI uri;
        try {
            uri = new URI(webSocketProtocol, null, url.getHost(), port, baseURI, requestURI.substring(1), null);
        } catch (URISyntaxException ex) {
            onError(ex);
            return;
        }

        // Only wss needs a TLS context; a null result from trustAllHosts aborts the connect.
        SSLContext context = null;
        if(ssl) {
            context = trustAllHosts();
            if (context == null) {
                onError("Not valid SSL context");
                return;
            }
        }

        Map<String,String> headers = new HashMap<>();

        // Append the cookie path if any cookie was added
        if(cookieBuilder.length()!=0) {
            // A single "; Path=/" goes after the whole joined string, not after each cookie.
            cookieBuilder.append("; Path=/");
        }
        String cookieString = cookieBuilder.toString();
        headers.put("cookies",cookieString);

        this.client = new JavaWebSocketClient(uri, headers, this);

        if(context != null) {
            this.client.setSocketFactory(context.getSocketFactory());
        } else {
            this.client.setSocketFactory(SocketFactory.getDefault());
        }

        // Starts the library connection; open, message, close and error then come back through
        // JavaWebSocketClient.
        this.client.connect();

    }


    /**
     * Builds a TLS context with default trust managers and a fresh SecureRandom; any failure is
     * printed and null is returned, which connect treats as an error.
     */
    public SSLContext trustAllHosts() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");

            // Uses the default trust managers
            sc.init(null, null, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sc;
    }

    void onWebSocketConnected(Handshakedata handshakedata) {
        Log.info("Websocket handshake stable.");
    }

    void onWebsocketMessage(String message) {
        log.trace("Received websocket message: " + message);
        // The first character marks the frame type: 'o' opened, 'a' a JSON array of messages, 'c'
        // a close array of code and reason; any other frame is ignored.
        switch (message.charAt(0)) {
            case 'o': {
                // connected
                onConnected();
                break;
            }
            case 'a': {
                // message
                JSONArray messageJson = (JSONArray) JSONValue.parse(message.substring(1));
                if (messageJson != null) {
                    // Each array element is queued separately, so a frame like a["x","y"] produces
                    // two handler messages.
                    for (Object o : messageJson) {
                        onMessage(String.valueOf(o));
                    }
                }
                break;
            }
            case 'c': {
                // disconnect
                JSONArray disconnectInfoJson = (JSONArray) JSONValue.parse(message.substring(1));
                if (disconnectInfoJson != null) {
                    String code = disconnectInfoJson.get(0).toString();
                    String disconnectMessage = disconnectInfoJson.get(1).toString();
                    Log.warn("Disconnect code=" + code + ", message=" + disconnectMessage);
                }
                break;
            }
        }
    }

    void onError(Throwable thr) {
        Log.error("Error in connection", thr);
        onError("Error on connection: " + thr.getMessage());
    }

    @Override
    public void processInput() {
            // Delivers queued messages in arrival order on the calling thread, so the handler runs
            // where processInput is called rather than in the client's callbacks.
            synchronized (messageBuffer) {
            while (!messageBuffer.isEmpty())
                messageHandler.onMessage(messageBuffer.removeFirst());
        }
    }

    @Override
    public void send(String message) {
        // Reads the field once, so a concurrent onDisconnected clearing it cannot cause a null
        // call between the check and the use.
        JavaWebSocketClient client = this.client;
        if (client != null) {
            // Wraps the message in a one-element JSON array, e.g. hi is sent as ["hi"].
            JSONArray json = new JSONArray();
            json.add(message);
            client.send(json.toJSONString());
        }
    }

    @Override
    public void disconnect() {
        JavaWebSocketClient client = this.client;
        if (client != null) {
            client.close();
            connection.disconnect();
        }
    }

    private void onConnected() {
        log.trace("SockJS connection successful");
        messageHandler.onConnected();
    }

    private void onMessage(String message) {
        log.trace("Processing message " + message);
            synchronized (messageBuffer) {
            messageBuffer.addLast(message);
        }

    }

    private void onError(String message) {
        log.trace("Error on websocket: " + message);
        onDisconnected(message);
    }

    void onDisconnected(String message) {
        log.trace("Disconnected websocket: " + message);
        messageHandler.onDisconnected(message);
        // Clearing the client makes later send and disconnect calls do nothing until connect runs
        // again.
        if (client != null) {
            this.client = null;
        }
    }

    @Override
    public String toString() {
        return "VertxWebSocket{url=" + url.toExternalForm() + "}";
    }

    /**
     * Appends the base URL's query first, then each non-empty param, putting "?" before the first
     * and "&" between the rest; returns originalURI unchanged when nothing is added.
     */
    private String addQueryParameters(String originalURI, String... params) {
        StringBuilder requestURI = new StringBuilder(originalURI);
        boolean addedAny = false;
        if (!Strings.isEmpty(url.getQuery())) {
            requestURI.append("?").append(url.getQuery());
            addedAny = true;
        }
        for (String param : params) {
            if (!Strings.isEmpty(param)) {
                if (addedAny) requestURI.append("&");
                else {
                    requestURI.append("?");
                    addedAny = true;
                }
                requestURI.append(param);
            }
        }
        return requestURI.toString();
    }

}
