/*
 * Runs the client side of the server connection and receives the socket's callbacks as its
 * MessageHandler. The lifecycle moves Disconnected to Connecting (connect), then Connected
 * (onConnected), then Disconnecting (closeConnection or onAuthFail), and back to Disconnected
 * (onDisconnected). The shared fields disconnectReason and disconnectTemporary can be set by
 * logout, auth failure, a DisconnectPacket or a dropped socket, and onDisconnected reads them to
 * choose between a final disconnect screen and up to MAX_ATTEMPTS reconnects. Incoming messages
 * are routed by their first character: packet JSON goes to the game's packet system, and spawn
 * responses go to the GameClient.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.networking.framework.communication.InitializationPacket;
import com.elvovel.networking.framework.communication.Packet;
import com.elvovel.networking.framework.communication.PacketParser;
import com.elvovel.networking.framework.communication.packets.DisconnectPacket;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.client.communication.MessageHandler;
import com.elvovel.voidspace.client.communication.Socket;
import com.elvovel.voidspace.client.communication.SocketConfig;
import com.elvovel.voidspace.client.communication.SocketFactory;
import com.elvovel.voidspace.client.gui.LoadingScreen;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.SoundEffectService;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;

class VoidspaceClientConnection implements MessageHandler {

    /**
     * Milliseconds the connection must have been up before a received message resets attempts to
     * zero.
     */
    private static final int CONNECTION_ACTIVE_CONFIRMATION_TIME = 3000;
    /**
     * Reconnect tries allowed before handleReconnect gives up and calls onReconnectFailed.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * Leading character in onMessage that marks the rest of the message as a JSON packet.
     */
    public static final char TOKEN_PACKET = 'p';


    private static final Logger log = Logger.getLogger(VoidspaceClientConnection.class);

    private final Socket socket;

    private final GameClient gameClient;
    private final VoidspaceSimulator simulator;

    /**
     * Reconnect tries since the last message that confirmed a stable connection; handleReconnect
     * raises it and onMessage resets it.
     */
    private int attempts = 0;
    /**
     * Set in onConnected and used in onMessage to measure how long the connection has been up.
     */
    private long connectionStartTime = 0;
    /**
     * FIFO queue that flushOutputBuffer drains while holding the queue's own monitor.
     */
    private final Deque<String> outputBuffer = new LinkedList<>();


    /**
     * Text shown on the loading screen after a disconnect; null means no reason is known yet.
     */
    private String disconnectReason = null;
    /**
     * Three states: FALSE is a final disconnect, TRUE is a reconnectable one, and null is
     * undecided, which onDisconnected treats like TRUE.
     */
    private Boolean disconnectTemporary = null;
    private ConnectionState connectionState = ConnectionState.Disconnected;

    VoidspaceClientConnection(GameClient gameClient, SocketFactory<?> socketFactory, SocketConfig socketConfig) {
        this.gameClient = Dev.checkNotNull(gameClient);
        this.simulator = Dev.checkNotNull(gameClient.getSimulator());

        // The socket is created last and given this object as its handler, so socket callbacks
        // arrive here.
        this.socket = socketFactory.createSocket(socketConfig, this);
    }



    /**
     * Callable only from Disconnected, otherwise IllegalStateException; it clears the old reason
     * so a new failure is not mixed with an earlier one. On GdxRuntimeException it returns to
     * Disconnected with a final reason and rethrows the error as an IOException.
     */
    public void connect() throws IOException {
        checkState(ConnectionState.Disconnected);

        gameClient.loadingScreen.setState(LoadingScreen.State.CONNECT);
       
        this.connectionState = ConnectionState.Connecting;
        this.disconnectReason = null;
        this.disconnectTemporary = null;

        try {
            socket.connect();
        } catch (GdxRuntimeException ex) {
            connectionState = ConnectionState.Disconnected;
            this.disconnectReason = "Unable to connect: "+ex.getMessage();
            this.disconnectTemporary = false;

            throw new IOException(ex);
        }
    }

    private void checkState(ConnectionState expected) {
        checkState(Collections.singleton(expected));
    }

    private void checkState(ConnectionState... expected) {
        checkState(Arrays.asList(expected));
    }

    /**
     * The other two overloads lead here; it throws if the current state is not among the expected
     * ones.
     */
    private void checkState(Collection<ConnectionState> expected) {
        if (!expected.contains(connectionState)) {
            throw new IllegalStateException("Invalid connection state: expected " + expected
                    + ", currently " + connectionState);
        }
    }

    /**
     * Causes the client to disconnect from the socket.
     */
    public void closeConnection() {
        // From Connected, this closes the socket; from Connecting, it only clears sounds, and
        // onConnected later sees Disconnecting and closes the socket. Disconnected and
        // Disconnecting return without change, and any other state is logged.
        if (connectionState == ConnectionState.Connected) {
            socket.disconnect();
            ServiceProvider.forSimulator(this.simulator, SoundEffectService.class).get().clear();
        } else if (connectionState == ConnectionState.Connecting) {
            ServiceProvider.forSimulator(this.simulator, SoundEffectService.class).get().clear();
        } else if (!(connectionState == ConnectionState.Disconnected
                || connectionState == ConnectionState.Disconnecting)) {
            log.error("Invalid connection state: expected Connected or Connecting, currently: " +
                    connectionState);
            
            return;
        } else {
            return;
        }

        // Disconnecting with a final reason makes onDisconnected show the disconnect screen
        // instead of reconnecting.
        connectionState = ConnectionState.Disconnecting;
        disconnectReason= "Player logout";
        disconnectTemporary = false;
    }

    /**
     * Processes any message events from the underlying socket.
     */
    public void processInput() throws IOException {
        // Process any messages that should be read by the socket
        socket.processInput();
    }

    /**
     * checks to see if the client is connected to the server
     */
    public boolean isConnected() {
        // Checks only that a socket object exists, not connectionState; getState gives the
        // lifecycle stage.
        return socket != null;
    }

    public ConnectionState getState() {
        return connectionState;
    }


    /**
     * Sends the given message directly over the socket. Requires the connection to be in the Connected state.
     */
    public void sendSocketMessage(String messageData) throws IOException {
        // Throws IllegalStateException unless the state is Connected.
        checkState(ConnectionState.Connected);

        socket.send(messageData);
    }

    public void toggleFakeLag() {
    }

    /***********************************************************
     * MessageHandler callbacks
     **********************************************************/

    @Override
    public void onConnected() {
        // Gdx.app.postRunnable runs initializeGame on the libGDX application thread rather than on
        // the socket callback's thread.
        if (connectionState == ConnectionState.Connecting) {
            this.connectionStartTime = System.currentTimeMillis();
            gameClient.loadingScreen.setState(LoadingScreen.State.CONNECT_SUCCESS);
            connectionState = ConnectionState.Connected;

            Gdx.app.postRunnable(gameClient::initializeGame);
        } else if (connectionState == ConnectionState.Disconnecting) {
            this.disconnectReason = "Player logout";
            this.disconnectTemporary = false;

            this.socket.disconnect();
        }
    }

    /**
     * Builds the screen text as reason plus addon; for example, reason "Connection lost" with
     * addon " - attempt 2/3" gives "Connection lost - attempt 2/3". The screen shows RECONNECTING
     * only when disconnectTemporary is TRUE, and game controls are always deactivated.
     */
    private void handleDisconnect(String addon) {
        String msg = "";
        LoadingScreen.State state = LoadingScreen.State.DISCONNECTED;

        if (disconnectTemporary == Boolean.TRUE) {
            state = LoadingScreen.State.RECONNECTING;
        }

        if (disconnectReason != null) {
            msg = disconnectReason;
        }

        if (addon != null) {
            msg += addon;
        }

        gameClient.loadingScreen.setState(state, msg);
        gameClient.getGameControls().deactivate();
    }

    /**
     * The caller must already have set the state to Disconnected so that connect's state check
     * passes. With attempts at 0, it becomes 1, the screen shows " - attempt 1/3" and connect
     * runs. Once attempts reaches 3, the next call shows " - giving up" and notifies the
     * GameClient. A failed connect is only logged here.
     */
    public void handleReconnect() {
        if (attempts < MAX_ATTEMPTS) {
            attempts++;

            handleDisconnect(" - attempt " + attempts + "/" + MAX_ATTEMPTS);

            try {
                connect();
            } catch (IOException ex) {
                log.error("Unable to reconnect", ex);
            }

            return;
        }

        handleDisconnect(" - giving up");
        gameClient.onReconnectFailed();
    }

    @Override
    public synchronized void onDisconnected(String message) {
        log.info("Processing logical disconnect with message ({})", message);
        try {
            // Pending input is drained first, so a queued DisconnectPacket can set the reason and
            // the temporary flag before they are read below.
            processInput();
        } catch (IOException e) {
            log.error("Unable to process input: ", e);
        }

        // A repeated disconnect callback after the state is already Disconnected is ignored.
        if (connectionState == ConnectionState.Disconnected) {
            return;
        }

        if (connectionState == ConnectionState.Disconnecting) {
            // Even for a requested disconnect, an undecided or temporary flag leads to a reconnect
            // attempt.
            this.connectionState = ConnectionState.Disconnected;

            if (disconnectTemporary == Boolean.FALSE) {
                handleDisconnect(null);
            } else {
                handleReconnect();
            }

        } else if (connectionState == ConnectionState.Connected || connectionState == ConnectionState.Connecting) {
            // An unrequested drop uses the socket's message as the reason and counts as temporary,
            // unless a DisconnectPacket already marked the disconnect as final.
            connectionState = ConnectionState.Disconnected;

            if (disconnectTemporary == Boolean.FALSE) {
                handleDisconnect(null);
            } else {
                this.disconnectReason = message;
                this.disconnectTemporary = true;

                handleReconnect();
            }
        } else {
            // Reached only for a state outside the four handled ones; it is logged and no screen
            // change is made.
            log.error("Error in onDisconnect", new IllegalStateException(
                    "Unexpected state to be disconnected from: " + connectionState));
        }
    }

    @Override
    public void onMessage(String message) {
        if (message == null) {
            return;
        }

        // Disconnecting still accepts messages, so a DisconnectPacket sent during shutdown can be
        // processed.
        if ((connectionState != ConnectionState.Connected) && (connectionState != ConnectionState.Disconnecting)) {
            log.warn("Discarded message ({}) because socket expected to be in Connected Disconnecting state, " +
                            "but was in {}",
                    message, connectionState);
            return;
        } else if (message.equals("x{\"status\":\"invalid_token\"}")) {
            this.onAuthFail();
            return;
        }

        // If we received a message back successfully, we can reset connection attempts back to zero,
        // but only once the connection has been up for the confirmation time, so we know the connection is
        // REALLY good and not just flaky
        if ((attempts != 0) && // Only bother if this matters
                (this.connectionStartTime + CONNECTION_ACTIVE_CONFIRMATION_TIME < System.currentTimeMillis())) {
            // Example: connected at 10000 ms, a message at 13001 ms gives 10000 + 3000 < 13001, so
            // attempts is reset.
            attempts = 0;
        }

        // On standard messages, the first char is used to indicate specifically what kind of request it is
        char typeToken = message.charAt(0);
        // Strips the one-character type token; for example, "p[...]" becomes "[...]".
        String messageString = message.substring(1);

        if (TOKEN_PACKET == typeToken) {
            handlePacketMessage(messageString);
        } else if ('s' == typeToken) {

            // The rest of an 's' message is passed to the GameClient as raw text; any other token
            // is logged and dropped.
            gameClient.onSpawnResponse(messageString);
        } else {
            log.error("Bad message-type: " + typeToken + " with message " + messageString);
        }
    }



    /**
     * Parses the JSON, requires an array, and builds a Packet from the original text plus the
     * array. Parse and runtime failures are logged and rethrown as RuntimeException, which leaves
     * onMessage without further handling.
     */
    private void handlePacketMessage(String messageString) {
        try {
            // Parse message
            Object parsed = JSONParserFactory.getParser().parse(messageString);

            // Packets received from the server are formatted as JSON arrays
            if (!(parsed instanceof JSONArray)) {
                log.warn("Received non-json-array message: " + parsed);
                return;
            }

            JSONArray jerry = (JSONArray) parsed;
            Packet packet = PacketParser.INSTANCE.parsePacket(
                    new SerializedDataList(messageString, null, jerry)
            );

            // The disconnect details are recorded before the ready filter below, so they are kept
            // even while other packets are being dropped.
            if (packet instanceof DisconnectPacket) {
                DisconnectPacket disconnectPacket = (DisconnectPacket) packet;

                disconnectReason = disconnectPacket.getText();
                disconnectTemporary = disconnectPacket.isTemporary();
            }

            // While waiting for the ready signal, only initialization packets are handled
            if (gameClient.isWaitingForReady() && !(packet instanceof InitializationPacket)) {
                return;
            } else {
                // Each packet is stamped with the simulator's current tick on arrival before the
                // packet system handles it.
                packet.setReceivedTick(simulator.getCurrentTick());
                gameClient.getPacketSystem().handlePacket(packet);
            }
        } catch (ParseException | RuntimeException e) {
            Exception ex = e;
            // A message longer than 10240 characters is logged by its length only; for example,
            // 20000 characters are logged as "packet length - 20000".
            log.error("Packet exception (" + (messageString.length() > 10240 ? "packet length - " + messageString.length() : messageString) + "): ", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Sets a final reason and the Disconnecting state before closing the socket, so onDisconnected
     * shows DISCONNECTED and does not reconnect.
     */
    public void onAuthFail() {
        this.disconnectTemporary = false;
        this.disconnectReason = "Auth Failed: Invalid token";
        this.connectionState = ConnectionState.Disconnecting;
        this.socket.disconnect();
        return;
    }

    /**
     * Flushes the outputBuffer, sending any pending messages and clearing them from the buffer.
     */
    private void flushOutputBuffer() {
        //FIXME: We could concatenate all messages (separated by '\n') for faster network delivery (reduce overhead).
        try {
            synchronized (outputBuffer) {
                while (!outputBuffer.isEmpty()) {
                    // pollFirst sends messages in the order they were queued. If a send fails, the
                    // IOException is wrapped in IllegalStateException and any later messages
                    // remain in the buffer.
                    String message = outputBuffer.pollFirst();
                    this.socket.send(message);
                }
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String getConnectionInfo() {
        // Describes the connection by using the socket's own toString.
        return socket.toString();
    }
}
