package com.bralevo.ngm.games.common.core.model;

/**
 * The player of the game. In offline mode the game runs without the platform and the server.
 */
public class User {

    private final LoginData loginData;
    private final boolean offlineMode;

    public User(LoginData loginData, boolean offlineMode) {
        this.loginData = loginData;
        this.offlineMode = offlineMode;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }
}
