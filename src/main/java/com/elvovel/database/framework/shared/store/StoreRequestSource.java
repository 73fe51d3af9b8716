package com.elvovel.database.framework.shared.store;

/**
 * The source that made the request
 */
public enum StoreRequestSource {
    CLIENT_LOGIN_SCREEN, // Requested from the login screen
    CLIENT_IN_GAME, // Requested inside the game
    GAME_SERVER, // Requested by the Game Server
    CLIENT_ITEM_CUSTOMIZATION, // Requested from item customization
    /**
     * Appending new constants after this one keeps existing ordinal values unchanged.
     */
    CLIENT_SKILL_CUSTOMIZATION, // Requested from skill customization
}
