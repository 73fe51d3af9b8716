package com.elvovel.voidspace.client.spgamemode;

import com.elvovel.gamecomponents.client.windows.GCWindow;

/**
 * Rules plugged into a single player scene. getDeathWindow may return null when the default death
 * window should be used.
 */
public interface SinglePlayerGameMode {
    /**
     * Executed when a single player scene has been loaded
     */
    void onSceneLoaded();

    /**
     * Executed when main game loop was ticked
     */
    void tick();

    /**
     * Return death window. Null expected if no custom death window expected
     */
    GCWindow getDeathWindow();
}
