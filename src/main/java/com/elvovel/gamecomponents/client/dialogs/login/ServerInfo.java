/*
 * Read-only view of a game server for a server list: name, population, a boxed maximum population
 * and a coloured status label.
 */
package com.elvovel.gamecomponents.client.dialogs.login;

import com.badlogic.gdx.graphics.Color;

public interface ServerInfo {
    String getName();

    int getPopulation();

    Integer getMaxPopulation();

    String getStatusLabel();

    Color getStatusColor();
}
