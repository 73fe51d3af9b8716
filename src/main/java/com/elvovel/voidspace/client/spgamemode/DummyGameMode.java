/*
 * A game mode that does nothing on scene load or tick and returns null for the default death
 * window.
 */
package com.elvovel.voidspace.client.spgamemode;

import com.elvovel.gamecomponents.client.windows.GCWindow;

public class DummyGameMode implements SinglePlayerGameMode {
    @Override
    public void onSceneLoaded() {
    }

    @Override
    public void tick() {
    }

    @Override
    public GCWindow getDeathWindow() {
        return null;
    }
}
