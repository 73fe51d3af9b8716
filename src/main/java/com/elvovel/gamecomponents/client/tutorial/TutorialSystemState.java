package com.elvovel.gamecomponents.client.tutorial;

/**
 * UNINITIALIZED until the player's tutorial settings have been loaded.
 */
public enum TutorialSystemState {
    UNINITIALIZED, ENABLED, DISABLED
}
