package com.elvovel.voidspace.client;

/**
 * Tells the application manager where to start after loading: single player, the login, a realm
 * ("system" server type), the character selection of a known game or the server selection. An
 * empty hint (no token) opens the login.
 */
public class VoidspaceStartupHint {

    private boolean singlePlayer;
    private String userToken;
    private String serverType;
    private Long gameId;

    public boolean isSinglePlayer() {
        return singlePlayer;
    }

    public void setSinglePlayer(boolean singlePlayer) {
        this.singlePlayer = singlePlayer;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public Long getGameId() {
        return gameId;
    }

    public void setGameId(Long gameId) {
        this.gameId = gameId;
    }
}
