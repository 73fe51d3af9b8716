/*
 * Holds the lobby's state in three fields with plain getters and setters. setPlayers stores the
 * list it receives rather than a copy, so later changes to that list show through getPlayers.
 */
package com.elvovel.networking.framework.communication.packets;

import java.util.List;

/**
 * The lobby's state: the player limits and the names of the players who joined.
 */
public class LobbySyncPacket extends AbstractPacket {

    /**
     * These are boxed, so a limit never set stays null instead of reading as 0.
     */
    private Integer maxPlayers;
    private Integer minPlayers;
    private List<String> players;

    public Integer getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(Integer maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public Integer getMinPlayers() {
        return minPlayers;
    }

    public void setMinPlayers(Integer minPlayers) {
        this.minPlayers = minPlayers;
    }

    public List<String> getPlayers() {
        return players;
    }

    public void setPlayers(List<String> players) {
        this.players = players;
    }
}
