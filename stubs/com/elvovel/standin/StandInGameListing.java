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
}
