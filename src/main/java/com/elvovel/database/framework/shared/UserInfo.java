package com.elvovel.database.framework.shared;

/**
 * Trivial data class that carries user/character/game information like user ID, character ID, game ID, for the purpose
 * of carrying it through the command system
 */
public class UserInfo {
    /**
     * Boxed ids, left null where a factory does not set them.
     */
    public Long userId;
    public Long charId;
    public Long gameId;

    public String charPublicId;
    public String name;

    /**
     * GEF-specific value - tracks if the user has GEF test mode access
     */
    public boolean gefTestMode;

    /**
     * True when created via {@link #forUser}, false when created via {@link #forCharacter}
     */
    public boolean directlySentFromClient;

    /**
     * Character context: every id is set and directlySentFromClient is false.
     */
    public static UserInfo forCharacter(long userId, long charId, long gameId, String charPublicId, String name, boolean gefTestMode) {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = userId;
        userInfo.charId = charId;
        userInfo.gameId = gameId;
        userInfo.charPublicId = charPublicId;
        userInfo.name = name;
        userInfo.gefTestMode = gefTestMode;
        userInfo.directlySentFromClient = false;
        return userInfo;
    }

    /**
     * User-only context: charId, gameId and charPublicId stay null, and test mode is always off.
     */
    public static UserInfo forUser(long userId, String name) {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = userId;
        userInfo.name = name;
        userInfo.gefTestMode = false;
        userInfo.directlySentFromClient = true;
        return userInfo;
    }
}
