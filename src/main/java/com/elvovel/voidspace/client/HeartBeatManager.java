/*
 * Watches a multiplayer connection by sending a heartbeat packet at most once every 30 seconds
 * and, at the next send, judging the reply to the previous one. checkHeartBeat is polled: it
 * records the universe tick it sends, and processResponse stores the client and server ticks when
 * a reply for that same tick arrives. If no matching reply came, or if the server tick lies more
 * than 30 seconds' worth of ticks from the sent tick, the game is refreshed. A sync-only simulator
 * gets only a warning instead.
 */
package com.elvovel.voidspace.client;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.communication.packets.HeartbeatRequestPacket;
import com.elvovel.voidspace.shared.communication.packets.HeartbeatResponsePacket;

public class HeartBeatManager {

    protected static final int HEART_BEAT_MS = 30000; //in MS, wait this long between requests
    protected static final int HEART_BEAT_SECONDS = 30; //in Seconds, wait this long between requests
    protected static final long OFFSET_WARN_SECONDS = 30;

    private final Logger logger = Logger.getLogger(getClass());
    private final GameClient gameClient;

    private long lastHeartBeatTime = -1; //for calculating elapsed time
    private long lastHeartBeatTick = -1; //for checking if heartbeat was responded to

    private long lastHeartBeatResponseClientTick = -1; //for checking if heartbeat was responded to
    private long lastHeartBeatResponseServerTick = -1; //for checking if heartbeat was responded to

    public HeartBeatManager(GameClient gameClient) {
        this.gameClient = gameClient;
    }

    public boolean checkHeartBeat() {
        // With heartbeats disabled there is nothing to watch, and that counts as healthy.
        if (!isHeartBeatEnabled()) return true;

        // Sends nothing during the first 30 seconds of simulation; at 20 ticks per second that is
        // the first 600 ticks.
        if (gameClient.getSimulator().getCurrentTick() < FrameworkSettings.ticksPerSecond * HEART_BEAT_SECONDS) {
            return true;
        }

        long now = System.currentTimeMillis();
        if (lastHeartBeatTime == -1 || now > lastHeartBeatTime + HEART_BEAT_MS) {
            Long universeTick = gameClient.getSimulator().getUniverseTick();
            if (universeTick == null)
                return true;


            // A reply counts as missing if none has arrived yet, or if the latest one answers an
            // older sent tick.
            if (lastHeartBeatTick != -1) {
                if (lastHeartBeatResponseClientTick == -1 || lastHeartBeatResponseClientTick < lastHeartBeatTick) {
                    if (!gameClient.getSimulator().isSyncOnly()) {
                        logger.error("Heartbeat did not respond within " + HEART_BEAT_SECONDS * 2 + "s - refreshing game");
                        gameClient.applicationManager.refreshGame();
                        return true;
                    } else
                        logger.warn("Heartbeat did not respond within " + HEART_BEAT_SECONDS * 2 + "s");
                } else if (lastHeartBeatResponseServerTick > lastHeartBeatTick + FrameworkSettings.ticksPerSecond * HEART_BEAT_SECONDS ||
                        lastHeartBeatResponseServerTick < lastHeartBeatTick - FrameworkSettings.ticksPerSecond * HEART_BEAT_SECONDS) {
                    // This branch is reached when the server tick answering the last heartbeat
                    // lies more than 30 seconds' worth of ticks either side of the sent tick. At
                    // 20 ticks per second, a sent tick of 1000 with a server tick of 1700 exceeds
                    // the 600-tick window.
                    if (!gameClient.getSimulator().isSyncOnly()) {
                        logger.error("Server and client tick are out of sync by more than " + HEART_BEAT_SECONDS + ": client=" + lastHeartBeatTick + ", server=" + lastHeartBeatResponseServerTick + " - refreshing game");
                        gameClient.applicationManager.refreshGame();
                        // Unlike the missing-reply branch, this branch returns false to the
                        // caller.
                        return false;
                    } else
                        logger.warn("Server and client tick are out of sync by more than " + HEART_BEAT_SECONDS + ": client=" + lastHeartBeatTick + ", server=" + lastHeartBeatResponseServerTick);
                }
            }

            // The tick is recorded before sending so processResponse can match the reply, and the
            // next check can tell whether this request was answered.
            lastHeartBeatTick = universeTick;
            lastHeartBeatTime = now;

            HeartbeatRequestPacket requestPacket = new HeartbeatRequestPacket();
            requestPacket.clientUniverseTick = universeTick;
            requestPacket.setOrderString(String.valueOf(now));
            // Scheduled for the next simulation tick; the send time in milliseconds travels as the
            // order string.
            requestPacket.setTick(gameClient.getSimulator().getCurrentTick() + 1);

            gameClient.getPacketSystem().sendPacket(requestPacket);
        }
        return true;
    }

    public boolean isHeartBeatEnabled() {
        if (gameClient.isSinglePlayer())
            return false;

        VoidspaceSimulator simulator = gameClient.getSimulator();
        if (!simulator.isSceneLoaded())
            return false;

        return true;
    }

    public void processResponse(HeartbeatResponsePacket packet) {
        // Ignores replies that arrive before any heartbeat was sent.
        if (lastHeartBeatTick == -1) {
            return;
        }
        if (lastHeartBeatTick != packet.clientUniverseTick) {
            logger.warn("Received heart-beat response for out-of-date tick " + packet.clientUniverseTick + " vs " + lastHeartBeatTick);
            return;
        }
        // Stores the client's universe tick at arrival; the next check compares it with the sent
        // tick to decide whether the request was answered.
        lastHeartBeatResponseClientTick = gameClient.getSimulator().getUniverseTick();
        lastHeartBeatResponseServerTick = packet.serverUniverseTick;
    }


}
