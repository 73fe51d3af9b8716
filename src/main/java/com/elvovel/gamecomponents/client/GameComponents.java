package com.elvovel.gamecomponents.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State shared by the UI kit and the game using it.
 */
public final class GameComponents {

    /**
     * Messages for the player from the UI kit; the game shows and clears them each tick. Safe to add
     * to from any thread.
     */
    public static final List<String> systemMessages = new CopyOnWriteArrayList<>();

    private GameComponents() {
    }
}
