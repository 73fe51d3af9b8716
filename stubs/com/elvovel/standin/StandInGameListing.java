package com.elvovel.standin;

/**
 * Stand-in servers (not the game's real servers): what the stand-in API server lists under
 * game/list for the stand-in game server running in the same JVM. The game stand-in implements it.
 */
public interface StandInGameListing {

    /** The game server's base address, as the client's join and socket calls take it. */
    String serverUrl();

    /** Characters connected to the game now. */
    int activePlayers();

    /** The game id of the game server's realm (battle royale) game. */
    long REALM_GAME_ID = 2;

    /** Players in the realm game's lobby and match now. */
    int realmPlayers();

    /** Whether the realm game's lobby takes players: no match runs and it is not full. */
    boolean realmTakesPlayers();
}
