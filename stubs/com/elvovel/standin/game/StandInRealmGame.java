package com.elvovel.standin.game;

import com.elvovel.json.shared.JSONObject;
import com.elvovel.networking.framework.communication.packets.GameResultPacket;
import com.elvovel.networking.framework.communication.packets.LobbySyncPacket;
import com.elvovel.networking.framework.communication.packets.LobbyTimerPacket;
import com.elvovel.networking.framework.communication.packets.ReadyPacket;
import com.elvovel.networking.framework.communication.packets.ResyncPacket;
import com.elvovel.networking.framework.types.UPObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in game server (not the game's real server): the realm (battle royale) game, a game
 * instance of its own with a world of its own. A joining player waits in the lobby, without a
 * scene; each player in it gets its players and limits whenever one comes or goes.
 * Once it holds the minimum the countdown runs (each gets the time left, or the countdown's stop
 * when the lobby falls below the minimum again); when it ends the lobby's players are respawned
 * into the match, each in a ship of its own. A player whose ship is destroyed, or who leaves, is
 * eliminated and gets its place; the last one alive gets the first, the match ends and the lobby
 * takes players again.
 */
class StandInRealmGame extends StandInGameInstance {

    private static final int MIN_PLAYERS = 2, MAX_PLAYERS = 10;
    private static final long COUNTDOWN_MILLIS = 10_000;

    private final List<StandInClientConnection> lobby = new ArrayList<>();
    /** The match's players still alive; empty while no match runs. */
    private final List<StandInClientConnection> alive = new ArrayList<>();
    /** The names of the match's eliminated players, the first one out first. */
    private final List<String> eliminated = new ArrayList<>();
    /** When the countdown ends; 0 while none runs. */
    private long countdownEnd = 0;

    StandInRealmGame() throws IOException {
    }

    @Override
    StandInClientConnection connect(StandInGameServer.Join join) {
        return new Player(join);
    }

    /** Whether the lobby takes players: no match runs and it is not full. */
    synchronized boolean takesPlayers() {
        return alive.isEmpty() && lobby.size() < MAX_PLAYERS;
    }

    /** The players in the lobby and in the match. */
    synchronized int players() {
        return lobby.size() + alive.size();
    }

    /** The countdown's end before the tick, the destroyed ships after it. */
    @Override
    synchronized void tick() {
        if (countdownEnd != 0 && System.currentTimeMillis() >= countdownEnd)
            startMatch();
        super.tick();
        for (StandInClientConnection player : new ArrayList<>(alive)) {
            if (!player.isSimulating())
                continue;
            UPObject ship = getSimulator().getObjectById(player.ship.getUid());
            if (ship == null || ship.isDestroyed())
                eliminate(player);
        }
    }

    @Override
    void remove(StandInClientConnection client) {
        super.remove(client);
        if (lobby.remove(client))
            lobbyChanged();
        else if (alive.contains(client))
            eliminate(client);
    }

    /** The countdown is over: the lobby's players are respawned into the match, each into a ship of its own. */
    private void startMatch() {
        countdownEnd = 0;
        alive.addAll(lobby);
        lobby.clear();
        for (StandInClientConnection player : alive) {
            ResyncPacket respawn = new ResyncPacket();
            respawn.setText("Respawning");
            player.getPacketSystem().sendPacket(respawn);
        }
    }

    /**
     * Each player in the lobby gets its players and limits, and the time left once it holds the
     * minimum (the countdown starts then), or the countdown's stop once it no longer does.
     */
    private void lobbyChanged() {
        LobbySyncPacket sync = new LobbySyncPacket();
        sync.setPlayers(names(lobby));
        sync.setMinPlayers(MIN_PLAYERS);
        sync.setMaxPlayers(MAX_PLAYERS);
        LobbyTimerPacket timer = null;
        if (alive.isEmpty() && lobby.size() >= MIN_PLAYERS) {
            if (countdownEnd == 0)
                countdownEnd = System.currentTimeMillis() + COUNTDOWN_MILLIS;
            timer = LobbyTimerPacket.newTimerPacket(countdownEnd - System.currentTimeMillis());
        } else if (countdownEnd != 0) {
            countdownEnd = 0;
            timer = LobbyTimerPacket.newDisableTimerPacket();
        }
        for (StandInClientConnection player : lobby) {
            player.getPacketSystem().sendPacket(sync);
            if (timer != null)
                player.getPacketSystem().sendPacket(timer);
        }
    }

    /**
     * The player is out, in the place after those still alive (a leaving player's result goes
     * with its connection); with one left, that one wins, the match ends and a lobby waiting
     * meanwhile may count down.
     */
    private void eliminate(StandInClientConnection player) {
        alive.remove(player);
        eliminated.add(player.characterName());
        sendResult(player, alive.size() + 1);
        if (alive.size() == 1)
            sendResult(alive.get(0), 1);
        if (alive.size() <= 1) {
            alive.clear();
            eliminated.clear();
            lobbyChanged();
        }
    }

    private void sendResult(StandInClientConnection player, int place) {
        GameResultPacket result = new GameResultPacket();
        result.setPlace(place);
        result.setPlayersEliminated(new ArrayList<>(eliminated));
        result.setPlayersAlive(names(alive));
        player.getPacketSystem().sendPacket(result);
    }

    private static List<String> names(List<StandInClientConnection> players) {
        List<String> names = new ArrayList<>();
        for (StandInClientConnection player : players)
            names.add(player.characterName());
        return names;
    }

    /** A realm player's connection, for one match: in the lobby no ship and no scene; the match's respawn brings them. */
    private class Player extends StandInClientConnection {

        Player(StandInGameServer.Join join) {
            super(StandInRealmGame.this, join);
        }

        /** The match's respawn brings the ship; before it, in the lobby, the answer comes without one. */
        @Override
        void spawn(JSONObject request) {
            if (ship == null && !alive.contains(this)) {
                sendSpawnStatus();
                return;
            }
            if (ship == null)
                request.put("spawnInfo", "respawn");
            super.spawn(request);
        }

        /** In the lobby the client gets the ready answer but no scene: the match's respawn brings it, with the ship. */
        @Override
        void startScene() {
            if (ship != null) {
                super.startScene();
            } else if (!lobby.contains(this)) {
                getPacketSystem().sendPacket(new ReadyPacket());
                lobby.add(this);
                lobbyChanged();
            }
        }
    }
}
